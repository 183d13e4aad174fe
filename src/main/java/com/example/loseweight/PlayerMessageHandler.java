package com.example.loseweight;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

/**
 * PlayerActivity's timer messages: 2081 ticks the progress bar and time labels each second, and
 * 2082 turns a buffering that lasted 6 s into a playback error.
 */
final class PlayerMessageHandler implements Handler.Callback {
	final PlayerActivity activity;

	PlayerMessageHandler(PlayerActivity playerActivity) {
		activity = playerActivity;
	}

	@Override
	public boolean handleMessage(Message msg) {
		WukongVideoView videoView = activity.videoView;
		switch (msg.what) {
		case PlayerActivity.UPDATE_PROGRESS:
			if (videoView.isPlaying()) {
				int position = videoView.getCurrentPosition();
				int duration = videoView.getDuration();
				activity.hasPlayed = true;
				// Kept so that a reopened stream starts where this one stopped.
				activity.resumePosition = position;
				if (duration > 0) {
					PlayerActivity.progressBar.setProgress((int) (1000L * position / duration));
				}
				activity.timeNowView.setText(activity.formatTime(position));
				activity.timeEndView.setText(activity.formatTime(duration));
			}
			activity.handler.sendEmptyMessageDelayed(PlayerActivity.UPDATE_PROGRESS, 1000);
			return true;
		case PlayerActivity.BUFFER_TIME_OUT:
			videoView.errorListener.onError(videoView.mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN,
					MediaPlayer.MEDIA_ERROR_TIMED_OUT);
			return true;
		default:
			return false;
		}
	}
}
