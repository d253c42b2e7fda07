package com.google.android.maps.driveabout.app;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import app.location.ExtendedLocation;

/**
 * Location listener attached to the {@link NavigationController}. Listening to
 * GPS status updates.
 */
class GpsLocationListener implements LocationListener {
  final NavigationController owner;

  GpsLocationListener(final NavigationController owner) {
    this.owner = owner;
  }

  /**
   * The fix is handed to the controller's queue instead of being handled here. The cast requires
   * every delivered location to be an ExtendedLocation; any other Location throws
   * ClassCastException.
   */
  public void onLocationChanged(Location l) {
    // Pass on the location to the controller for processing
    ExtendedLocation location = (ExtendedLocation) l;
    owner.postRunnable(new LayerDispatchRunnable(this, location));
  }

  public void onProviderDisabled(String provider) {
    // Denote if provider is disabled
    if (provider.equals(LocationManager.GPS_PROVIDER)) {
      owner.postRunnable(new UpdateRunnable(this));
    }
  }

  public void onProviderEnabled(String p) {
  }

  public void onStatusChanged(String p, int s, Bundle b) {
    // Status changes from providers other than GPS are ignored.
    if (p.equals(LocationManager.GPS_PROVIDER)) {
      owner.postRunnable(new RefreshRunnable(this));
    }
  }
}
