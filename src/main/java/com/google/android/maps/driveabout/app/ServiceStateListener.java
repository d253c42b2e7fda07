package com.google.android.maps.driveabout.app;

import alerts.ReadyListener;

/**
 * Listener for state changes in the NavigationService.
 */
final class ServiceStateListener implements ReadyListener {
  final NavigationService service;

  ServiceStateListener(NavigationService service) {
    this.service = service;
  }

  @Override
  public void onReady(boolean failed) {
    // Only a start without language data refreshes the activity; a normal start is ignored.
    if (failed) {
      service.refreshActivity();
    }
  }
}
