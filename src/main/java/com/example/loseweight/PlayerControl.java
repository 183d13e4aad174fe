/*
 * Player calls that the controller makes; it treats positions and durations as milliseconds.
 */
package com.example.loseweight;

public interface PlayerControl {
  void start();

  void pause();

  int getDuration();

  int getCurrentPosition();

  void seekTo(int i);

  boolean isPlaying();

  int getBufferPercentage();

  boolean isReleased();
}
