package com.example.loseweight;

import android.media.MediaPlayer;
import android.widget.Toast;

/**
 * Reopens the stream at the last position up to three times; after that the player shows an
 * error and closes.
 */
final class PlayerErrorListener implements MediaPlayer.OnErrorListener {
	private static final int MAX_ATTEMPTS = 3;
	final PlayerActivity activity;

	PlayerErrorListener(PlayerActivity playerActivity) {
		activity = playerActivity;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (activity.seekAttempts < MAX_ATTEMPTS) {
			activity.seekAttempts++;
			activity.playDirect(VideoUrlUtil.buildM3u8Url(activity.streamUri, activity.streamType));
		} else {
			Toast.makeText(activity, R.string.player_error, Toast.LENGTH_SHORT).show();
			activity.finish();
		}
		return true;
	}
}
