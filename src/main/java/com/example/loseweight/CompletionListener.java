/*
 * Handles the end of playback for a WukongVideoView. It sets the view's current and target states
 * to 5 and hides the view's controller if there is one. It then forwards the event to the view's
 * own completion listener, passing the view's stored player rather than the callback argument.
 */
package com.example.loseweight;

import android.media.MediaPlayer;

final class CompletionListener implements MediaPlayer.OnCompletionListener {
  final WukongVideoView view;

  CompletionListener(WukongVideoView wukongvideoview) {
      view = wukongvideoview;
  }

  public final void onCompletion(MediaPlayer mediaplayer) {
      view.currentState = 5;
      view.targetState = 5;
      if (view.mediaController != null)
          view.mediaController.hide();
      if (view.completionListener != null)
          view.completionListener.onCompletion(view.mediaPlayer);
  }
}
