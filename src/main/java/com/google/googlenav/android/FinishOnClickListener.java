/*
 * Finishes the maps activity held by the shared AndroidState when any dialog button is clicked;
 * which button it was is ignored.
 */
package com.google.googlenav.android;

import android.content.DialogInterface;

final class FinishOnClickListener implements DialogInterface.OnClickListener {
  final AndroidState owner;

  FinishOnClickListener(AndroidState stateRef) {
    this.owner = stateRef;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    owner.mapsActivity.finish();
  }
}
