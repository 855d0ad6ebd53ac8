/*
 * Tests for the opening video shown over the game screen after start is tapped on the title
 * screen. startToVideo logs in, taps start and waits for the video activity on top of
 * MainActivity. createSurface fires the surface callbacks by hand, since Robolectric draws no
 * window. Tests read VideoPlayerActivity's static player, skip button and surface view. They also
 * read the "result" extra of the result intent and the played_movie_key flag in the app_setting
 * preferences. videoStarts counts how often the video was launched.
 */
package jp.co.obraria.android.lib.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.SurfaceHolder;

import jp.co.obraria.appli.android.sgk.testing.AppTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/** Job 3: the opening video (VideoPlayerActivity) over the game screen. */
public class VideoPlayerTest extends AppTestCase {

    /**
     * Text of the skip confirmation dialog, used to find it with dialogWithText.
     */
    private static final String SKIP_DIALOG = "真的要跳過開頭動畫嗎？";

    @Test
    public void openingVideoPlaysOnceAfterStart() {
        // Any source gets a 300 ms duration and no preparation delay, so the video ends 300 ms
        // after it starts.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        VideoPlayerActivity video = startToVideo();
        // The window makes the video's surface; the player then prepares, plays and completes.
        createSurface();
        assertTrue(VideoPlayerActivity.mMediaPlayer.isPlaying());
        // runUntil waits until the activity is destroyed after completion.
        host.runUntil("video ends", 10000, video::isDestroyed);
        assertEquals("complete", shadowOf(video).getResultIntent().getStringExtra("result"));
        assertTrue(watched());
        // After another 300 ms the game screen must be on top and the video not relaunched.
        host.runFor(300);
        assertTrue(host.top() instanceof MainActivity);
        assertEquals("played once", 1, videoStarts());
    }

    @Test
    public void unplayableVideoClosesWithItsResultAndIsNotShownAgain() {
        // No media info for the asset: the player cannot take it.
        VideoPlayerActivity video = startToVideo();
        createSurface();
        // Without media info for the asset the activity starts finishing as soon as the surface
        // exists.
        assertTrue(video.isFinishing());
        assertEquals("video unsupported", shadowOf(video).getResultIntent().getStringExtra("result"));
        host.runFor(300);
        assertTrue(host.top() instanceof MainActivity);
        // An unplayable video is launched only once.
        assertEquals(1, videoStarts());
    }

    @Test
    public void skipAsksFirstAndBackOnlyClosesWhenSkippingIsAllowed() {
        VideoPlayerActivity video = startToVideo();
        // Back is swallowed while skipping is off (the app's setting).
        back(video);
        assertFalse(video.isFinishing());
        VideoPlayerActivity.mSkipButton.performClick();
        host.step();
        // The positive button declines the skip, so the video keeps playing.
        clickButton(dialogWithText(SKIP_DIALOG), Dialog.BUTTON_POSITIVE); // 否
        assertFalse(video.isFinishing());
        try {
            Consts.setMovieSkip(true);
            back(video);
            assertTrue(video.isFinishing());
            // Back while skipping is allowed ends with RESULT_CANCELED and "push backbutton".
            assertEquals(Activity.RESULT_CANCELED, shadowOf(video).getResultCode());
            assertEquals("push backbutton", shadowOf(video).getResultIntent().getStringExtra("result"));
        } finally {
            // The skip setting is turned off again even on failure, so later tests start with it
            // off.
            Consts.setMovieSkip(false);
        }
        host.step();
        assertFalse("a closed video is not a watched one", watched());

        // Unwatched, the video comes back; 是 skips it for good.
        host.runUntil("video again", 5000, () -> host.top() instanceof VideoPlayerActivity && host.top() != video);
        VideoPlayerActivity again = (VideoPlayerActivity) host.top();
        VideoPlayerActivity.mSkipButton.performClick();
        host.step();
        clickButton(dialogWithText(SKIP_DIALOG), Dialog.BUTTON_NEGATIVE); // 是
        // Confirming the skip ends with RESULT_OK and "push skiptext", and marks the video
        // watched.
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertEquals("push skiptext", shadowOf(again).getResultIntent().getStringExtra("result"));
        host.step();
        assertTrue(again.isDestroyed());
        assertTrue(watched());
        host.runFor(300);
        assertTrue(host.top() instanceof MainActivity);
        // No skip dialog is left over on the game screen.
        assertNull(dialogWithText(SKIP_DIALOG));
    }

    private VideoPlayerActivity startToVideo() {
        SplashActivity splash = loginAsGuest();
        splash.findViewById(R.id.lib_social_btn_start).performClick();
        host.runUntil("opening video", 10000, () -> host.top() instanceof VideoPlayerActivity);
        // MainActivity is already created under the video.
        assertNotNull(host.find(MainActivity.class));
        return (VideoPlayerActivity) host.top();
    }

    private void createSurface() {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(VideoPlayerActivity.mSurfaceView).getFakeSurfaceHolder();
        // The callbacks are copied to an array, so the loop does not depend on the holder's list
        // while the callbacks run.
        for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
            callback.surfaceCreated(holder);
        }
        // The step lets the player's prepare and start run on the main looper.
        host.step();
    }

    private static void back(Activity a) {
        // A full press, down then up, as a real back key sends it.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private boolean watched() {
        // False when the flag was never written.
        return host.app().getSharedPreferences("app_setting", 0).getBoolean("played_movie_key", false);
    }

    private int videoStarts() {
        int n = 0;
        for (Intent i : host.started) {
            // Only explicit intents for VideoPlayerActivity count; implicit intents have no
            // component and are skipped.
            n += i.getComponent() != null && i.getComponent().getClassName().equals(VideoPlayerActivity.class.getName()) ? 1 : 0;
        }
        return n;
    }
}
