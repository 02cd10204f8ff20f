/*
 * Stand-in for Firebase Cloud Messaging's service, which can't be had here: a start with the action
 * com.google.firebase.MESSAGING_EVENT (as the device's push delivery sends it) becomes a RemoteMessage
 * of the intent's extras, handed to onMessageReceived; then the service stops itself.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service
{
    private static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction()))
        {
            Bundle extras = intent.getExtras();
            onMessageReceived(new RemoteMessage(extras == null ? new Bundle() : extras));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage remoteMessage)
    {
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
