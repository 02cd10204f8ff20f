/*
 * Stand-in for the Crashlytics kit, which can't be had here: once started through Fabric, and unless its
 * core is disabled, it keeps the crash-report keys and logs each, in place of sending them with reports.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

import java.util.HashMap;
import java.util.Map;

public class Crashlytics extends Kit
{
    private static final String TAG = "Crashlytics";
    private static Crashlytics sStarted;

    private final CrashlyticsCore mCore;
    private final Map<String, String> mKeys = new HashMap<>();

    private Crashlytics(CrashlyticsCore core)
    {
        mCore = core;
    }

    @Override
    protected void onStart(Context context)
    {
        sStarted = this;
        Log.d(TAG, mCore.isDisabled() ? "Started, disabled" : "Started");
    }

    public static void setBool(String key, boolean value)
    {
        setString(key, String.valueOf(value));
    }

    public static synchronized void setString(String key, String value)
    {
        if (sStarted == null || sStarted.mCore.isDisabled())
            return;
        sStarted.mKeys.put(key, value);
        Log.d(TAG, "Key " + key + " = " + value);
    }

    public static class Builder
    {
        private CrashlyticsCore mCore = new CrashlyticsCore.Builder().build();

        public Builder core(CrashlyticsCore core)
        {
            mCore = core;
            return this;
        }

        public Crashlytics build()
        {
            return new Crashlytics(mCore);
        }
    }
}
