/*
 * Playback controls shown in a separate floating window placed just below an anchor view. The
 * constructor creates a bare Window by reflection and makes this view its content. show adds the
 * window's decor view to the WindowManager, hide removes it, and showing records which of the two
 * happened last. A ControllerHandler runs two messages: 1 hides the controls after a timeout and 2
 * refreshes the bar about once a second. The seek bar, the pause button and D-pad keys drive the
 * player through PlayerControl. setMediaPlayer and setAnchorView must come before show, since show
 * adds nothing without an anchor and the handler's messages read the player.
 */
package com.example.loseweight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.Formatter;
import java.util.Locale;

public class MediaControllerView extends FrameLayout {

  private Context context;
  private View controllerView;
  /**
   * True only between a successful show and the next hide; set after addView and cleared in hide.
   */
  boolean showing;
  /**
   * Read directly by the handler and the listeners; only updateProgress checks it for null.
   */
  PlayerControl mediaPlayer;
  private Window window;
  /**
   * Window placement; width and y are recomputed from the anchor each time the window is added.
   */
  WindowManager.LayoutParams layoutParams;
  WindowManager windowManager;
  private View anchorView;
  private ProgressBar progressBar;
  private TextView totalTimeView;
  TextView currentTimeView;
  /**
   * True between onStartTrackingTouch and onStopTrackingTouch. While it is true, updateProgress
   * leaves the bar alone and the refresh loop stops.
   */
  boolean dragging;
  /**
   * formatter writes into this builder, so formatTime clears it before each use. Both are created
   * in bindControls and are null before that.
   */
  StringBuilder timeBuilder;
  Formatter formatter;
  View decorView;
  /**
   * Copied into the name view only when the controls are bound, so setTitle must come before
   * setAnchorView for the title to appear.
   */
  private String title = "";

  private View.OnTouchListener touchListener = new ControllerTouchListener(this);

  public MediaControllerView(Context context) {
    super(context);

    this.context = context;

    layoutParams = new WindowManager.LayoutParams();
    layoutParams.gravity = Gravity.TOP;
    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
    layoutParams.x = 0;
    layoutParams.format = PixelFormat.TRANSLUCENT;
    layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
    // NOT_TOUCH_MODAL lets touches outside the panel reach the windows behind it, and SPLIT_TOUCH
    // lets a multitouch gesture be split across windows.
    layoutParams.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
    layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_SPLIT_TOUCH;
    layoutParams.token = null;
    layoutParams.windowAnimations = 0;

    windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);

    // The window has to exist before the calls below configure it and take its decor view.
    createWindow();
    window.setWindowManager(windowManager, null, null);
    window.requestFeature(Window.FEATURE_NO_TITLE);
    window.requestFeature(Window.FEATURE_ACTION_BAR);
    decorView = window.getDecorView();
    // Touches that reach the decor view itself hide the controls through ControllerTouchListener.
    decorView.setOnTouchListener(touchListener);
    window.setContentView(this);
    window.setBackgroundDrawableResource(android.R.color.transparent);
    // Volume keys pressed while this window has focus adjust the music stream.
    window.setVolumeControlStream(AudioManager.STREAM_MUSIC);

    // Focus lets this view receive the keys that dispatchKeyEvent handles.
    setFocusable(true);
    setFocusableInTouchMode(true);
    setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
    requestFocus();
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setMediaPlayer(PlayerControl player) {
    mediaPlayer = player;
  }

  /**
   * Moves the layout listener to the new anchor, then inflates and binds a fresh set of controls.
   * This resets the bar, the times and the title.
   */
  public void setAnchorView(View view) {
    if (anchorView != null)
      anchorView.removeOnLayoutChangeListener(layoutListener);
    anchorView = view;
    if (anchorView != null)
      anchorView.addOnLayoutChangeListener(layoutListener);

    FrameLayout.LayoutParams layout =
        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
    // Drops controls from any earlier call before the new ones are added.
    removeAllViews();
    LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    controllerView = inflate.inflate(R.layout.media_controller, null);
    bindControls(controllerView);
    addView(controllerView, layout);
  }

  @SuppressLint("NewApi")
  private View.OnLayoutChangeListener layoutListener = new AnchorLayoutChangeListener(this);

  /**
   * showTime is in milliseconds. 0 queues no new timeout, but it also does not cancel a hide that
   * is already queued.
   */
  public void show(int showTime) {
    if (!showing && anchorView != null) {
      // Progress and the window position are refreshed before the window is added, so it first
      // appears with current values.
      updateProgress();
      updateWindowPosition();
      windowManager.addView(decorView, layoutParams);
      showing = true;
    }
    // Restarts the refresh loop; the handler ends it again if the controls are not showing, the
    // user is dragging or playback is paused.
    handler.sendEmptyMessage(2);
    Message message = handler.obtainMessage(1);
    if (showTime != 0) {
      // Removing the pending hide first makes each call restart the countdown instead of queuing a
      // second hide.
      handler.removeMessages(1);
      handler.sendMessageDelayed(message, showTime);
    }
  }

  public void showDefault() {
    show(3000);
  }

  public boolean isShowing() {
    return showing;
  }

  /**
   * Without an anchor the window was never added, so there is nothing to remove.
   */
  public void hide() {
    if (anchorView == null)
      return;

    if (showing) {
      // Stops the refresh loop. removeView throws IllegalArgumentException when the view is not
      // attached; that is ignored and showing is still cleared.
      try {
        handler.removeMessages(2);
        windowManager.removeView(decorView);
      } catch (IllegalArgumentException e) {
      }
      showing = false;
    }
  }

  public void startIfPaused() {
    if (!mediaPlayer.isPlaying())
      mediaPlayer.start();
  }

  /**
   * Any touch on the controls pauses playback and shows them for three seconds; the event is
   * always consumed.
   */
  public boolean onTouchEvent(MotionEvent motionevent) {
    mediaPlayer.pause();
    show(3000);
    return true;
  }

  public boolean onTrackballEvent(MotionEvent motionevent) {
    show(3000);
    return false;
  }

  /**
   * uniqueDown is true only for the first down event, so holding a key toggles or hides once. D-pad
   * left and right seek on every down, repeats included, and commit on key up.
   */
  public boolean dispatchKeyEvent(KeyEvent keyevent) {
    boolean result = true;
    int keyCode = keyevent.getKeyCode();
    boolean uniqueDown = keyevent.getRepeatCount() == 0 && keyevent.getAction() == KeyEvent.ACTION_DOWN;
    boolean seekHandled = false;
    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
      SeekBar seekbar = (SeekBar) progressBar;
      if (keyevent.getAction() == KeyEvent.ACTION_DOWN) {
        if (!dragging)
          seekListener.onStartTrackingTouch(seekbar);
        int progress = seekbar.getProgress();
        // The guard stops only at zero. A step can go below zero, and the bar clamps it to 0.
        if (progress > 0)
          progress -= getFFcoefficient();
        seekbar.setProgress(progress);
        updateCurrentTime(progress);
      } else
        if (keyevent.getAction() == KeyEvent.ACTION_UP) {
          // Setting 10 makes the next hold start with small steps again. The up event then applies
          // the final bar position and restarts the refresh.
          seekSteps = 10;
          seekListener.onProgressChanged(seekbar, seekbar.getProgress(), true);
          seekListener.onStopTrackingTouch(seekbar);
        }
      seekHandled = true;
    } else
      if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
        SeekBar seekbar = (SeekBar) progressBar;
        if (keyevent.getAction() == KeyEvent.ACTION_DOWN) {
          if (!dragging)
            seekListener.onStartTrackingTouch(seekbar);
          int progress = seekbar.getProgress();
          if (progress < seekbar.getMax())
            progress += getFFcoefficient();
          seekbar.setProgress(progress);
          updateCurrentTime(progress);
        } else
          if (keyevent.getAction() == KeyEvent.ACTION_UP) {
            seekSteps = 10;
            seekListener.onProgressChanged(seekbar, seekbar.getProgress(), true);
            seekListener.onStopTrackingTouch(seekbar);
          }
        seekHandled = true;
      }
    // Other keys: play/pause, headset hook and space toggle; stop and pause only pause; play only
    // starts. Volume and camera keys go to the default dispatch without the timer. Back and menu
    // hide the controls; center and enter toggle. Any other key shows the controls and is passed
    // on.
    if (!seekHandled) {
      if (keyCode != KeyEvent.KEYCODE_HEADSETHOOK && keyCode != KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
          && keyCode != KeyEvent.KEYCODE_SPACE) {
        if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
          if (uniqueDown && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            show(3000);
          }
        } else {
          if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            if (uniqueDown && !mediaPlayer.isPlaying()) {
              mediaPlayer.start();
              show(3000);
            }
          } else {
            // Returned without calling show, so changing the volume does not bring the controls
            // up.
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE || keyCode == KeyEvent.KEYCODE_CAMERA)
              return super.dispatchKeyEvent(keyevent);
            if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
              if (uniqueDown)
                hide();
            } else
              if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                if (uniqueDown) {
                  togglePlayPause();
                  show(3000);
                }
              } else {
                // Only here and for the volume keys is the default result returned; every other
                // key reports handled.
                show(3000);
                result = super.dispatchKeyEvent(keyevent);
              }
          }
        }
      } else
        if (uniqueDown) {
          togglePlayPause();
          show(3000);
        }
    }
    return result;
  }

  // Seek step grows with each repeated key press, capped at 80 presses
  private int getFFcoefficient() {
    seekSteps++;
    if (seekSteps > 80)
      seekSteps = 80;
    // Example: after a reset to 10, the next press makes 11 and returns 121/320+1 = 1. At 40 it
    // returns 6. At the cap of 80 it returns 6400/320+1 = 21 units of the 1000 scale, which is
    // 2.1% of the duration.
    return seekSteps * seekSteps / 320 + 1;
  }

  void togglePlayPause() {
    if (mediaPlayer.isPlaying())
      mediaPlayer.pause();
    else
      mediaPlayer.start();
  }

  private View.OnClickListener clickListener = new ControllerClickListener(this);

  private SeekBar.OnSeekBarChangeListener seekListener = new ControllerSeekListener(this);

  /**
   * Input is in milliseconds. 3725000 gives 3725 s and prints 1:02:05; 125000 prints 02:05.
   * toString copies the shared builder, so earlier results stay valid. bindControls must have run
   * first.
   */
  String formatTime(long position) {
    long seconds = position / 1000;
    long secs = seconds % 60;
    long minutes = seconds / 60 % 60;
    long hours = seconds / 3600;
    timeBuilder.setLength(0);
    if (hours > 0)
      return formatter.format("%d:%02d:%02d", hours, minutes, secs).toString();
    else
      return formatter.format("%02d:%02d", minutes, secs).toString();
  }

  @SuppressLint("WrongViewCast")
private void bindControls(View view) {
    progressBar = (ProgressBar) view.findViewById(R.id.mediacontroller_progress);
    if (progressBar != null) {
      if (progressBar instanceof SeekBar) {
        SeekBar seekbar = (SeekBar) progressBar;
        seekbar.setOnSeekBarChangeListener(seekListener);
        // Key steps of 1 on the 1000 scale. D-pad seeking in dispatchKeyEvent uses its own growing
        // step instead.
        seekbar.setKeyProgressIncrement(1);
      }
      // updateProgress and the seek listener convert between this 0 to 1000 scale and
      // milliseconds.
      progressBar.setMax(1000);
    }
    totalTimeView = (TextView) view.findViewById(R.id.time);
    currentTimeView = (TextView) view.findViewById(R.id.time_current);
    timeBuilder = new StringBuilder();
    formatter = new Formatter(timeBuilder, Locale.getDefault());
    TextView nameView = (TextView) view.findViewById(R.id.name);
    nameView.setText(title);
    view.findViewById(R.id.pause).setOnClickListener(clickListener);
  }

  public void setEnabled(boolean enabled) {
    if (progressBar != null)
      progressBar.setEnabled(enabled);
    super.setEnabled(enabled);
  }

  public void onInitializeAccessibilityEvent(AccessibilityEvent accessibilityevent) {
    accessibilityevent.setClassName(MediaControllerView.class.getName());
  }

  @SuppressLint("NewApi")
@Override
  public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo accessibilitynodeinfo) {
    super.onInitializeAccessibilityNodeInfo(accessibilitynodeinfo);
    accessibilitynodeinfo.setClassName(MediaControllerView.class.getName());
  }

  /**
   * Rebinds only when setAnchorView has already inflated the controls.
   */
  public void onFinishInflate() {
    if (controllerView != null)
      bindControls(controllerView);
  }

  /**
   * Step count for the current D-pad hold; 0 at first and set to 10 on each key up.
   */
  private int seekSteps = 0;

  /**
   * Puts the panel's top at the anchor's bottom on screen, with the anchor's width. An anchor at
   * screen y 200 that is 300 tall gives y 500.
   */
  void updateWindowPosition() {
    int[] anchorPosition = new int[2];
    anchorView.getLocationOnScreen(anchorPosition);
    layoutParams.width = anchorView.getWidth();
    layoutParams.y = anchorPosition[1] + anchorView.getHeight();
  }

  /**
   * Returns the position in milliseconds, or 0 when there is no player, the player is released or
   * the user is dragging. ControllerHandler uses it to time the next refresh.
   */
  final int updateProgress() {
    int position;
    if (mediaPlayer != null && !dragging && !mediaPlayer.isReleased()) {
      position = mediaPlayer.getCurrentPosition();
      int duration = mediaPlayer.getDuration();
      if (progressBar != null) {
        if (duration > 0)
          progressBar.setProgress((int) (1000L * position / duration));
        int bufferPercentage = mediaPlayer.getBufferPercentage();
        // A buffer percentage of 0 to 100 becomes 0 to 1000 to match the bar's scale.
        progressBar.setSecondaryProgress(bufferPercentage * 10);
      }
      if (totalTimeView != null)
        totalTimeView.setText(formatTime(duration));
      if (currentTimeView != null)
        currentTimeView.setText(formatTime(position));
    } else {
      position = 0;
    }
    return position;
  }

  /**
   * Created with the view and bound to the looper of the thread that constructs it.
   */
  public Handler handler = new ControllerHandler(this);

  /**
   * Uses reflection to take the last public method whose name ends with makeNewWindow. From API 23
   * on there is no PolicyManager, and the window is made as a PhoneWindow. On any other failure
   * the trace is printed and window stays null.
   */
  private void createWindow() {
    try {
      Class policyManager = Class.forName("com.android.internal.policy.PolicyManager");
      Method methods[] = policyManager.getMethods();
      Method method = null;
      for (int i = 0; i < methods.length; i++)
        if (methods[i].getName().endsWith("makeNewWindow"))
          method = methods[i];
      // If no method name matches, method stays null and invoke throws; the general catch below
      // prints that.
      window = (Window) method.invoke(null, context);
    } catch (ClassNotFoundException e) {
      try {
        window = (Window) Class.forName("com.android.internal.policy.PhoneWindow")
            .getConstructor(Context.class).newInstance(context);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Shows the time a bar value stands for without seeking: progress 500 of a 60000 ms video shows
   * 00:30.
   */
  private void updateCurrentTime(int progress) {
    if (currentTimeView != null)
      currentTimeView.setText(formatTime((long) progress * mediaPlayer.getDuration() / 1000L));
  }

}
