package com.google.android.maps.driveabout.vector;

import app.geo.proj.Vector2;

/**
 * The parameters a camera is built from: target, zoom, tilt, bearing, field of view and the
 * ground tilt offset, all angles in degrees.
 */
public class CameraState {

  private final Vector2 target;
  private final float zoom;
  private final float tilt;
  private final float bearing;
  private final float fieldOfView;
  private final float offset;

  /**
   * @param offset the angle by which the ground pivot is tilted away from the view center; 0
   *     keeps the target at the center of the view
   */
  public CameraState(Vector2 target, float zoom, float tilt, float bearing, float fieldOfView,
      float offset) {
    this.target = target;
    this.zoom = zoom;
    this.tilt = tilt;
    this.bearing = bearing;
    this.fieldOfView = fieldOfView;
    this.offset = offset;
  }

  /**
   * The state at fraction t of the way from one state to another. The bearing turns the short
   * way: from 350 to 10 it passes 0.
   */
  public static CameraState interpolate(CameraState from, CameraState to, float t) {
    float turn = to.bearing - from.bearing;
    if (turn > 180.0f) {
      turn -= 360.0f;
    } else if (turn < -180.0f) {
      turn += 360.0f;
    }
    float bearing = from.bearing + turn * t;
    if (bearing < 0.0f) {
      bearing += 360.0f;
    } else if (bearing >= 360.0f) {
      bearing -= 360.0f;
    }
    return new CameraState(from.target.interpolate(to.target, t),
        from.zoom + (to.zoom - from.zoom) * t,
        from.tilt + (to.tilt - from.tilt) * t,
        bearing,
        from.fieldOfView + (to.fieldOfView - from.fieldOfView) * t,
        from.offset + (to.offset - from.offset) * t);
  }

  /**
   * Returns the state's own vector, not a copy.
   */
  public Vector2 getTarget() {
    return target;
  }

  public float getZoom() {
    return zoom;
  }

  public float getTilt() {
    return tilt;
  }

  public float getBearing() {
    return bearing;
  }

  public float getFieldOfView() {
    return fieldOfView;
  }

  public float getOffset() {
    return offset;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof CameraState)) {
      return false;
    }
    CameraState other = (CameraState) o;
    return target.equals(other.target) && zoom == other.zoom && tilt == other.tilt
        && bearing == other.bearing && fieldOfView == other.fieldOfView
        && offset == other.offset;
  }

  @Override
  public int hashCode() {
    int result = target.hashCode();
    result = 31 * result + Float.floatToIntBits(zoom);
    result = 31 * result + Float.floatToIntBits(tilt);
    result = 31 * result + Float.floatToIntBits(bearing);
    result = 31 * result + Float.floatToIntBits(fieldOfView);
    result = 31 * result + Float.floatToIntBits(offset);
    return result;
  }
}
