/*
 * Timer task that starts MainActivity and then finishes ShowActivity. It runs on the Timer's own
 * thread, not the UI thread.
 */
package com.example.loseweight;

import android.content.Intent;

import java.util.TimerTask;

final class SplashTimerTask extends TimerTask {
    final ShowActivity activity;

    SplashTimerTask(ShowActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }
}
