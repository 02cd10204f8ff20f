/*
 * Stand-in for the Braze (Appboy) SDK's client, which can't be had here: one per process, it keeps the
 * push token and the current user and logs both, in place of sending them to Braze.
 */
package com.appboy;

import android.content.Context;
import android.util.Log;

public class Appboy
{
    private static final String TAG = "Appboy";
    private static Appboy sInstance;

    private String mPushToken;
    private String mUserId;

    public static synchronized Appboy getInstance(Context context)
    {
        if (sInstance == null)
            sInstance = new Appboy();
        return sInstance;
    }

    public synchronized void registerAppboyPushMessages(String token)
    {
        mPushToken = token;
        Log.d(TAG, "Push token registered: " + mPushToken);
    }

    public synchronized void changeUser(String userId)
    {
        mUserId = userId;
        Log.d(TAG, "Current user: " + mUserId);
    }
}
