package com.example.loseweight;

import android.media.MediaPlayer;
import android.net.Uri;

final class VideoPlayErrorListener implements MediaPlayer.OnErrorListener {
    final VideoPlay player;

    VideoPlayErrorListener(VideoPlay videoPlay) {
        player = videoPlay;
    }

    /**
     * For m3u8 streams, an error triggers one retry with a freshly fetched 3gphd url and is
     * reported as handled. Other formats, that 3gphd url included, return false.
     */
    public final boolean onError(MediaPlayer mediaplayer, int what, int extra) {
        boolean errorHandled = false;
        if (player.format.equals("m3u8")) {
            errorHandled = true;
            player.format = "3gphd";
            Uri uri = Uri.parse(VideoPlay.fetchVideoUrl(player.videoId));
            player.playVideo(uri);
        }
        return errorHandled;
    }
}
