/*
 * Dialog cancel listener that ends the owning navigation activity by calling its exit method
 * whenever the dialog is cancelled.
 */
package com.google.android.maps.driveabout.app;

import android.content.DialogInterface;

final class ExitOnCancelListener implements DialogInterface.OnCancelListener {
  final NavigationActivity activity;

  ExitOnCancelListener(final NavigationActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onCancel(final DialogInterface dialog) {
    activity.exit();
  }
}
