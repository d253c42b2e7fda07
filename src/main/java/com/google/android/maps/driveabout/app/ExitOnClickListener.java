/*
 * Dialog click listener that exits the navigation activity for any button, since the which
 * argument is never checked.
 */
package com.google.android.maps.driveabout.app;

import android.content.DialogInterface;

final class ExitOnClickListener implements DialogInterface.OnClickListener {
  final NavigationActivity activity;

  ExitOnClickListener(final NavigationActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity.exit();
  }
}
