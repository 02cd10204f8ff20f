/*
 * Stand-in for the Braze (Appboy) SDK's push handler, which can't be had here: a message with a
 * "title" is shown as a notification ("body" as its text) whose tap broadcasts
 * <package>.intent.APPBOY_NOTIFICATION_OPENED with the message's data in a Bundle under "extra".
 */
package com.appboy;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class AppboyFirebaseMessagingService
{
    private static final String TAG = "Appboy";
    private static final String CHANNEL_ID = "braze_push";
    private static int sNotificationId;

    public static synchronized boolean handleBrazeRemoteMessage(Context context, RemoteMessage remoteMessage)
    {
        Map<String, String> data = remoteMessage.getData();
        // This stub takes any message with a "title" as a Braze push; the Braze SDK instead
        // recognises its pushes by the "_ab" data key.
        if (data.get("title") == null)
        {
            Log.d(TAG, "Not a Braze push, no notification: " + data);
            return false;
        }

        Bundle extra = new Bundle();
        for (Map.Entry<String, String> entry : data.entrySet())
            extra.putString(entry.getKey(), entry.getValue());
        Intent opened = new Intent(context.getPackageName() + ".intent.APPBOY_NOTIFICATION_OPENED")
                .setPackage(context.getPackageName())
                .putExtra("extra", extra);

        int id = ++sNotificationId;
        PendingIntent tap = PendingIntent.getBroadcast(context, id, opened,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(
                new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        manager.notify(id, new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(data.get("title"))
                .setContentText(data.get("body"))
                .setContentIntent(tap)
                .setAutoCancel(true)
                .build());
        Log.d(TAG, "Notification posted: " + data.get("title"));
        return true;
    }
}
