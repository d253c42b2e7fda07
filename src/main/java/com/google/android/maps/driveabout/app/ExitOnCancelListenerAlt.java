/*
 * Cancel listener that exits the given navigation activity whenever the dialog is cancelled,
 * ignoring the dialog argument.
 */
package com.google.android.maps.driveabout.app;

import android.content.DialogInterface;

final class ExitOnCancelListenerAlt implements DialogInterface.OnCancelListener {
  final NavigationActivity activity;

  ExitOnCancelListenerAlt(final NavigationActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    activity.exit();
  }
}
