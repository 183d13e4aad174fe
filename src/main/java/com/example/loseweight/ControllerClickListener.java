/*
 * Click handler for the controller's pause button. It toggles between play and pause, then keeps
 * the controls visible for another three seconds.
 */
package com.example.loseweight;

import android.view.View;

final class ControllerClickListener implements View.OnClickListener {
  final MediaControllerView controller;

  ControllerClickListener(MediaControllerView mediaControllerView) {
    controller = mediaControllerView;
  }

  public void onClick(View view) {
    controller.togglePlayPause();
    controller.show(3000);
  }
}
