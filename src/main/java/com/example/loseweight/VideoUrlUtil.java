/*
 * Static helpers that find a video stream and check the network. fetch3gphdUrl downloads a JSON
 * play description and returns results.3gphd[0].url, or an empty string on any failure.
 * buildM3u8Url only builds a playlist url stamped with the current time in seconds and makes no
 * request. isNetworkAvailable requires an active network that is connected or connecting and is
 * available.
 */
package com.example.loseweight;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import org.json.JSONObject;

public final class VideoUrlUtil {
    public static String fetch3gphdUrl(String videoId) {
        String jsonUrl = String.format(
                "http://api.3g.youku.com/layout/phone2_1/play?point=1&id=%s&pid=YOUR_PID&format=4&language=guoyu&audiolang=1&guid=YOUR_GUID&ver=2.3.1&network=WIFI",
                videoId);
        // The download blocks until it finishes, so callers should stay off the UI thread.
        String urlString = downloadText(jsonUrl);
        String videoUrl = "";
        try {
            // When the download fails, downloadText returns an error message instead of JSON, so
            // parsing throws and the empty string is returned.
            videoUrl = new JSONObject(urlString).getJSONObject("results").getJSONArray("3gphd")
                    .getJSONObject(0).getString("url");
        } catch (Exception ex) {
        }
        return videoUrl;
    }

    public static String buildM3u8Url(String videoId, String type) {
        return "http://v.youku.com/player/getRealM3U8/vid/" + videoId + "/type/" + type + "/ts/"
                + System.currentTimeMillis() / 1000 + "/useKeyframe/0/video.m3u8";
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo == null)
            return false;
        if (!activeNetworkInfo.isConnectedOrConnecting())
            return false;
        return activeNetworkInfo.isAvailable();
    }

    /**
     * Returns the body with its line breaks removed, because readLine strips them and lines are
     * joined directly. On any exception it returns a text starting with "error open url:" instead
     * of throwing.
     */
    private static String downloadText(String urlString) {
        String result = null;
        BufferedReader buffer = null;
        try {
            URL url = new URL(urlString);
            buffer = new BufferedReader(new InputStreamReader(url.openStream()));
            StringBuffer strBuff = new StringBuffer("");
            String line;
            while ((line = buffer.readLine()) != null)
                strBuff.append(line);
            buffer.close();
            result = strBuff.toString();
        } catch (Exception ex) {
            result = "error open url:" + urlString;
            if (buffer != null) try { buffer.close(); } catch (Exception closeEx) { }
        }
        return result;
    }
}
