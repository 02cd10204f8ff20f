/*
 * Plays a bundled splash video full-screen on a TextureView and then opens WebActivity. onCreate
 * inflates the layout and registers a surface listener. Once the view's SurfaceTexture exists, a
 * MediaPlayer is created for the raw resource, bound to that surface and given completion and
 * prepared callbacks. Completion schedules the move to WebActivity 300 ms later. The player field
 * is shared by the surface callback and onDestroy, and destroyAnimation releases it and sets it to
 * null, so either path can run first.
 */
package com.lanrenia.phwrapper;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import androidx.fragment.app.FragmentActivity;

import nz.co.vallaro.R;

public class AnimationActivity extends FragmentActivity
{
    private final String TAG = AnimationActivity.class.getSimpleName();

    private MediaPlayer mAnimationMediaPlayer;
    private TextureView mIntroTextureView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_animation);
        mIntroTextureView = findViewById(R.id.texture_animation_video);

        playAnimationVideo();
    }

    private void playAnimationVideo()
    {
        mIntroTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener()
        {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                try
                {
                    // Releases any player left from an earlier surface-available callback, so
                    // reassigning the field below doesn't drop a player that is still holding
                    // resources.
                    destroyAnimation();

                    mAnimationMediaPlayer = MediaPlayer.create(AnimationActivity.this, R.raw.splash);

                    // The video is drawn into the TextureView's SurfaceTexture. That texture only
                    // exists once this callback fires, which is why the player is created here and
                    // not in onCreate.
                    mAnimationMediaPlayer.setSurface(new Surface(surface));
                    mAnimationMediaPlayer.setLooping(false);
                    // Fills the whole view while keeping the aspect ratio, cropping whatever
                    // overflows.
                    mAnimationMediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                    mAnimationMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                    {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            navigateToMain();
                        }
                    });

                    mAnimationMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                    {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer)
                        {
                            // PlaybackParams exists only from API 23, so older devices play at
                            // normal speed. Newer ones play at 0.6x, so a 5 s clip lasts about 8.3
                            // s.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            {
                                PlaybackParams pp = new PlaybackParams();
                                pp.setSpeed(0.6f);
                                mediaPlayer.setPlaybackParams(pp);
                            }

                            mediaPlayer.start();
                        }
                    });
                }
                catch (Exception ex)
                {
                    // Errors are only logged at debug level. The completion callback is the only
                    // place that moves on to WebActivity.
                    Log.d(TAG, "Error playing intro video: " + ex.getMessage());
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning false leaves releasing the SurfaceTexture to the app instead of the
                // view.
                return false;
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                // Not required
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                // Not required
            }
        });
    }

    private void destroyAnimation()
    {
        if (mAnimationMediaPlayer != null)
        {
            // The field is set to null after release, so a later call, such as from onDestroy
            // after the surface callback, does nothing.
            mAnimationMediaPlayer.stop();
            mAnimationMediaPlayer.release();
            mAnimationMediaPlayer = null;
        }
    }

    private void navigateToMain()
    {
        // The no-argument Handler posts to the calling thread's looper. The intent starts
        // WebActivity 300 ms after completion, and this activity is not finished here.
        new Handler().postDelayed(new Runnable() {

            public void run() {
                Intent startIntent = new Intent(AnimationActivity.this, WebActivity.class);
                startActivity(startIntent);
            }
        }, 300);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        destroyAnimation();
    }
}
