package com.google.android.maps.driveabout.vector;

import android.os.SystemClock;

/**
 * Keeps the map moving after a fling, slowing down until it stops. Velocities are in pixels per
 * second, in the direction of the finger.
 */
class FlingAnimator implements CameraAnimator {

  /** Fraction of the speed lost per second. */
  private static final float FRICTION = 4.0f;
  /** Below this speed, in pixels per second, the map stops. */
  private static final float MIN_SPEED = 20.0f;

  private float velocityX;
  private float velocityY;
  private long lastTime;
  private int state;

  synchronized void addFling(float dx, float dy) {
    velocityX = dx;
    velocityY = dy;
    lastTime = SystemClock.uptimeMillis();
    state = 2;
  }

  @Override
  public synchronized int getState() {
    return state;
  }

  @Override
  public CameraState advance(MapCamera camera, CameraState current) {
    float x;
    float y;
    synchronized (this) {
      if (state == 0) {
        return current;
      }
      long now = SystemClock.uptimeMillis();
      float seconds = (now - lastTime) / 1000.0f;
      lastTime = now;
      // A scroll distance runs against the finger, so the move is the negated velocity.
      x = -velocityX * seconds;
      y = -velocityY * seconds;
      float decay = (float) Math.exp(-FRICTION * seconds);
      velocityX *= decay;
      velocityY *= decay;
      if (Math.abs(velocityX) < MIN_SPEED && Math.abs(velocityY) < MIN_SPEED) {
        state = 0;
      }
    }
    return CameraController.applyOffset(current, camera, x, y);
  }
}
