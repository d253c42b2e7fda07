/*
 * Reports a cancelled options dialog to the navigation callbacks through onDone, so backing out of
 * the list counts as finishing rather than as onCancel.
 */
package com.google.android.maps.driveabout.app;

import android.content.DialogInterface;

/**
 * Listener for option cancel events.
 */
final class OptionCancelListener implements DialogInterface.OnCancelListener {
  final DialogController owner;
  final NavigationCallbacks callback;

  OptionCancelListener(DialogController owner, NavigationCallbacks callback) {
    this.owner = owner;
    this.callback = callback;
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    callback.onDone();
  }
}
