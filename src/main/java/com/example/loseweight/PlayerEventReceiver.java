/*
 * Broadcast receiver that closes PlayerActivity on two events. Screen off pauses the video and
 * finishes the activity. A connectivity change with no usable network shows a toast and finishes
 * it. Other actions, and connectivity changes that still have a network, do nothing.
 */
package com.example.loseweight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Toast;

public final class PlayerEventReceiver extends BroadcastReceiver {
    final PlayerActivity activity;

    public PlayerEventReceiver(PlayerActivity activity) {
        this.activity = activity;
    }

    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
        {
            activity.videoView.pause();
            activity.finish();
            return;
        }
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)
                && !VideoUrlUtil.isNetworkAvailable(context))
        {
            Toast.makeText(activity.getApplicationContext(), R.string.player_network, Toast.LENGTH_SHORT).show();
            activity.finish();
        }
    }
}
