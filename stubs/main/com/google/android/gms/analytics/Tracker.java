/*
 * Stand-in for a Google Analytics tracker, which can't be had here: send() adds the tracker's id and
 * current screen name to the hit and logs it, standing in for the analytics server.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker
{
    private static final String TAG = "GoogleAnalytics";

    private final String mTrackingId;
    private String mScreenName;
    private boolean mAdvertisingIdCollection;
    private boolean mAutoActivityTracking;

    Tracker(String trackingId)
    {
        mTrackingId = trackingId;
    }

    public void enableAdvertisingIdCollection(boolean enabled)
    {
        mAdvertisingIdCollection = enabled;
    }

    public void enableAutoActivityTracking(boolean enabled)
    {
        mAutoActivityTracking = enabled;
    }

    public void setScreenName(String screenName)
    {
        mScreenName = screenName;
    }

    public void send(Map<String, String> hit)
    {
        Map<String, String> sent = new LinkedHashMap<>(hit);
        sent.put("tid", mTrackingId);
        sent.put("screen", mScreenName);
        Log.d(TAG, "Hit " + sent);
    }
}
