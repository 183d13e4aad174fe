/*
 * Handles a player error for a WukongVideoView. It logs what and extra, sets both states to -1,
 * hides the controller and forwards the error to the view's listener if one is set. It always
 * returns true, so the error counts as handled.
 */
package com.example.loseweight;

import android.media.MediaPlayer;
import android.util.Log;

final class PlaybackErrorListener implements MediaPlayer.OnErrorListener{
  final WukongVideoView view;

  PlaybackErrorListener(WukongVideoView wukongvideoview) {
      view = wukongvideoview;
  }

  public final boolean onError(MediaPlayer mediaplayer, int what, int extra) {
      Log.d(view.logTag, "Error: " + what + "," + extra);
      view.currentState = -1;
      view.targetState = -1;
      if (view.mediaController != null)
          view.mediaController.hide();
      if (view.errorListener != null)
          view.errorListener.onError(view.mediaPlayer, what, extra);
      return true;
  }
}
