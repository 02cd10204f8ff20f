/*
 * Checks what application start does under Robolectric. The settings must be read into
 * `PizzaType`, crash-report keys must go through the Crashlytics stub, and a push token must be
 * registered with the Appboy stub. The main looper is idled first, so any start work posted there
 * has run. `logs()` is shared with the other test classes for reading messages logged under one
 * tag.
 */
package com.lanrenia.phwrapper.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanrenia.phwrapper.AnimationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class PizzaApplicationTest
{
    public static List<String> logs(String tag)
    {
        // `ShadowLog` collects `android.util.Log` calls for the current test; only the messages
        // are returned, in order.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void appStartReadsSettingsSetsCrashKeysAndRegistersBraze()
    {
        shadowOf(Looper.getMainLooper()).idle();

        PizzaApplication.PizzaType type = PizzaApplication.getPizzaType();
        assertEquals("https://order.example/", type.url);
        assertEquals("order-app-push", type.pushAppId);
        assertEquals("000000000000", type.pushSenderId);
        assertEquals("OrderApp/2.0 (Android)", type.userAgent);
        assertArrayEquals(new String[] {"UA-0000000-1", "UA-0000000-2"}, type.googleAnalyticsKey);
        assertTrue(type.clearCache);

        List<String> keys = logs("Crashlytics");
        // The stub logs keys only once started and not disabled, so these lines also show that
        // Crashlytics started with reporting on.
        assertTrue(keys.toString(), keys.contains("Key Store build = false"));
        assertTrue(keys.contains("Key Build locale = Australia"));
        assertTrue(keys.contains("Key Base url = https://order.example/"));

        // "Push token registered: " is 23 characters, so over 30 rules out a null (27) or empty
        // token and needs at least 8 characters.
        assertTrue(logs("Appboy").stream().anyMatch(m -> m.startsWith("Push token registered: ") && m.length() > 30));
        Robolectric.buildActivity(AnimationActivity.class).setup();
        // The lifecycle stub logs on each activity start, so this line shows its listener was
        // registered with the application.
        assertTrue(logs("Appboy").contains("Session opened: AnimationActivity"));
    }
}
