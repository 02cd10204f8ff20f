/*
 * Handles Braze push intents whose action names are prefixed with the app's package name. Only the
 * notification-opened action does work: it copies an optional "url-to-open" extra into the shared
 * info preferences, where PizzaPusher.getDeeplinkUrl reads it, and then hands the intent to Braze
 * to route the user. Received, deleted and unknown actions are only logged.
 */
package com.lanrenia.phwrapper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.appboy.push.AppboyNotificationUtils;

public class BrazeBroadcastReceiver extends BroadcastReceiver
{
    private static final String TAG = "BrazeBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String packageName = context.getPackageName();
        // For example, package "a.b" gives "a.b.intent.APPBOY_PUSH_RECEIVED". Comparing with
        // equals on these strings sends a null action to the final ignore branch.
        String appboyPushReceivedIntent = packageName + ".intent.APPBOY_PUSH_RECEIVED";
        String appboyNotificationOpenedIntent = packageName + ".intent.APPBOY_NOTIFICATION_OPENED";
        String appboyNotificationDeletedIntent = packageName + ".intent.APPBOY_PUSH_DELETED";

        String action = intent.getAction();

        Log.d(TAG, String.format("Received intent with action %s", action));
        if (appboyPushReceivedIntent.equals(action))
        {
            Log.d(TAG, "Received push notification.");
        }
        else if (appboyNotificationOpenedIntent.equals(action))
        {
            String urlToOpen = intent.getBundleExtra("extra").getString("url-to-open");
            if (urlToOpen != null)
                setDeeplinkUrl(urlToOpen, context);

            AppboyNotificationUtils.routeUserWithNotificationOpenedIntent(context, intent);
        }
        else if (appboyNotificationDeletedIntent.equals(action))
        {
            Log.d(TAG, "Received push notification deleted intent.");
        }
        else
        {
            Log.d(TAG, String.format("Ignoring intent with unsupported action %s", action));
        }
    }

    private void setDeeplinkUrl(String url, Context context)
    {
        // commit writes synchronously, so the URL is stored before
        // routeUserWithNotificationOpenedIntent runs.
        getPreferences(context)
                .edit()
                .putString(PizzaPusher.DEEPLINK_URL, url)
                .commit();
    }

    private SharedPreferences getPreferences(Context context)
    {
        return context.getSharedPreferences(PizzaPusher.INFO_PREFERENCES, Context.MODE_PRIVATE);
    }
}
