/*
 * Camera transition that blends toward a destination like its TimedTransition parent and, on each
 * frame, shifts the blended target by an offset the route matcher derives from elapsed time.
 */
package com.google.android.maps.driveabout.app;

import android.os.SystemClock;

import com.google.android.maps.driveabout.vector.CameraState;
import com.google.android.maps.driveabout.vector.MapCamera;
import com.google.android.maps.driveabout.vector.TimedTransition;

import app.geo.proj.Vector2;

/**
 * Timed camera transition whose target is additionally moved
 * by the steps of a route matcher.
 */
class SmoothCameraTransition extends TimedTransition {
  private final RouteMatcher motionModel;
  private final Vector2 step;
  private int flags;
  private long lastUptime = SystemClock.uptimeMillis();

  public SmoothCameraTransition(CameraState source, CameraState destination, RouteMatcher modifier) {
    super(source, destination, 500);
    this.motionModel = modifier;
    this.step = new Vector2(0, 0);
    this.flags = 3;
  }

  @Override
  public int getState() {
    return flags;
  }

  @Override
  public CameraState advance(MapCamera camera, CameraState thisFrame) {
    CameraState proposed = super.advance(camera, thisFrame);

    long uptime = SystemClock.uptimeMillis();
    // Milliseconds since the previous frame, or since construction on the first frame; updating
    // lastUptime makes each frame measure only its own interval.
    int deltaTime = (int) (uptime - lastUptime);
    lastUptime = uptime;

    // The parent's state is read fresh on every frame, then bit 1 is forced on once the matcher
    // reports its step finished.
    flags = super.getState();

    // Catch the next step.
    if (!motionModel.advanceTo(deltaTime, step)) {
      // We're done with this step.
      flags |= 1;
    }

    Vector2 target = proposed.getTarget();
    Vector2.add(target, step, target);

    return new CameraState(target, proposed.getZoom(), proposed.getTilt(),
                           proposed.getBearing(), proposed.getFieldOfView(), proposed.getOffset());
  }
}
