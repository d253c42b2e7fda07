/*
 * Finishes the maps activity held by the shared AndroidState whenever the dialog it is attached to
 * is cancelled.
 */
package com.google.googlenav.android;

import android.content.DialogInterface;

final class FinishOnCancelListener implements DialogInterface.OnCancelListener {
  final AndroidState owner;

  FinishOnCancelListener(AndroidState stateRef) {
    this.owner = stateRef;
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    owner.mapsActivity.finish();
  }
}
