package com.google.android.maps.driveabout.app;

import guidance.StateListener;

/**
 * Listener for state changes in the NavigationService.
 */
final class ServiceStateListener implements StateListener {
  final NavigationService service;

  ServiceStateListener(NavigationService service) {
    this.service = service;
  }

  @Override
  public void onChange(boolean active) {
    // Only activation refreshes the activity. Deactivation is ignored.
    if (active) {
      service.refreshActivity();
    }
  }
}
