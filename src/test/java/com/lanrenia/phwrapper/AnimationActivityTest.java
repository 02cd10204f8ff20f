/*
 * Drives the splash screen under Robolectric, where no real surface or video decoder runs, so the
 * test fires the texture and player callbacks itself. The first test starts from the package's
 * launch intent and registers media info so the shadow player knows the splash video lasts 1000
 * ms. It then steps the main looper clock to check that the site screen opens only after the
 * video, and that it loads the base URL. The second test registers no media info, so the player
 * cannot be made, and checks that the failure is only logged. Call `surfaceAvailable` after
 * `setup()`, because the view and its listener exist only once the activity has been created.
 */
package com.lanrenia.phwrapper;

import static com.lanrenia.phwrapper.app.PizzaApplicationTest.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import nz.co.vallaro.R;

/**
 * Also the app's start under Robolectric (see README): from the manifest's launcher activity through
 * the splash video to the site screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AnimationActivityTest
{
    /**
     * Application context, used for the package manager and the package name.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Turns any explicit intent, from the manifest or from `startActivity`, into a running
     * activity; an intent without a component would fail here.
     */
    @SuppressWarnings("unchecked")
    private Activity launch(Intent intent) throws Exception
    {
        // `Class.forName` returns `Class<?>`, hence the unchecked cast; it throws if the class is
        // missing, hence `throws Exception`.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private void surfaceAvailable(Activity activity)
    {
        TextureView view = activity.findViewById(R.id.texture_animation_video);
        // Calls the listener directly with a `SurfaceTexture` on texture 0 and a 320x480 size; the
        // activity starts its player from this callback.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 480);
    }

    @Test
    public void splashPlaysVideoThenOpensSiteScreen() throws Exception
    {
        // The key must match the URI built from the package and the raw resource id;
        // `MediaInfo(1000, 0)` means 1000 ms long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://nz.co.vallaro/" + R.raw.splash),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        AtomicReference<ShadowMediaPlayer> player = new AtomicReference<>();
        // Captures the shadow of whichever player the activity creates; the `AtomicReference` lets
        // the lambda store it.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player.set(shadow));

        Activity splash = launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        assertTrue(splash instanceof AnimationActivity);
        surfaceAvailable(splash);
        // the device reports the player prepared
        player.get().invokePreparedListener();
        assertTrue(player.get().isReallyPlaying());

        // After exactly the 1000 ms length nothing has started; 300 ms more must bring
        // `WebActivity`, so the switch falls between 1000 and 1300 ms after prepare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());

        Activity site = launch(next);
        assertEquals("https://order.example/", shadowOf(WebActivityTest.webViewOf(site)).getLastLoadedUrl());
    }

    @Test
    public void playerThatCannotBeMadeIsLoggedNotACrash()
    {
        // No media info is registered in this test, so the shadow player rejects the data source
        // and the activity must log the error instead of crashing.
        ActivityController<AnimationActivity> controller = Robolectric.buildActivity(AnimationActivity.class).setup();
        surfaceAvailable(controller.get());
        assertTrue(logs("AnimationActivity").stream().anyMatch(m -> m.startsWith("Error playing intro video")));
        // `destroy` runs the teardown with no working player, so the test also fails if that path
        // throws.
        controller.destroy();
    }
}
