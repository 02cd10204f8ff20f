/*
 * Stand-in for the Braze (Appboy) SDK's activity lifecycle listener, which can't be had here: it opens
 * a session when an activity starts and closes it when the activity stops, and logs each.
 */
package com.appboy;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

public class AppboyLifecycleCallbackListener implements Application.ActivityLifecycleCallbacks
{
    private static final String TAG = "Appboy";

    public AppboyLifecycleCallbackListener(boolean sessionHandlingEnabled, boolean registerInAppMessageManager)
    {
    }

    @Override
    public void onActivityStarted(Activity activity)
    {
        Log.d(TAG, "Session opened: " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStopped(Activity activity)
    {
        Log.d(TAG, "Session closed: " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}
}
