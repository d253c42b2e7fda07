/*
 * On timeout, clears the controller's pending timeout task, calls enableUpdates on it and logs the
 * suspension under the DriverState tag.
 */
package com.google.android.maps.driveabout.app;

import app.maps.util.MapsUtils;

/**
 * Runnable that suspends the NavigationController on a timeout.
 */
final class SuspendOnTimeoutRunnable implements Runnable {
  final NavigationController state;

  SuspendOnTimeoutRunnable(NavigationController state) {
    this.state = state;
  }

  @Override
  public void run() {
    // Clearing this first records that no timeout is pending any more.
    state.timeoutTask = null;
    state.enableUpdates();
    MapsUtils.logMessage("DriverState", "Suspending driver state because of timeout.");
  }
}
