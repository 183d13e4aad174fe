/*
 * Stores the player's new video size in WukongVideoView, reading it from the player rather than
 * from the callback arguments. When both sizes are non-zero it fixes the surface to that size and
 * requests layout. A zero size only updates the stored fields.
 */
package com.example.loseweight;

import android.media.MediaPlayer;

final class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
  final WukongVideoView view;

  VideoSizeListener(WukongVideoView wukongVideoView) {
    view = wukongVideoView;
  }

  public final void onVideoSizeChanged(MediaPlayer mediaplayer, int width, int height) {
    view.videoWidth = mediaplayer.getVideoWidth();
    view.videoHeight = mediaplayer.getVideoHeight();
    if (view.videoWidth != 0 && view.videoHeight != 0) {
      view.getHolder().setFixedSize(view.videoWidth, view.videoHeight);
      view.requestLayout();
    }
  }
}
