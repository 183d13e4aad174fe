/*
 * Alert dialog, titled with the stream's title, that either resumes the video or hands over to the
 * quit confirmation.
 */
package com.example.loseweight;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Shown when playback pauses: Continue plays on, Quit asks whether to leave the player.
 */
final class PauseDialog extends AlertDialog implements DialogInterface.OnClickListener {
	final PlayerActivity activity;

	PauseDialog(PlayerActivity playerActivity) {
		super(playerActivity);
		activity = playerActivity;
		setTitle(activity.streamTitle);
		setMessage(activity.getString(R.string.player_paused));
		setButton(BUTTON_POSITIVE, activity.getString(R.string.player_continue), this);
		setButton(BUTTON_NEGATIVE, activity.getString(R.string.player_quit), this);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Both buttons share this listener, so the button id decides: positive resumes and any
		// other button asks to quit.
		if (which == BUTTON_POSITIVE) {
			activity.videoView.start();
		} else {
			activity.showQuitDialog();
		}
	}
}
