/*
 * Registers a DockStateReceiver for dock event broadcasts on the given context and later removes
 * it. The registered flag makes repeated register or unregister calls harmless, since Android
 * throws when unregistering a receiver that is not registered.
 */
package com.google.android.maps.driveabout.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class DockEventMonitor {
  private static final IntentFilter DOCK_FILTER = new IntentFilter(Intent.ACTION_DOCK_EVENT);
  /**
   * A single receiver instance is created, so unregister removes the same object that register
   * added.
   */
  private final BroadcastReceiver dockReceiver = new DockStateReceiver(this);
  private final Context context;
  private boolean registered;

  public DockEventMonitor(Context context) {
    this.context = context;
  }

  public void register() {
    if (!registered) {
      context.registerReceiver(dockReceiver, DOCK_FILTER);
      registered = true;
    }
  }

  public void unregister() {
    if (registered) {
      context.unregisterReceiver(dockReceiver);
      registered = false;
    }
  }
}
