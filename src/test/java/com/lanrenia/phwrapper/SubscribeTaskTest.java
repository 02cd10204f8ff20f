/*
 * Runs `SubscribeTask` and `UnsubscribeTask` against a `PushService` test helper and checks the
 * JSON each one sends. Subscribing sends the subscription's `PushToken` plus the device fields;
 * both the token and `DeviceGuid` must equal the stored UUID. The second test starts no service
 * and expects the task to end with a null result instead of throwing.
 */
package com.lanrenia.phwrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import pushservice.PushService;

@RunWith(RobolectricTestRunner.class)
public class SubscribeTaskTest
{
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void subscribeThenUnsubscribePostDeviceFieldsToPushService() throws Exception
    {
        PushService service = new PushService();
        try
        {
            // `get` with a 30 s bound makes a hung request fail the test rather than block it.
            new SubscribeTask(app).execute().get(30, TimeUnit.SECONDS);
            String device = Utils.getUUID(app);
            JSONObject request = service.getLastRequest();
            assertEquals(device, request.getString("PushToken"));
            assertEquals(device, request.getString("DeviceGuid"));
            assertEquals("Android", request.getString("Platform"));
            assertEquals("2.0", request.getString("Version"));
            assertEquals(Locale.getDefault().toString(), request.getString("CultureCode"));
            // The raw offset is in ms, so whole hours are sent: +13:00 gives 46800000 / 3600000 =
            // 13, and integer division turns +5:30 into 5.
            assertEquals(TimeZone.getDefault().getRawOffset() / 3600000, request.getInt("TimeZoneOffset"));
            assertTrue(service.isSubscribed(device));

            new UnsubscribeTask(app).execute().get(30, TimeUnit.SECONDS);
            assertEquals(device, service.getLastRequest().getString("DeviceGuid"));
            assertFalse(service.isSubscribed(device));
        }
        finally
        {
            // Stopped in `finally`, so a failed assertion doesn't leave the service running into
            // later tests.
            service.stop();
        }
    }

    @Test
    public void serviceDownEndsWithoutThrowing() throws Exception
    {
        // With nothing listening the request fails; `get` must return null rather than throw
        // `ExecutionException`.
        assertNull(new SubscribeTask(app).execute().get(30, TimeUnit.SECONDS));
    }
}
