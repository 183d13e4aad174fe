/*
 * Wraps a MediaPlayer in a SurfaceView and exposes it through PlayerControl and a
 * MediaControllerView. currentState is what the player has reached and targetState is what callers
 * asked for, so start and seekTo calls made before preparation are stored and replayed when the
 * surface or player is ready. The surface callbacks own the player's lifetime: surfaceCreated
 * opens the video and surfaceDestroyed releases it. Player events pass through internal listeners
 * that update the state and then forward to the listeners the owner set.
 */
package com.example.loseweight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class WukongVideoView extends SurfaceView implements PlayerControl {
	String logTag = "DpadVideoView";
	private Uri videoUri;
	private Map headers;
	int videoWidth,videoHeight,surfaceWidth,surfaceHeight;
	// 状态: -1 出错, 0 空闲, 1 准备中, 3 播放中, 4 已暂停
	int currentState = 0;
	/**
	 * Requested state: 3 after start, 4 after pause, 0 after a resetting release; callbacks start
	 * the player only when it is 3. currentState also takes 2 once prepared and 5 on completion.
	 */
	int targetState = 0;
	SurfaceHolder surfaceHolder = null;
	MediaPlayer mediaPlayer = null;
	private Context context;
	/**
	 * Duration in ms cached after the first positive read; -1 means unknown, and opening a video
	 * resets it.
	 */
	private int cachedDuration;
	int bufferPercent;
	/**
	 * Seek in ms waiting for the player to become playable; 0 means none.
	 */
	int seekWhenReady;
	boolean seekBackAllowed;
	boolean seekForwardAllowed;
	boolean seekAllowed;
	MediaControllerView mediaController;
	MediaPlayer.OnCompletionListener completionListener;
	MediaPlayer.OnPreparedListener preparedListener;
	MediaPlayer.OnSeekCompleteListener seekCompleteListener;
	MediaPlayer.OnErrorListener errorListener;
	MediaPlayer.OnInfoListener infoListener;
	/**
	 * Sizes the surface buffer to the video once both dimensions are nonzero; the stored sizes
	 * also drive onMeasure.
	 */
	MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			videoWidth = mp.getVideoWidth();
			videoHeight = mp.getVideoHeight();
			if (videoWidth != 0 && videoHeight != 0)getHolder().setFixedSize(videoWidth, videoHeight);
		}
	};
	/**
	 * Marks the player prepared, enables seeking, replays a stored seek and starts only if start
	 * was already requested, then forwards the event and shows the controller.
	 */
	MediaPlayer.OnPreparedListener internalPreparedListener = new MediaPlayer.OnPreparedListener() {
		public void onPrepared(MediaPlayer mp) {
			currentState = 2;
			seekBackAllowed = true;
			seekForwardAllowed = true;
			seekAllowed = true;
			videoWidth = mp.getVideoWidth();
			videoHeight = mp.getVideoHeight();
			int seekToPosition = seekWhenReady;
			if (seekToPosition != 0)seekTo(seekToPosition);
			if (videoWidth != 0 && videoHeight != 0) {
				getHolder().setFixedSize(videoWidth, videoHeight);
				if (targetState == 3)start();
			} else {
				if (targetState == 3)start();
			}
			if (preparedListener != null)preparedListener.onPrepared(mediaPlayer);
			if (mediaController != null)mediaController.showDefault();
		}
	};

	/**
	 * Sets both states to 5, so the player stays playable but callbacks no longer auto-start it.
	 */
	private MediaPlayer.OnCompletionListener internalCompletionListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			currentState = 5;
			targetState = 5;
			if (mediaController != null)mediaController.hide();
			if (completionListener != null)completionListener.onCompletion(mediaPlayer);
		}
	};
	/**
	 * Sets both states to error and forwards the error. Returning true tells MediaPlayer the error
	 * was handled, so the framework does not go on to call the completion listener.
	 */
	private MediaPlayer.OnErrorListener internalErrorListener = new MediaPlayer.OnErrorListener() {
		public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
			currentState = -1;
			targetState = -1;
			if (mediaController != null)mediaController.hide();
			if (errorListener != null) {
				if (errorListener.onError(mediaPlayer, framework_err, impl_err))return true;
			} 
			Log.e(logTag, "onError() called , forwardErr You may try AVMediaPlayer ？");
			return true;
		}
	};
	/**
	 * Forwards every info event and always reports it handled.
	 */
	private MediaPlayer.OnInfoListener internalInfoListener = new MediaPlayer.OnInfoListener() {
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			if (infoListener != null)infoListener.onInfo(mediaPlayer, what, extra);
			return true;
		}
	};
	private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			bufferPercent = percent;
		}
	};
	private MediaPlayer.OnSeekCompleteListener internalSeekListener = new MediaPlayer.OnSeekCompleteListener() {
		public void onSeekComplete(MediaPlayer mp) {
			if (seekCompleteListener != null)seekCompleteListener.onSeekComplete(mediaPlayer);
		}
	};
	SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
		// If playing was requested and a player exists, replays a stored seek and starts.
		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
			WukongVideoView.this.surfaceHolder = holder;
			surfaceWidth = w;
			surfaceHeight = h;
			boolean valid = (WukongVideoView.this.targetState == 3);
			if (WukongVideoView.this.mediaPlayer != null && valid) {
				int seekPosition = seekWhenReady;
				if (seekPosition != 0)seekTo(seekPosition);
				start();
			}
		}

		// Opens when there is no player yet or nothing has been requested; openVideo still returns
		// early without a URI.
		public void surfaceCreated(SurfaceHolder holder) {
			WukongVideoView.this.surfaceHolder = holder;
			if (WukongVideoView.this.mediaPlayer == null || WukongVideoView.this.targetState == 0) openVideo();
		}

		// Releases the player along with the surface and resets targetState, so the next
		// surfaceCreated opens the video again.
		public void surfaceDestroyed(SurfaceHolder holder) {
			WukongVideoView.this.surfaceHolder = null;
			if (mediaController != null) mediaController.hide();
			releasePlayer(true);
		}
	};

	/**
	 * Passing false keeps targetState, so openVideo can replace a player without forgetting an
	 * earlier start request.
	 */
	private void releasePlayer(boolean reseturl) {
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			released = true;
			currentState = 0;
			if (reseturl) targetState = 0;
		}
	}

	/**
	 * Registering the surface callback is required, because surfaceCreated is what first opens the
	 * video.
	 */
	private void initVideoView() {
		videoWidth = 0;
		videoHeight = 0;
		released = false;
		getHolder().addCallback(surfaceCallback);
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		currentState = 0;
		targetState = 0;
	}

	public WukongVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initVideoView();
	}

	public WukongVideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
		initVideoView();
	}

	public WukongVideoView(Context context) {
		super(context);
		this.context = context;
		initVideoView();
	}

	/**
	 * Waits for both a URI and a surface, so a URI set early is opened later from surfaceCreated.
	 * It replaces any old player while keeping targetState, wires the listeners and begins an
	 * asynchronous prepare in state 1. Failures set both states to error and call
	 * internalErrorListener with extra 1 for I/O, 2 for a bad argument and 3 for anything else.
	 */
	final void openVideo() {
		if ((videoUri == null) || (surfaceHolder == null)) return;
		// 通知音乐播放器暂停
		Intent intent = new Intent("com.android.music.musicservicecommand");
		intent.putExtra("command", "pause");
		context.sendBroadcast(intent);
		releasePlayer(false);
		try {
			mediaPlayer = new MediaPlayer();
			released = false;
			mediaPlayer.setOnPreparedListener(new PreparedListener(this));
			mediaPlayer.setOnVideoSizeChangedListener(new VideoSizeListener(this));
			cachedDuration = -1;
			mediaPlayer.setOnCompletionListener(new CompletionListener(this));
			mediaPlayer.setOnErrorListener(new PlaybackErrorListener(this));
			mediaPlayer.setOnInfoListener(internalInfoListener);
			mediaPlayer.setOnSeekCompleteListener(internalSeekListener);
			mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
			bufferPercent = 0;
			headers = new HashMap();
			headers.put("Connection", "keep-alive");
			mediaPlayer.setDataSource(this.context, this.videoUri);
			mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setScreenOnWhilePlaying(true);
			mediaPlayer.prepareAsync();
			currentState = 1;
			attachController();
		} catch (IOException ex) {
			Log.w(logTag, "Unable to open content: " + videoUri, ex);
			currentState = -1;
			targetState = -1;
			internalErrorListener.onError(mediaPlayer,
					MediaPlayer.MEDIA_ERROR_UNKNOWN, 1);
			return;
		} catch (IllegalArgumentException ex) {
			Log.w(logTag, "Unable to open content: " + videoUri, ex);
			currentState = -1;
			targetState = -1;
			internalErrorListener.onError(mediaPlayer,
					MediaPlayer.MEDIA_ERROR_UNKNOWN, 2);
			return;
		} catch(Exception ex) {
			currentState = -1;
			targetState = -1;
			internalErrorListener.onError(mediaPlayer,
					MediaPlayer.MEDIA_ERROR_UNKNOWN, 3);
			return;
		}
	}

	/**
	 * Runs only when both player and controller exist; openVideo and setMediaController each call
	 * it, so whichever comes last connects them. The controller is enabled only if the player is
	 * already playable, which it is not right after openVideo.
	 */
	private void attachController() {
		if ((mediaPlayer == null) || (mediaController == null)) return;
		mediaController.setMediaPlayer(this);
		View anchorView = (getParent() instanceof View) ? (View) getParent()
				: this;
		mediaController.setAnchorView(anchorView);
		mediaController.setEnabled(isInPlaybackState());
	}

	private void toggleController() {
		if (mediaController.isShowing())mediaController.hide();
		else mediaController.showDefault();
	}

	@Override
	public final void start() {
		if (isInPlaybackState()) {
			mediaPlayer.start();
			currentState = 3;
		}
		targetState = 3;
	}

	@Override
	public final void seekTo(int msec) {
		// Not yet playable: the position waits in seekWhenReady; a direct seek clears any stored
		// one.
		if (isInPlaybackState()) {
			mediaPlayer.seekTo(msec);
			seekWhenReady = 0;
		} else {
			seekWhenReady = msec;
		}
	}
	/**
	 * True from a release or stop until a new player is created.
	 */
	boolean released;
	@Override
	public final void pause() {
		// Only a pause that stops a playing player sets state 4 and emits info code 2073;
		// targetState becomes 4 either way, cancelling a pending start.
		if (isInPlaybackState() && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			currentState = 4;
			// 2073: 通知外部播放已暂停
			if (infoListener != null)infoListener.onInfo(mediaPlayer, 2073, 0);
		}
		targetState = 4;
	}
	
	@Override
	public final boolean isPlaying() {
		return (isInPlaybackState() && mediaPlayer.isPlaying());
	}
	
	@Override
	public final boolean isReleased() {
		return released;
	}

	public final void stopPlayback() {
		// Unlike releasePlayer, it stops before releasing and always resets targetState.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			released = true;
			currentState = 0;
			targetState = 0;
		}
	}

	public final void showController() {
		mediaController.showDefault();
	}

	public final void hideController() {
		if (mediaController != null)mediaController.hide();
	}

	@Override
	public int getBufferPercentage() {
		if (mediaPlayer != null) return bufferPercent;
		return 0;
	}

	@Override
	public int getCurrentPosition() {
		// When not playable, returns the pending seek, or 0 if none.
		if (isInPlaybackState()) {
			return mediaPlayer.getCurrentPosition();
		}
		return seekWhenReady;
	}

	@Override
	public int getDuration() {
		// A non-positive answer is stored but re-read next time, since only positive values count
		// as cached.
		if (isInPlaybackState()) {
			if (cachedDuration > 0) return cachedDuration;
			cachedDuration = mediaPlayer.getDuration();
			return cachedDuration;
		}
		cachedDuration = -1;
		return cachedDuration;
	}

	/**
	 * True only for states 2 to 5 with a live player.
	 */
	public final boolean isInPlaybackState() {
		return (mediaPlayer != null && currentState != -1
				&& currentState != 0 && currentState != 1);
	}

	@Override
	public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
		event.setClassName(WukongVideoView.class.getName());
	}

	@SuppressLint("NewApi")
	@Override
	public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
		super.onInitializeAccessibilityNodeInfo(info);
		info.setClassName(WukongVideoView.class.getName());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back, mute, menu and call keys are never handled here, and neither is any key while not
		// playable or without a controller.
		boolean isKeyCodeSupported = (keyCode != KeyEvent.KEYCODE_BACK
				&& keyCode != KeyEvent.KEYCODE_VOLUME_MUTE && keyCode != KeyEvent.KEYCODE_MENU
				&& keyCode != KeyEvent.KEYCODE_CALL && keyCode != KeyEvent.KEYCODE_ENDCALL);
		if (!isInPlaybackState() || !isKeyCodeSupported
				|| mediaController == null ) {
			return super.onKeyDown(keyCode, event);
		}
		if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
				|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
			if (mediaPlayer.isPlaying()) {pause();mediaController.showDefault();}
			else {start();mediaController.hide();}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
			if (!mediaPlayer.isPlaying()) {start();mediaController.hide();}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
				|| keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
			if (mediaPlayer.isPlaying()) {pause();mediaController.showDefault();}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			if (mediaPlayer.isPlaying()) {
				AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				if (keyCode == KeyEvent.KEYCODE_DPAD_UP)audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
				else audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			}
		} else toggleController();
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shrinks one side to keep the video's aspect ratio. For example, a 1280x720 video offered
		// 1000x1000 has 1280*1000 > 1000*720, so height becomes 1000*720/1280 = 562.
		int width = getDefaultSize(videoWidth, widthMeasureSpec);
		int height = getDefaultSize(videoHeight, heightMeasureSpec);
		if (videoWidth > 0 && videoHeight > 0) {
			if (videoWidth * height > width * videoHeight) {
				height = width * videoHeight / videoWidth;
			} else if (videoWidth * height < width * videoHeight) {
				width = height * videoWidth / videoHeight;
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A tap toggles the controller only while playable; returning false leaves the event
		// unconsumed.
		if (isInPlaybackState() && mediaController != null) {
			toggleController();
		}
		return false;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent ev) {
		if (isInPlaybackState() && mediaController != null) {
			toggleController();
		}
		return false;
	}

	public void setMediaController(MediaControllerView controller) {
		// Hides the old controller so it does not stay on screen after replacement.
		if (mediaController != null) mediaController.hide();
		this.mediaController = controller;
		attachController();
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		this.completionListener = l;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		this.errorListener = l;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		this.infoListener = l;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		this.preparedListener = l;
	}

	public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) {
		this.seekCompleteListener = l;
	}

	public void setVideoPath(String path) {
		setVideoURI(Uri.parse(path));
	}

	public void setVideoURI(Uri uri) {
		this.videoUri = uri;
		this.headers = null;
		// Clearing the pending seek here means callers must call seekTo after setting the URI, as
		// PlayerActivity does.
		this.seekWhenReady = 0;
		openVideo();
		requestLayout();
		invalidate();
	}
}
