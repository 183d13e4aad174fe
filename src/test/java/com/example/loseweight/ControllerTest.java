/*
 * Robolectric tests of the media controller on a playing PlayerActivity from the Players helper,
 * rebuilt before every test. They cover when the controls show and hide, the controller's keys,
 * seeking by a held key or by dragging, the play/pause button and time formatting. They also cover
 * how the video view fits a frame into its measured size and when a sized stream starts.
 */
package com.example.loseweight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ControllerTest {
    private PlayerActivity player;
    private MediaControllerView controller;
    private SeekBar bar;

    @Before
    public void play() {
        Players.knowEveryStream();
        player = Players.play();
        // The controller belongs to the player's video view; the bar is its progress SeekBar,
        // which runs from 0 to 1000 as the drag test shows.
        controller = player.videoView.mediaController;
        bar = controller.findViewById(R.id.mediacontroller_progress);
    }

    /**
     * Down time and event time are both now; the repeat count lets a test mimic a key that is
     * being held down.
     */
    private static KeyEvent key(int action, int keyCode, int repeat) {
        long now = SystemClock.uptimeMillis();
        return new KeyEvent(now, now, action, keyCode, repeat);
    }

    @Test
    public void controlsShowOnAKeyHideAfterThreeSecondsWhilePlayingAndStayWhilePaused() {
        assertFalse(controller.isShowing());
        player.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP, 0));
        // Up does not bring up the controls, while left does on the next line.
        assertFalse(controller.isShowing());
        player.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, 0));
        assertTrue(controller.isShowing());
        assertEquals("Core Workout", ((TextView) controller.findViewById(R.id.name)).getText().toString());
        // 100 ms past the three-second hide delay while playing.
        Players.idleFor(3100);
        assertFalse(controller.isShowing());

        // Centre on the video pauses and shows the controls, which stay.
        player.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 0));
        assertFalse(player.videoView.isPlaying());
        // Well past the hide delay, yet the controls stay because playback is paused.
        Players.idleFor(5000);
        assertTrue(controller.isShowing());
        // The controller consumes back and hides itself.
        assertTrue(controller.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0)));
        assertFalse(controller.isShowing());

        // The controller's own keys: space toggles, media keys pause and play.
        controller.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE, 0));
        assertTrue(player.videoView.isPlaying());
        controller.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE, 0));
        assertFalse(player.videoView.isPlaying());
        // A repeated MEDIA_PLAY (repeat count 1) is ignored; only the first press, on the next
        // lines, starts playback.
        controller.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY, 1));
        assertFalse(player.videoView.isPlaying());
        controller.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY, 0));
        assertTrue(player.videoView.isPlaying());

        // A touch on the video toggles the controls.
        controller.hide();
        // The same down event is sent twice: the first touch shows the controls and the second
        // hides them.
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        player.videoView.onTouchEvent(touch);
        assertTrue(controller.isShowing());
        player.videoView.onTouchEvent(touch);
        assertFalse(controller.isShowing());
    }

    @Test
    public void heldDpadRightMovesTheBarInGrowingStepsAndSeeksOnKeyUp() {
        int previous = -1;
        int firstStep = 0;
        int lastStep = 0;
        // Forty key-downs with rising repeat counts; each step is the change in bar progress since
        // the previous press.
        for (int repeat = 0; repeat < 40; repeat++) {
            controller.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, repeat));
            if (previous >= 0) {
                lastStep = bar.getProgress() - previous;
                if (firstStep == 0) firstStep = lastStep;
            }
            previous = bar.getProgress();
        }
        // The step grows from 1 to 6 thousandths of the bar as the key is held longer.
        assertEquals(1, firstStep);
        assertEquals(6, lastStep);
        // DURATION / 1000 is the time for one bar unit, divided first so it stays an int; with a
        // 600000 ms duration, progress 100 would mean 60000 ms.
        int target = Players.DURATION / 1000 * bar.getProgress();
        Players.idleFor(0);
        // Key-downs only move the bar, so playback is still far from the target.
        assertTrue(player.videoView.getCurrentPosition() < target / 2);
        controller.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT, 0));
        Players.idleFor(0);
        // The seek happens on key-up; 50 ms of slack covers the playback made during the idle.
        assertEquals(target, player.videoView.getCurrentPosition(), 50);
    }

    @Test
    public void draggingTheBarSeeksToItsShare() {
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        // While dragging, the progress refresh leaves the bar alone.
        assertEquals(0, controller.updateProgress());
        // fromUser is true, so this counts as the user's drag.
        listener.onProgressChanged(bar, 500, true);
        listener.onStopTrackingTouch(bar);
        Players.idleFor(0);
        // 500 of 1000 is half the duration, which the labels show as 05:00 of 10:00.
        assertEquals(Players.DURATION / 2, player.videoView.getCurrentPosition());
        assertEquals("05:00", ((TextView) controller.findViewById(R.id.time_current)).getText().toString());
        assertEquals("10:00", ((TextView) controller.findViewById(R.id.time)).getText().toString());
        assertEquals(500, bar.getProgress());
    }

    @Test
    public void playPauseButtonTogglesPlayback() {
        View button = controller.findViewById(R.id.pause);
        button.performClick();
        assertFalse(player.videoView.isPlaying());
        assertTrue(controller.isShowing());
        button.performClick();
        assertTrue(player.videoView.isPlaying());
    }

    @Test
    public void timesShowHoursOnlyWhenThereAreAny() {
        // 3725000 ms is 3725 s, or 1 h 2 min 5 s; hours are unpadded and are left out below one
        // hour.
        assertEquals("1:02:05", controller.formatTime(3725000));
        assertEquals("02:05", controller.formatTime(125000));
        assertEquals("1:02:05", player.formatTime(3725000));
    }

    @Test
    public void videoIsFittedInsideTheViewKeepingItsAspect() {
        WukongVideoView view = player.videoView;
        view.videoWidth = 1280;
        view.videoHeight = 720;
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        assertEquals(1000, view.getMeasuredWidth());
        // The width limits a 1280x720 frame in a 1000x1000 box, so the height is 1000 * 720 / 1280
        // = 562.5, cut to 562.
        assertEquals(562, view.getMeasuredHeight());
    }

    @Test
    public void sizedVideoStartsOnPrepareOnlyOnASurfaceOfItsSize() {
        WukongVideoView view = player.videoView;
        openSizedVideo(view);
        // The surface is still 1280x720, so the 640x360 stream does not start.
        Players.idleFor(1000);
        assertFalse(view.isPlaying());

        openSizedVideo(view);
        shadowOf(view).getFakeSurfaceHolder().emitSurfaceChanged(0, 640, 360);
        // A surface of the video's size does not start playback at once; it starts after the
        // looper runs.
        assertFalse(view.isPlaying());
        Players.idleFor(1000);
        assertTrue(view.isPlaying());
    }

    /** Opens a 640x360 stream on the player's surface (1280x720 so far) and asks it to start. */
    private static void openSizedVideo(WukongVideoView view) {
        view.setVideoPath("http://example.com/sized.mp4");
        view.start();
        // The size is set on the shadow player after start() through reflection, because the
        // shadow has no setter for it.
        ReflectionHelpers.setField(shadowOf(view.mediaPlayer), "videoWidth", 640);
        ReflectionHelpers.setField(shadowOf(view.mediaPlayer), "videoHeight", 360);
    }
}
