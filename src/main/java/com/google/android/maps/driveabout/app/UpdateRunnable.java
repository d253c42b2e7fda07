/*
 * When run, has the owner of the given GPS listener update route status, doing nothing more.
 */
package com.google.android.maps.driveabout.app;

final class UpdateRunnable implements Runnable {
  final GpsLocationListener listener;

  UpdateRunnable(GpsLocationListener listener) {
    this.listener = listener;
  }
  @Override
  public void run() {
    listener.owner.updateRouteStatus();
  }
}
