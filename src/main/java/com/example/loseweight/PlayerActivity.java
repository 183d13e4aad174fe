/*
 * Runs a full-screen stream player on top of WukongVideoView. onCreate reads the stream extras
 * from the launching Intent and restores a saved position when the mark extra is false. It then
 * picks a source: a supplied path, a URL built by VideoUrlUtil, or, on one device model, a URL
 * resolved in the background by UrlResolveTask, which calls back into playUrl. Buffering start and
 * end events arriving through onInfo drive the spinner, a timeout message and buffer timing.
 * onPause writes the position and accumulated watch time to shared preferences and reports buffer
 * statistics through a_2.
 */
package com.example.loseweight;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.a.a_2;

import java.util.Formatter;
import java.util.Locale;

public class PlayerActivity extends Activity implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnInfoListener, MediaPlayer.OnSeekCompleteListener {
	/**
	 * Message code first posted one second after onCreate for PlayerMessageHandler; onDestroy
	 * removes any pending copy.
	 */
	static final int UPDATE_PROGRESS = 2081;
	/**
	 * Posted six seconds after each buffering start and withdrawn when buffering ends, so it is
	 * only delivered if a stall outlasts six seconds.
	 */
	static final int BUFFER_TIME_OUT = 2082;
	public WukongVideoView videoView;
	private TextView bufferingText;
	private View bufferingView;
	private ImageView bufferingSpinner;
	/**
	 * Wall-clock start of the current watch period; set in onCreate, reset in every onResume and
	 * read by onPause.
	 */
	private long startTime = 0;
	private SharedPreferences playbackPrefs;
	private SharedPreferences.Editor playbackPrefsEditor;
	String streamUri;
	String streamType;
	String streamTitle;
	private String streamNum;
	private String streamPath;
	private boolean streamMark;
	private Toast quitToast;
	private UrlResolveTask urlResolveTask;
	private long lastBackPressTime = 0L;
	/**
	 * Position in ms that playUrl and playDirect seek to before starting; loaded from the saved
	 * time only when the mark extra is false, otherwise 0.
	 */
	int resumePosition;
	/**
	 * Mirrors the overlay's visibility so setBufferingVisible touches the views only when the
	 * state actually changes.
	 */
	private boolean bufferingShown;
	int seekAttempts;
	Handler handler;
	private int bufferCount = 0;
	private long bufferStartTime = 0;
	/**
	 * Sum of buffering intervals since the last resume, each counted as at least 1000 ms; onPause
	 * divides it by the watch time.
	 */
	private long totalBufferTime = 0;
	boolean autoPlay = true;
	boolean hasPlayed;
	TextView timeNowView;
	TextView timeEndView;
	/**
	 * Static, so it is shared across instances and reachable without an activity reference; its
	 * range is set to 0..1000 in onCreate.
	 */
	public static ProgressBar progressBar;
	/**
	 * Backing buffer of timeFormatter; formatTime clears it before each call because Formatter
	 * appends to it.
	 */
	StringBuilder timeBuilder;
	Formatter timeFormatter;
	MediaHelper playerHelper;
	PlayerEventReceiver screenReceiver;

	// 将毫秒格式化为 时:分:秒 或 分:秒
	String formatTime(long timeMs) {
		// Integer division drops leftover milliseconds. For example, 3725400 ms gives 3725 s,
		// which is 1 h 2 min 5 s and returns "1:02:05"; 65000 ms has no hours and gives "01:05".
		long totalSeconds = timeMs / 1000;
		long seconds = totalSeconds % 60;
		long minutes = (totalSeconds / 60) % 60;
		long hours = totalSeconds / 3600;
		timeBuilder.setLength(0);
		if (hours > 0) {
			return timeFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
		}
		return timeFormatter.format("%02d:%02d", minutes, seconds).toString();
	}
	
	/**
	 * Showing starts the spinner's frame animation, which requires the ImageView's background to
	 * be an AnimationDrawable, or the cast fails.
	 */
	private void setBufferingVisible(boolean set) {
		if (set != bufferingShown) {
			if (set) {
				bufferingView.setVisibility(View.VISIBLE);
				((AnimationDrawable)bufferingSpinner.getBackground()).start();
			} else {
				bufferingSpinner.clearAnimation();
				bufferingView.setVisibility(View.GONE);
			}
			bufferingShown = set;
		}
	}

	/**
	 * Closes an open buffering interval: it reports the length as a bucket label, adds it to
	 * totalBufferTime and clears bufferStartTime, so a second call without a new start does
	 * nothing. For example, a 3500 ms stall is reported as "2-5" and adds 3500; a 400 ms stall is
	 * reported as "0-2" but adds 1000.
	 */
	private void reportBufferTime() {
		if (bufferStartTime != 0) {
			long duration = System.currentTimeMillis() - bufferStartTime;
			if (duration > 0 && duration <= 2000) {
				a_2.a(this,"buffer_time", "0-2");
			} else if (duration > 2000 && duration <= 5000) {
				a_2.a(this, "buffer_time", "2-5");
			} else if (duration > 5000 && duration <= 10000) {
				a_2.a(this, "buffer_time", "5-10");
			} else if (duration > 10000 && duration <= 15000) {
				a_2.a(this, "buffer_time", "10-15");
			} else {
				a_2.a(this, "buffer_time", "15~");
			}
			totalBufferTime += (duration < 1000 ? 1000 : duration);
			bufferStartTime = 0;
		}
	}

	public final void showQuitDialog() {
		(new ExitDialog(this)).show();
	}

	/**
	 * Attaches a fresh controller titled with the stream title and registers this activity for
	 * completion and info events. setVideoPath resets any pending seek, so seekTo must follow it.
	 * With the player still preparing, seekTo and start only record resumePosition and the wanted
	 * playing state in the view.
	 */
	public final void playUrl(String url) {
		videoView.setVideoPath(url);
		MediaControllerView controller = new MediaControllerView(this);
		videoView.setMediaController(controller);
		controller.setTitle(streamTitle);
		videoView.setOnCompletionListener(this);
		videoView.setOnInfoListener(this);
		videoView.requestFocus();
		videoView.seekTo(resumePosition);
		videoView.start();
	}

	/**
	 * Reloads a URL but keeps whatever controller and listeners are already attached, then resumes
	 * from resumePosition.
	 */
	public final void playDirect(String url) {
		videoView.setVideoPath(url);
		videoView.requestFocus();
		videoView.seekTo(resumePosition);
		videoView.start();
	}

	@Override
	public void onBackPressed() {
		// Two back presses within 2.5 s close the screen; the first only records the time and
		// shows the toast. For example, presses at 0 and 1800 ms finish, while presses at 0 and
		// 3000 ms show the toast again.
		long now = System.currentTimeMillis();
		if (now - lastBackPressTime > 2500L) {
			lastBackPressTime = now;
			quitToast.show();
		} else {
			finish();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Stops and releases the player and drops every pending Handler message, both progress and
		// timeout, before closing.
		if (videoView != null) {
			videoView.stopPlayback();
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		finish();
	}

	@SuppressLint({ "ShowToast", "NewApi" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player_videoview);
		// 注册screenReceiver，监听指定事件
		screenReceiver = new PlayerEventReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(screenReceiver, filter);
		// 走视频初始化
		timeNowView = (TextView) findViewById(R.id.mediaalways_timenow);
		timeEndView = (TextView) findViewById(R.id.mediaalways_timeend);
		progressBar = (ProgressBar) findViewById(R.id.mediaalways_progress);
		// Progress is set on a 0..1000 scale rather than in milliseconds.
		progressBar.setMax(1000);
		timeBuilder = new StringBuilder();
		timeFormatter = new Formatter(this.timeBuilder, Locale.getDefault());
		videoView = (WukongVideoView) findViewById(R.id.surface_view);
		bufferingView = findViewById(R.id.buffering);
		bufferingSpinner = (ImageView) findViewById(R.id.buffering_spin);
		Intent intent = getIntent();
		// stream_uri and stream_type are required and a missing one requests finish(); title and
		// number fall back to empty strings.
		streamUri = intent.getStringExtra("com.wukongtv.player.stream_uri");
		if (streamUri == null) {
			finish();
		}
		streamPath = intent.getStringExtra("");
		streamType = intent.getStringExtra("com.wukongtv.player.stream_type");
		if (streamType == null) {
			finish();
		}
		streamTitle = intent.getStringExtra("com.wukongtv.player.stream_title");
		if (streamTitle == null) {
			streamTitle = "";
		}
		streamNum = intent.getStringExtra("com.wukongtv.player.stream_num");
		if (streamNum == null) {
			streamNum = "";
		}
		// Defaults to true, so only an explicit false restores the position saved by onPause.
		streamMark = intent.getBooleanExtra("com.wukongtv.player.stream_mark", true);
		quitToast = Toast.makeText(this, R.string.player_quit_toast,
				Toast.LENGTH_SHORT);
		quitToast.setGravity(Gravity.CENTER, 0, 0);
		playbackPrefs = getSharedPreferences("PlaySharedPreferences", MODE_PRIVATE);
		if (!streamMark) {
			resumePosition = playbackPrefs.getInt("time", 0);
		}
		// On every model except "M310", playback starts at once: a supplied path wins, otherwise
		// uri and type are combined into an m3u8 URL, and with neither an error event goes to a_2
		// and the screen closes. On that model the URL is resolved off the main thread by
		// UrlResolveTask.
		if (!(Build.MODEL).equals("M310")) {
			if (streamPath != null) {
				playUrl(streamPath);
			} else if (!TextUtils.isEmpty(streamUri)
					&& !TextUtils.isEmpty(streamType)) {
				String url = VideoUrlUtil.buildM3u8Url(streamUri, streamType);
				playUrl(url);
			} else {
				a_2.a(this, "error_null");
				finish();
			}
		} else {
			urlResolveTask = new UrlResolveTask(this);
			urlResolveTask.execute(streamUri);
		}
		videoView.setOnErrorListener(new PlayerErrorListener(this));
		// 其他一些初始化
		bufferingText = (TextView) findViewById(R.id.buffering_text);
		// The overlay starts visible and is hidden when onInfo sees a buffering-end event.
		setBufferingVisible(true);
		startTime = System.currentTimeMillis();
		// 开启定时器
		handler = new Handler(new PlayerMessageHandler(this));
		handler.sendEmptyMessageDelayed(UPDATE_PROGRESS, 1000);
		seekAttempts = 0;
	}

	@Override
	protected void onDestroy() {
		// 解除注册
		if (screenReceiver != null) {
			// Pairs with registerReceiver in onCreate; without it the activity leaks the receiver.
			unregisterReceiver(screenReceiver);
		}
		// 销毁定时器
		handler.removeMessages(UPDATE_PROGRESS);
		handler.removeMessages(BUFFER_TIME_OUT);
		super.onDestroy();
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// Framework buffering codes and 1005/1006 are treated alike. Each start counts a stall,
		// stamps its start, shows the spinner and arms the six-second timeout. Each end closes the
		// interval, cancels the timeout, hides the spinner and sets the buffering text back.
		// Returning false leaves the event unconsumed.
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
		case 1005:
			bufferCount++;
			bufferStartTime = System.currentTimeMillis();
			setBufferingVisible(true);
			handler.sendEmptyMessageDelayed(BUFFER_TIME_OUT, 6000);
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
		case 1006:
			reportBufferTime();
			handler.removeMessages(BUFFER_TIME_OUT);
			setBufferingVisible(false);
			bufferingText.setText(R.string.player_buffering_text);
			break;
		case 2073: // WukongVideoView 暂停时发出
			// The view emits this code only when pause() stops a playing player, so pausing while
			// already paused opens no dialog.
			new PauseDialog(this).show();
			a_2.a(this, "pause_dialog");
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Gives focus back to the video view so later key presses reach its onKeyDown, which
		// treats center as play/pause.
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			videoView.requestFocus();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		// Seconds since the last resume. Example: 95000 ms elapsed gives 95.
		long watchedTime = (System.currentTimeMillis() - this.startTime) / 1000;
		// Seconds accumulate across sessions under total_watch_time.
		long totalWatchTime = playbackPrefs.getLong("total_watch_time", 0) + watchedTime;
		playbackPrefsEditor = playbackPrefs.edit();
		// When the player is not ready, this is the pending seek position rather than a live one.
		int playbackTime = videoView.getCurrentPosition();
		playbackPrefsEditor.putString("url", this.streamUri);
		playbackPrefsEditor.putString("type", this.streamType);
		playbackPrefsEditor.putString("num", this.streamNum);
		playbackPrefsEditor.putInt("time", playbackTime);
		playbackPrefsEditor.putLong("total_watch_time", totalWatchTime);
		playbackPrefsEditor.putString("name", this.streamTitle);
		playbackPrefsEditor.putString("", this.streamPath);
		// apply() writes asynchronously, so onPause does not wait on storage.
		playbackPrefsEditor.apply();
		// Closes any stall still in progress so it counts toward totalBufferTime before the
		// percentages below.
		reportBufferTime();
		if (bufferCount != 0) {
			a_2.a(this, "buffer_frequency", String.valueOf(bufferCount));
		}
		if (!hasPlayed && watchedTime < 1000) {
			a_2.a(this, "notplayed", String.valueOf(watchedTime));
		} else {
			// Percentage of the watch period spent buffering: 3000 ms in 60000 ms gives 5. The 30
			// and 60 labels are added only for periods under 30 s or under 60 s, so this example
			// reports only the total.
			long watchTime = System.currentTimeMillis() - startTime;
			long percent = 0;
			if (watchTime != 0) {
				percent = (totalBufferTime * 100) / watchTime;
				a_2.a(this, "total_buffer_percent", String.valueOf(percent));
			}
			if (watchTime < 30000) {
				a_2.a(this, "buffer_percent_30", String.valueOf(percent));
			} else if (watchTime < 60000) {
				a_2.a(this, "buffer_percent_60", String.valueOf(percent));
			}
		}
		a_2.a(this);
		super.onPause();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstState){
		super.onRestoreInstanceState(savedInstState);
		// Zero is treated as nothing saved; if the view is not yet playable, the seek is stored
		// and replayed later.
		if(savedInstState != null) {
			int savedPosition = savedInstState.getInt("com.wukongtv.player.playing_progress",0);
			if((savedPosition != 0) && (videoView != null))videoView.seekTo(savedPosition);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		a_2.b(this);
		// The buffering count, its time and the watch time start again on every resume.
		bufferCount = 0;
		totalBufferTime = 0;
		startTime = System.currentTimeMillis();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState){
	    // The position is saved only once the player is prepared; otherwise nothing is written and
	    // restore skips the seek.
	    if(videoView != null && videoView.isInPlaybackState())outState.putInt("com.wukongtv.player.playing_progress",videoView.getCurrentPosition());
        super.onSaveInstanceState(outState);
    }
    
	@Override
    public void onSeekComplete(MediaPlayer mp) {
    }
	
	@Override
	protected void onUserLeaveHint() {
		// Navigating away, for example with Home, closes the player instead of leaving it in the
		// background; the isFinishing check avoids a second finish.
		if(!isFinishing())finish();
		super.onUserLeaveHint();
	}

}
