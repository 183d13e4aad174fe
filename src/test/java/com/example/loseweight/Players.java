package com.example.loseweight;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.time.Duration;
import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/** What the host does for a player under Robolectric: stream info, the surface, the clock. */
final class Players {
    static final int DURATION = 600000;

    private Players() {
    }

    /** Every stream is known to the media player: ten minutes, prepared after 100 ms. */
    static void knowEveryStream() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, 100));
    }

    static Intent playerIntent(String uri) {
        return new Intent().putExtra("com.wukongtv.player.stream_uri", uri)
                .putExtra("com.wukongtv.player.stream_type", "mp4")
                .putExtra("com.wukongtv.player.stream_title", "Core Workout");
    }

    /** Creates the video view's surface, which opens the player once a URI is set. */
    static void createSurface(WukongVideoView view, int width, int height) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
        }
    }

    /** Opens the player as the app does, creates its surface and lets it play for 2 s. */
    static ActivityController<PlayerActivity> open(Intent intent, Bundle savedState) {
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent);
        if (savedState == null) controller.setup();
        else controller.setup(savedState);
        createSurface(controller.get().videoView, 1280, 720);
        idleFor(2000);
        return controller;
    }

    static PlayerActivity play() {
        return open(playerIntent("XMTAwMDAwMDAz"), null).get();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
