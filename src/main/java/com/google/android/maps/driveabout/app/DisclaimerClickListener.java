/*
 * Dialog click handler that records the disclaimer checkbox choice and resumes loading with the
 * activity's intent once the disclaimer is dismissed.
 */
package com.google.android.maps.driveabout.app;

import android.content.DialogInterface;
import android.os.SystemClock;

final class DisclaimerClickListener implements DialogInterface.OnClickListener {
  final long startTime;
  final NavigationActivity activity;

  DisclaimerClickListener(final NavigationActivity activity, final long startTime) {
    this.activity = activity;
    this.startTime = startTime;
  }

  @Override
  public void onClick(final DialogInterface dialog, int which) {
    // Adds the time the dialog stayed open, on the elapsed-realtime clock, to the activity's
    // static start time.
    NavigationActivity.startTime += SystemClock.elapsedRealtime() - startTime;
    activity.saveBooleanPreference("Show Disclaimer", activity.dataLoader.isCheckBoxChecked());
    activity.disclaimerShown = false;
    activity.showLoadingScreen(activity.getIntent());
  }
}
