package com.google.android.maps.driveabout.app;

import marker.Marker;

/**
 * Runnable that delivers the marker details.
 */
final class MarkerRunnable implements Runnable {
  final MarkerDetailsState owner;
  final Marker marker;

  MarkerRunnable(MarkerDetailsState owner, Marker marker) {
    this.owner = owner;
    this.marker = marker;
  }

  @Override
  public void run() {
    owner.activity.onDetailsReceived(marker);
  }
}
