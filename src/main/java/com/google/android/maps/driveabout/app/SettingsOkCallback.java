package com.google.android.maps.driveabout.app;

import android.content.DialogInterface;

/**
 * Confirming the location prompt opens the system location settings.
 */
final class SettingsOkCallback implements DialogInterface.OnClickListener {
  final NavigationActivity activity;

  SettingsOkCallback(NavigationActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity.openLocationSettings();
  }
}
