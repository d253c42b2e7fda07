/*
 * Connects the navigation activity to its bound service, storing the service on connect and
 * clearing it on disconnect so later calls see null.
 */
package com.google.android.maps.driveabout.app;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.maps.util.MapsUtils;

final class NavigationServiceConnection implements ServiceConnection {

  final NavigationActivity activity;

  NavigationServiceConnection(NavigationActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onServiceConnected(ComponentName className, IBinder localBinder) {
    MapsUtils.logMessage("NavigationActivity", "Connected to service.");
    // An exit requested before the bind finished wins: the activity exits and the service is not
    // stored.
    if (activity.exitPending) {
      activity.exit();
      return;
    }

    if (!activity.paused) {
      // The bind to the navigation service was successful.
      activity.navigationService = ((LocalBinder) localBinder).getService();
      // The view is built and set as content only once, so a reconnect reuses it.
      if (activity.navigationView == null) {
        activity.createNavigationView();
        activity.setContentView(activity.navigationView);
      }
      activity.navigationService.onActivityResume();
    }
  }

  @Override
  public void onServiceDisconnected(ComponentName className) {
    MapsUtils.logMessage("NavigationActivity", "Disconnected from service.");
    activity.navigationService = null;
  }
}
