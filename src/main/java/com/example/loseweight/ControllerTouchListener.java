/*
 * Attached to the controller window's decor view. A touch down that reaches it while the controls
 * are showing hides them. Returning false leaves the event to normal handling.
 */
package com.example.loseweight;

import android.view.MotionEvent;
import android.view.View;

final class ControllerTouchListener implements View.OnTouchListener {

  final MediaControllerView controller;

  ControllerTouchListener(MediaControllerView mediaControllerView) {
      controller = mediaControllerView;
  }

  public boolean onTouch(View view, MotionEvent motionevent) {
      if (motionevent.getAction() == MotionEvent.ACTION_DOWN && controller.showing)
          controller.hide();
      return false;
  }

}
