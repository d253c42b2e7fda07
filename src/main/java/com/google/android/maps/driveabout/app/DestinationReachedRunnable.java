/*
 * When run, logs under the DriverState tag and then asks the controller's service to finish
 * navigation.
 */
package com.google.android.maps.driveabout.app;

import app.maps.util.MapsUtils;

/**
 * Runnable that quits navigation when the destination is reached.
 */
final class DestinationReachedRunnable implements Runnable {
  final NavigationController state;

  DestinationReachedRunnable(NavigationController state) {
    this.state = state;
  }

  @Override
  public void run() {
    MapsUtils.logMessage("DriverState",
        "Quitting because destination was reached.");
    state.service.finishNavigation();
  }
}
