/*
 * Plays an m3u8 stream in a standard VideoView. onCreate builds the address from the url and type
 * extras plus the current time, resumes from the position saved under "test" when asked, and
 * starts. onPause writes id, type, number and position back there. The static helpers download a
 * JSON response and pull the first 3gphd url out of it.
 */
package com.example.loseweight;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.widget.MediaController;
import android.widget.VideoView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoPlay extends Activity {

	VideoView videoView;
	
	int resumeTime;
	String videoId;
	String streamType;
	String streamNum;
	String resumeMode;
	String format;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoview);
		// Relaxes the main-thread policy above API level 9 so blocking network calls made there
		// are not rejected.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		Bundle extras = getIntent().getExtras();
		videoId = extras.getString("url");
		streamType = extras.getString("type");
		streamNum = extras.getString("num");
		resumeMode = extras.getString("mark");
		// The ts segment keeps the first ten digits of the millisecond clock, which for a
		// thirteen-digit value is the time in whole seconds.
		Uri videoUrl = Uri
				.parse("http://v.you.com/player/getRealM3U8/vid/"
						+ videoId
						+ "/type/"
						+ streamType
						+ "/ts/"
						+ String.valueOf(new Date().getTime()).substring(0, 10)
						+ "/useKeyframe/0/video.m3u8");
		videoView = (VideoView) findViewById(R.id.video);
		prefs = getSharedPreferences("test",MODE_PRIVATE);
		// Only a mark extra equal to "continue" resumes; resumeTime otherwise stays 0.
		if (resumeMode.equals("continue")) {
			resumeTime = prefs.getInt("time", 0);
		}
		format = "m3u8";
		playVideo(videoUrl);
		videoView.setOnErrorListener(new VideoPlayErrorListener(this));
	}

	/**
	 * Any failure returns an empty string. This covers a download error, whose message text is not
	 * JSON, and a response missing results or 3gphd.
	 */
	public static String fetchVideoUrl(String id) {
		String nurl = String
				.format("http://api.3g.youku.com/layout/phone2_1/play?point=1&id=%s&pid=YOUR_PARTNER_ID&format=4&language=guoyu&audiolang=1&guid=YOUR_GUID&ver=2.3.1&network=WIFI",
						id);
		String result = fetchContent(nurl);
		try {
			JSONObject jsonObj = new JSONObject(result);
			JSONObject sub = jsonObj.getJSONObject("results");
			JSONArray quality = sub.getJSONArray("3gphd");
			nurl = quality.getJSONObject(0).getString("url");
		} catch (Exception e) {
			nurl = "";
		}
		return nurl;
	}

	/**
	 * Joins lines without separators. On any exception the reader is closed and the result is
	 * "error open url:" followed by the address, so callers must treat non-JSON text as failure.
	 */
	private static String fetchContent(String urlString) {
		String response = "";
		BufferedReader reader = null;
		try {
			URL url = new URL(urlString);
			reader = new BufferedReader(new InputStreamReader(
					url.openStream()));
			StringBuffer buffer = new StringBuffer("");
			String line;
			while ((line = reader.readLine()) != null) {
				buffer.append(line);
			}
			response = buffer.toString();
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
			response = "error open url:" + urlString;
			if (reader != null) try { reader.close(); } catch (Exception closeEx) { }
		}
		return response;
	}
	
	/**
	 * seekTo comes before start so playback begins at resumeTime.
	 */
	public final void playVideo(Uri uri) {
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoURI(uri);
		videoView.requestFocus();
		videoView.seekTo(resumeTime);
		videoView.start();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// commit() writes synchronously, after super.onPause has already run.
		prefsEditor = prefs.edit();
		int time = videoView.getCurrentPosition();
		prefsEditor.putString("url", videoId);
		prefsEditor.putString("type", streamType);
		prefsEditor.putString("num", streamNum);
		prefsEditor.putInt("time", time);
		prefsEditor.commit();
	}
}
