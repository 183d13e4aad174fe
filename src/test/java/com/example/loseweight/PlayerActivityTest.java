/*
 * Robolectric tests of PlayerActivity from start to finish, with every stream made known before
 * each test. They check progress ticks and the buffering view, resuming from and saving to
 * preferences together with analytics logs, and the pause and exit dialogs. They also cover double
 * back, screen off and lost network, three reopen attempts on error, the six-second buffering
 * timeout and restoring the position from saved state.
 */
package com.example.loseweight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    @Before
    public void knowStreams() {
        Players.knowEveryStream();
    }

    /**
     * Looks up a string resource so that toasts can be compared with their localized text.
     */
    private static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    @Test
    public void preparesPlaysAndTicksTheProgress() {
        PlayerActivity player = Players.play();
        assertTrue(player.videoView.isPlaying());
        assertTrue(player.hasPlayed);
        // Right after start the position reads one second of a ten-minute video.
        assertEquals("00:01", player.timeNowView.getText().toString());
        assertEquals("10:00", player.timeEndView.getText().toString());
        // Sixty seconds of ticks, one a second, move the label to 01:01.
        Players.idleFor(60000);
        assertEquals("01:01", player.timeNowView.getText().toString());
        // The bar holds thousandths of the duration computed from the same kept position; with a
        // 600000 ms duration, 61000 ms gives 101.
        assertEquals(player.resumePosition * 1000 / Players.DURATION, PlayerActivity.progressBar.getProgress());
        assertTrue(player.resumePosition >= 61000);

        View buffering = player.findViewById(R.id.buffering);
        // The buffering view stays up until the player reports the end of buffering.
        assertEquals(View.VISIBLE, buffering.getVisibility());
        shadowOf(player.videoView.mediaPlayer).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        assertEquals(View.GONE, buffering.getVisibility());

        // An intent without the stream extras makes the player finish at once.
        assertTrue(Robolectric.buildActivity(PlayerActivity.class, new Intent()).setup().get().isFinishing());
    }

    @Test
    public void resumesFromTheSavedTimeAndSavesOnPause() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("PlaySharedPreferences", Context.MODE_PRIVATE);
        // A saved time of 90000 ms and a watch total of 5 s before this run.
        prefs.edit().putInt("time", 90000).putLong("total_watch_time", 5).apply();
        long openedAt = System.currentTimeMillis();
        ActivityController<PlayerActivity> controller = Players.open(
                Players.playerIntent("XMTAwMDAwMDAz").putExtra("com.wukongtv.player.stream_mark", false), null);
        PlayerActivity player = controller.get();
        assertTrue(player.videoView.getCurrentPosition() >= 90000);
        MediaPlayer mediaPlayer = player.videoView.mediaPlayer;
        // One buffering start and end pair is logged as buffer_frequency=1 on pause.
        shadowOf(mediaPlayer).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        shadowOf(mediaPlayer).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        Players.idleFor(58000);
        int position = player.videoView.getCurrentPosition();
        controller.pause();

        assertEquals(position, prefs.getInt("time", 0));
        assertEquals("XMTAwMDAwMDAz", prefs.getString("url", null));
        assertEquals("mp4", prefs.getString("type", null));
        // The intent carries no num, so an empty string is saved.
        assertEquals("", prefs.getString("num", null));
        assertEquals("Core Workout", prefs.getString("name", null));
        // The watch time counts whole seconds of real time since the last resume.
        long watched = prefs.getLong("total_watch_time", 0) - 5;
        assertTrue(watched >= 0 && watched <= (System.currentTimeMillis() - openedAt) / 1000);
        assertTrue(logged("event buffer_frequency=1"));
        assertTrue(logged("pause PlayerActivity"));
    }

    private static boolean logged(String message) {
        // Matches exact messages logged under the Analytics tag.
        return ShadowLog.getLogsForTag("Analytics").stream().anyMatch(item -> item.msg.equals(message));
    }

    @Test
    public void pauseDialogContinuesOrQuitsThroughTheExitDialog() {
        PlayerActivity player = Players.play();
        // Pausing the video brings up the pause dialog.
        player.videoView.pause();
        AlertDialog pauseDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(pauseDialog instanceof PauseDialog);
        pauseDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Players.idleFor(10);
        assertTrue(player.videoView.isPlaying());

        player.videoView.pause();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Players.idleFor(10);
        AlertDialog exitDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exitDialog instanceof ExitDialog);
        // Cancel only dismisses it; the player keeps running.
        exitDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Players.idleFor(10);
        assertFalse(player.isFinishing());
        player.showQuitDialog();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Players.idleFor(10);
        assertTrue(player.isFinishing());
    }

    @Test
    public void backTwiceWithinTheLimitFinishes() {
        PlayerActivity player = Players.play();
        // The first back only shows a toast; a second one straight after finishes.
        player.onBackPressed();
        assertFalse(player.isFinishing());
        assertEquals(text(R.string.player_quit_toast), ShadowToast.getTextOfLatestToast());
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }

    @Test
    public void screenOffOrLosingTheNetworkFinishes() {
        PlayerActivity player = Players.play();
        player.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Players.idleFor(10);
        // Screen off stops playback and closes the player.
        assertFalse(player.videoView.isPlaying());
        assertTrue(player.isFinishing());

        player = Players.play();
        // A connectivity broadcast while a network is still active changes nothing.
        player.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Players.idleFor(10);
        assertFalse(player.isFinishing());
        ConnectivityManager connectivity = (ConnectivityManager) player.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With no active network the player toasts and finishes.
        player.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Players.idleFor(10);
        assertEquals(text(R.string.player_network), ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
    }

    @Test
    public void errorsReopenTheStreamThreeTimesThenFinish() {
        PlayerActivity player = Players.play();
        // Each error raises seekAttempts, replaces the media player and resumes at or past the
        // kept position.
        for (int attempt = 1; attempt <= 3; attempt++) {
            MediaPlayer failed = player.videoView.mediaPlayer;
            int position = player.resumePosition;
            shadowOf(failed).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            assertEquals(attempt, player.seekAttempts);
            Players.idleFor(1000);
            assertNotSame(failed, player.videoView.mediaPlayer);
            assertTrue(player.videoView.isPlaying());
            assertTrue(player.videoView.getCurrentPosition() >= position);
            // The kept position is above zero, so the resume check means something.
            assertTrue(position > 0);
        }
        // A fourth error goes past the three attempts, so the player toasts and finishes.
        shadowOf(player.videoView.mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(text(R.string.player_error), ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
    }

    @Test
    public void bufferingForSixSecondsReopensTheStream() {
        PlayerActivity player = Players.play();
        MediaPlayer stalled = player.videoView.mediaPlayer;
        shadowOf(stalled).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        // At 5.9 s of buffering no retry has happened yet.
        Players.idleFor(5900);
        assertEquals(0, player.seekAttempts);
        // By 6.1 s the timeout has gone through the error listener: one attempt and a new media
        // player.
        Players.idleFor(200);
        assertEquals(1, player.seekAttempts);
        assertNotSame(stalled, player.videoView.mediaPlayer);
    }

    @Test
    public void savedPositionIsSoughtOnRestore() {
        ActivityController<PlayerActivity> first = Players.open(Players.playerIntent("XMTAwMDAwMDAz"), null);
        Players.idleFor(40000);
        Bundle state = new Bundle();
        first.saveInstanceState(state);
        // After 40 s of play the saved state holds at least 40000 ms, which the restored player
        // seeks to.
        int saved = state.getInt("com.wukongtv.player.playing_progress");
        assertTrue(saved >= 40000);

        PlayerActivity restored = Players.open(Players.playerIntent("XMTAwMDAwMDAz"), state).get();
        assertTrue(restored.videoView.getCurrentPosition() >= saved);
    }
}
