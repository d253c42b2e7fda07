package com.google.android.maps.driveabout.vector;

/**
 * Moves the camera over the frames of an animation; {@link CameraController} runs one at a time.
 */
public interface CameraAnimator {

  /**
   * Returns the camera state for this frame, given the current one.
   */
  CameraState advance(MapCamera camera, CameraState current);

  /**
   * 0 once the animation is over; bit 2 set while listeners are not to be told of the moves.
   */
  int getState();
}
