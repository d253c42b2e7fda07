package com.google.android.maps.driveabout.app;

import android.content.DialogInterface;

/**
 * Listener to finish activity if the dialog is cancelled.
 */
final class FinishOnCancelListener implements DialogInterface.OnCancelListener {
  final MarkerDetailsActivity activity;

  FinishOnCancelListener(MarkerDetailsActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    // Cancelling the dialog finishes the whole activity.
    activity.finish();
  }
}
