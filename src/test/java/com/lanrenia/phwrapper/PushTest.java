/*
 * Follows a push from arrival to tap, using the app's Firebase service and the Braze stubs.
 * `push()` starts `BrazeFirebaseMessagingService` with a `MESSAGING_EVENT` intent carrying a title
 * and a `url-to-open`, and expects the service to stop itself. It then returns every notification
 * posted so far in the test. The second test sends the notification's saved tap intent as a
 * broadcast and checks that the app opens at `AnimationActivity`, with the pushed link used by the
 * first `WebActivity` only. The third test feeds other actions straight to
 * `BrazeBroadcastReceiver` and checks only its logs and that no activity starts.
 */
package com.lanrenia.phwrapper;

import static com.lanrenia.phwrapper.app.PizzaApplicationTest.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest
{
    private final Application app = RuntimeEnvironment.getApplication();

    private List<Notification> push()
    {
        // These extras act as the message data: `title` becomes the notification title in the
        // Braze stub, and `url-to-open` is the link checked later.
        Intent delivery = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("title", "Half price today").putExtra("url-to-open", "https://order.example/deals");
        // `startCommand(0, 1)` passes no flags and start id 1.
        ServiceController<BrazeFirebaseMessagingService> service =
                Robolectric.buildService(BrazeFirebaseMessagingService.class, delivery).create().startCommand(0, 1);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // The list is cumulative across calls within one test, not just this push.
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private String loadedUrl()
    {
        WebActivity activity = Robolectric.buildActivity(WebActivity.class).setup().get();
        return shadowOf(WebActivityTest.webViewOf(activity)).getLastLoadedUrl();
    }

    @Test
    public void incomingPushReachesBrazeUnlessDeclined()
    {
        List<Notification> posted = push();
        assertEquals(1, posted.size());
        assertEquals("Half price today", shadowOf(posted.get(0)).getContentTitle());

        // A stored `false` for `SHOW_INFO` is the user's "no" to offers; `commit()` writes it
        // synchronously before the next push.
        app.getSharedPreferences(PizzaPusher.INFO_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean(PizzaPusher.SHOW_INFO, false).commit();
        // The list is cumulative, so a count still of 1 means the push sent after opting out
        // posted no notification.
        assertEquals(1, push().size());
    }

    @Test
    public void openedNotificationOpensAppAtItsLinkOnce()
    {
        // `getSavedIntent` gives the opened-notification broadcast that the stub put in the
        // `PendingIntent`; idling the looper delivers it to the app's receiver.
        Intent tap = shadowOf(push().get(0).contentIntent).getSavedIntent();
        app.sendBroadcast(tap);
        shadowOf(Looper.getMainLooper()).idle();

        // The launcher activity is started from a non-activity context, which is why
        // `FLAG_ACTIVITY_NEW_TASK` must be set.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(AnimationActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The first `WebActivity` after the tap loads the pushed link and the next one the base
        // URL, so the link is consumed once.
        assertEquals("https://order.example/deals", loadedUrl());
        assertEquals("https://order.example/", loadedUrl());
    }

    @Test
    public void receivedAndDeletedAreLoggedOtherActionsIgnored()
    {
        // Each intent carries an empty `Bundle` under "extra", the shape the stub uses for opened
        // notifications.
        for (String action : new String[] {"nz.co.vallaro.intent.APPBOY_PUSH_RECEIVED",
                "nz.co.vallaro.intent.APPBOY_PUSH_DELETED", "nz.co.vallaro.intent.OTHER"})
            new BrazeBroadcastReceiver().onReceive(app, new Intent(action).putExtra("extra", new Bundle()));
        List<String> logged = logs("BrazeBroadcastReceiver");
        assertTrue(logged.contains("Received push notification."));
        assertTrue(logged.contains("Received push notification deleted intent."));
        assertTrue(logged.contains("Ignoring intent with unsupported action nz.co.vallaro.intent.OTHER"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
