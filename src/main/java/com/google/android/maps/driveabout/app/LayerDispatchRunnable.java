/*
 * Carries one location so that, when run, it hands that location to onLocationChanged on the
 * listener's owner.
 */
package com.google.android.maps.driveabout.app;

import app.location.ExtendedLocation;

final class LayerDispatchRunnable implements Runnable {
  final GpsLocationListener owner;
  final ExtendedLocation location;

  LayerDispatchRunnable(GpsLocationListener owner, ExtendedLocation location) {
    this.owner = owner;
    this.location = location;
  }
  @Override
  public void run() {
    owner.owner.onLocationChanged(location);
  }
}
