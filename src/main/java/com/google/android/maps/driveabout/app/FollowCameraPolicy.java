/*
 * Builds each camera state as a flat view with zero tilt. The target comes from the location, the
 * route step, or a box fitted around a route bounds rectangle and the current position. A bearing
 * is only followed when the constructor flag is set; otherwise it is forced to 0.
 */
package com.google.android.maps.driveabout.app;

import android.location.Location;
import com.google.android.maps.driveabout.vector.CameraState;
import app.geo.proj.BoundingRect;
import app.geo.proj.TriangleSlice;
import app.geo.proj.Vector2;
import navigation2.RouteStep;

public class FollowCameraPolicy extends CameraStrategy {
  private static final float inverseLn2 = (float)(1 / Math.log(2));
  private final boolean followBearing;

  public FollowCameraPolicy(boolean followBearing) {
    this.followBearing = followBearing;
  }

  @Override
  public CameraState transform(CameraState driveState, int state, float pitch) 
  {
    if (!followBearing) pitch = 0;

    // Returns the same instance when the bearing already matches and the tilt is 0, which saves
    // building an identical state.
    if (driveState.getBearing() == pitch && driveState.getTilt() == 0) return driveState;

    return new CameraState(driveState.getTarget(), driveState.getZoom(), 0, pitch,
        driveState.getFieldOfView(), driveState.getOffset());
  }

  @Override
  public CameraState applyLocationHeading(CameraState state, int newState, 
      Location loc, TriangleSlice bounds, int w, int h, float t) 
  {
    if (bounds == null) return state;

    BoundingRect br = bounds.bounds();
    Vector2 mercTarget = Vector2.fromLatLng(loc.getLatitude(), loc.getLongitude());

    Vector2[] pts = new Vector2[]{ br.getMin(), br.getMax(), mercTarget };

    br = BoundingRect.fromPoints(pts);

    float span = Math.max(br.getWidth() * 256f * t / w, br.getHeight() * 256f * t / h);
    // This is a base-2 log, since log(x) times 1/ln 2 equals log2(x). For example, a span of 0.8 ×
    // 2^16 gives z = 30 − 16 = 14, and the −0.2 margin then makes it 13.8, inside the 8..15 clamp.
    float z = 30 - (float)Math.log(span / .8f) * inverseLn2;

    z = Math.max(8, Math.min(15, z - .2f));
    return new CameraState(br.center(), z, 0, 0, state.getFieldOfView(), 0);
  }

  @Override
  public CameraState applyLocation(CameraState state, int mode, Location loc, 
      RouteStep step, float min, int w, int h, float tilt) 
  {
    // The negated test also catches NaN, so a negative or NaN min falls back to 17 in mode 2 and
    // to 15.5 otherwise.
    if (!(min >= 0)) min = mode == 2 ? 17 : 15.5f;

    float bearing = followBearing ? loc.getBearing() : 0;
    Vector2 target = Vector2.fromLatLng(loc.getLatitude(), loc.getLongitude());

    return new CameraState(target, min, 0, bearing, state.getFieldOfView(), 0);
  }

  @Override
  public CameraState applyRoute(CameraState mapState, int name, RouteStep step, boolean animate) 
  {
    float bearing = followBearing ? step.getDistance() : 0;
 
    return new CameraState(step.getLocation(), 16.25f, 0, bearing, mapState.getFieldOfView(), 0);
  }
}
