/*
 * Single-method callback that receives a Trip through onPosition.
 */
package com.google.android.maps.driveabout.app;

import navigation2.Trip;

public interface PositionListener {
  void onPosition(Trip trip);
}
