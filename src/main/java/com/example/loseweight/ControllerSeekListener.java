/*
 * Connects the seek bar to the player. A drag by the user seeks at once: the bar's 0 to 1000
 * progress becomes a position in milliseconds. Starting a drag stops the refresh loop. Ending it
 * redraws the bar, restarts the three-second hide timer and restarts the loop.
 */
package com.example.loseweight;

import android.widget.SeekBar;

final class ControllerSeekListener implements SeekBar.OnSeekBarChangeListener {
  final MediaControllerView controller;

  ControllerSeekListener(MediaControllerView mediaControllerView) {
    controller = mediaControllerView;
  }

  public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
    if (!fromUser)
      return;
    long duration = controller.mediaPlayer.getDuration();
    // Example: a duration of 120000 ms and progress 250 give 120000*250/1000 = 30000 ms. The math
    // is done in long so a long video does not overflow int.
    long newposition = (duration * (long) progress) / 1000L;
    controller.mediaPlayer.seekTo((int) newposition);
    if (controller.currentTimeView != null) {
      controller.currentTimeView.setText(controller.formatTime(newposition));
    }
  }

  public void onStartTrackingTouch(SeekBar seekbar) {
    // An hour, so the controls stay up while dragging. The refresh loop is stopped so it cannot
    // move the thumb.
    controller.show(3600000);
    controller.dragging = true;
    controller.handler.removeMessages(2);
  }

  public void onStopTrackingTouch(SeekBar seekbar) {
    controller.dragging = false;
    controller.updateProgress();
    controller.show(3000);
    controller.handler.sendEmptyMessage(2);
  }
}
