/*
 * When run, asks the GPS listener's owner to update route status, and nothing else.
 */
package com.google.android.maps.driveabout.app;

final class RefreshRunnable implements Runnable {
  final GpsLocationListener listener;

  RefreshRunnable(GpsLocationListener listener) {
    this.listener = listener;
  }
  @Override
  public void run() {
    listener.owner.updateRouteStatus();
  }
}
