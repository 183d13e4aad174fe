package com.example.loseweight;

import android.view.View;

/**
 * Keeps the controller's panel under its anchor when the anchor is laid out again.
 */
final class AnchorLayoutChangeListener implements View.OnLayoutChangeListener {
  final MediaControllerView controller;

  AnchorLayoutChangeListener(MediaControllerView mediaControllerView) {
    controller = mediaControllerView;
  }

  public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft,
      int oldTop, int oldRight, int oldBottom) {
    controller.updateWindowPosition();
    if (controller.showing)
      controller.windowManager.updateViewLayout(controller.decorView, controller.layoutParams);
  }
}
