/*
 * Callback that receives one point as a 2D position plus a separate z value.
 */
package com.google.android.maps.driveabout.vector;

import app.geo.proj.Vector2;

public interface PointConsumer {

  void onPoint(Vector2 xy, float z);
}
