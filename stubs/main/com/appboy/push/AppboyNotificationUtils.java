/*
 * Stand-in for the Braze (Appboy) SDK's notification helper, which can't be had here: an opened
 * notification brings the user into the app at its launcher activity, in a new task.
 */
package com.appboy.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AppboyNotificationUtils
{
    private static final String TAG = "Appboy";

    public static void routeUserWithNotificationOpenedIntent(Context context, Intent intent)
    {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Log.d(TAG, "Opening " + launch.getComponent().getClassName());
        context.startActivity(launch);
    }
}
