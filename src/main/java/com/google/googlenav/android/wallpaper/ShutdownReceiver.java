/*
 * Flags the wallpaper service when the shutdown broadcast arrives, so the engine's teardown then
 * skips marking the wallpaper as unset.
 */
package com.google.googlenav.android.wallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ShutdownReceiver extends BroadcastReceiver {

  final MapWallpaper wallpaper;

  ShutdownReceiver(MapWallpaper wallpaper) {
    this.wallpaper = wallpaper;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    wallpaper.shutdownReceived = true;
  }

}
