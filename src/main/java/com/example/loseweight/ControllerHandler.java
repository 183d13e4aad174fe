/*
 * Runs the controller's two timers on the handler's thread. Message 1 hides the controls only
 * while the video is playing, so paused video keeps them up. Message 2 refreshes the progress and
 * schedules itself again. It stops once the user drags, the controls are hidden or playback
 * pauses.
 */
package com.example.loseweight;

import android.os.Handler;
import android.os.Message;

final class ControllerHandler extends Handler {
  final MediaControllerView controller;

  ControllerHandler(MediaControllerView mediaControllerView) {
    controller = mediaControllerView;
  }

  public void handleMessage(Message message) {
    switch (message.what) {
      case 1:
        if (controller.mediaPlayer.isPlaying()) {
          controller.hide();
        }
        break;
      case 2:
        if (!controller.dragging && controller.showing && controller.mediaPlayer.isPlaying()) {
          int position = controller.updateProgress();
          Message msg = obtainMessage(2);
          // Lines the next refresh up with the next whole second of playback: at position 12345 ms
          // the wait is 1000 - 345 = 655 ms.
          sendMessageDelayed(msg, 1000 - position % 1000);
        }
        break;

    }

  }
}
