package com.example.loseweight;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Asks whether to quit the player: Quit finishes it, Cancel only closes the dialog.
 */
final class ExitDialog extends AlertDialog implements DialogInterface.OnClickListener {
	final PlayerActivity activity;

	ExitDialog(PlayerActivity playerActivity) {
		super(playerActivity);
		activity = playerActivity;
		setMessage(activity.getString(R.string.player_quit_message));
		setButton(BUTTON_POSITIVE, activity.getString(R.string.player_quit), this);
		setButton(BUTTON_NEGATIVE, activity.getString(R.string.player_cancel), (OnClickListener) null);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
