/*
 * Keeps one RouteProgress so that, when posted and later run, it passes it to the forwarder host's
 * onRouteReady.
 */
package com.google.android.maps.driveabout.app;

import navigation2.RouteProgress;

final class LocationUpdateRunnable implements Runnable {
  final EventForwarder outer;
  final RouteProgress event;

  LocationUpdateRunnable(EventForwarder outer, RouteProgress event) {
    this.outer = outer;
    this.event = event;
  }
  
  @Override
  public void run() {
    outer.host.onRouteReady(event);
  }
}
