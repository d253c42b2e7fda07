/*
 * Relays connectivity broadcasts to the service's guidance. An intent flagged as having no
 * connectivity calls setTrackingPaused(false); any other intent calls resetFollowMode.
 */
package com.google.android.maps.driveabout.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * Forwards connectivity changes to the navigation service's guidance.
 */
class ConnectivityReceiver extends BroadcastReceiver {
  final NavigationService service;

  ConnectivityReceiver(NavigationService service) {
    this.service = service;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // The extra defaults to false, so an intent that lacks it takes the resetFollowMode branch.
    if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
      service.guidance.setTrackingPaused(false);
    } else {
      service.guidance.resetFollowMode();
    }
  }
}
