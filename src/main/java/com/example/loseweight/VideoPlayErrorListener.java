package com.example.loseweight;

import android.media.MediaPlayer;
import android.net.Uri;

final class VideoPlayErrorListener implements MediaPlayer.OnErrorListener {
    final VideoPlay player;

    VideoPlayErrorListener(VideoPlay videoPlay) {
        player = videoPlay;
    }

    /**
     * For m3u8 streams, an error triggers a retry with a freshly fetched url and is reported as
     * handled. Other formats return false.
     */
    public final boolean onError(MediaPlayer mediaplayer, int what, int extra) {
        boolean errorHandled = false;
        if (player.format.equals("m3u8")) {
            errorHandled = true;
            Uri uri = Uri.parse(VideoPlay.fetchVideoUrl(player.videoId));
            player.playVideo(uri);
        }
        return errorHandled;
    }
}
