package com.example.loseweight;

import android.media.MediaPlayer;

final class PreparedListener implements MediaPlayer.OnPreparedListener{
  final WukongVideoView view;

  PreparedListener(WukongVideoView wukongvideoview) {
      view = wukongvideoview;
  }

  public final void onPrepared(MediaPlayer mediaplayer) {
      view.currentState = 2;
      view.seekBackAllowed = view.seekForwardAllowed = view.seekAllowed = true;
      if (view.preparedListener != null)
          view.preparedListener.onPrepared(view.mediaPlayer);
      if (view.mediaController != null)
          view.mediaController.setEnabled(true);
      view.videoWidth = mediaplayer.getVideoWidth();
      view.videoHeight = mediaplayer.getVideoHeight();
      // A seek position stored before preparation is applied here.
      int seekPosition = view.seekWhenReady;
      if (seekPosition != 0)
          view.seekTo(seekPosition);
      // Playback starts only when targetState is 3. With a known size it also needs the surface
      // to have that size. A paused video that has a position shows the controls
      // with no timeout.
      if (view.videoWidth != 0 && view.videoHeight != 0) {
          view.getHolder().setFixedSize(view.videoWidth, view.videoHeight);
          if (view.surfaceWidth == view.videoWidth && view.surfaceHeight == view.videoHeight) {
              if (view.targetState == 3)
                  view.start();
              else
                  if (!view.isPlaying() && (seekPosition != 0 || view.getCurrentPosition() > 0) && view.mediaController != null)
                      view.mediaController.show(0);
          }
      } else
          if (view.targetState == 3)
              view.start();
  }
}
