/*
 * Cancel listener that calls exit on the stored navigation activity, whose field is set by the
 * constructor declared after the callback.
 */
package com.google.android.maps.driveabout.app;

import android.content.DialogInterface;

final class ExitOnCancelListenerTts implements DialogInterface.OnCancelListener {
  @Override
  public void onCancel(final DialogInterface dialog) {
    activity.exit();
  }

  final NavigationActivity activity;

  ExitOnCancelListenerTts(final NavigationActivity activity) {
    this.activity = activity;
  }
}
