/*
 * Stand-in for Google Analytics, which can't be had here (play-services-analytics-impl is not served):
 * one per process, it makes the trackers.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics
{
    private static GoogleAnalytics sInstance;

    private final Logger mLogger = new Logger();

    public static synchronized GoogleAnalytics getInstance(Context context)
    {
        if (sInstance == null)
            sInstance = new GoogleAnalytics();
        return sInstance;
    }

    public Logger getLogger()
    {
        return mLogger;
    }

    public Tracker newTracker(String trackingId)
    {
        return new Tracker(trackingId);
    }
}
