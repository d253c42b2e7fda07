package com.google.android.maps.driveabout.app;

import android.content.DialogInterface;

/**
 * Listener that simply delegates a click event to a cancel listener.
 * Used by DialogController.
 */
final class CancelDelegateClickListener implements DialogInterface.OnClickListener {
  final DialogController owner;
  final DialogInterface.OnCancelListener listener;

  CancelDelegateClickListener(DialogController owner, DialogInterface.OnCancelListener listener) {
    this.owner = owner;
    this.listener = listener;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    listener.onCancel(dialog);
  }
}
