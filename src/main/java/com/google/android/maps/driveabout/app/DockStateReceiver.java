/*
 * Reads the dock state from a dock broadcast, with -1 when the extra is missing. When the state is
 * the car dock, it sets the result code to RESULT_CANCELED for the broadcast.
 */
package com.google.android.maps.driveabout.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class DockStateReceiver extends BroadcastReceiver {
  final DockEventMonitor owner;

  DockStateReceiver(DockEventMonitor owner) {
    this.owner = owner;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    int dockState = intent.getIntExtra(Intent.EXTRA_DOCK_STATE, -1);

    if (dockState == Intent.EXTRA_DOCK_STATE_CAR) {
      setResultCode(Activity.RESULT_CANCELED);
    }
  }
}
