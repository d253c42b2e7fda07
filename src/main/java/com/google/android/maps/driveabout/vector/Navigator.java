package com.google.android.maps.driveabout.vector;

import app.geo.proj.GeometryUtils;
import app.geo.proj.Vector2;

/**
 * One straight piece of a path label: where it starts, its heading, its length and the height of
 * the text quad drawn along it.
 */
class Navigator {

  final Vector2 origin;
  /** Compass heading from start to end, in degrees. */
  final float angle;
  final float length;
  final float width;

  /**
   * The start is copied, so callers may reuse their vectors.
   */
  Navigator(Vector2 start, Vector2 end, float halfHeight) {
    this.origin = Vector2.copyOf(start);
    this.angle = GeometryUtils.heading(start, end);
    this.length = start.distanceTo(end);
    this.width = 2 * halfHeight;
  }
}
