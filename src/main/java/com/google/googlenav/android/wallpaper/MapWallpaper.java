/*
 * Hosts the map live wallpaper: it registers a shutdown receiver when created and hands out a
 * touch-enabled engine. On destroy it detaches the latest engine's settings listener and then the
 * receiver.
 */
package com.google.googlenav.android.wallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.service.wallpaper.WallpaperService;

public class MapWallpaper extends WallpaperService {

  private MapWallpaperEngine engine;
  private BroadcastReceiver shutdownReceiver;

  /**
   * Set by the shutdown receiver; the engine's onDestroy checks it so that a device shutdown does
   * not record the wallpaper as removed.
   */
  boolean shutdownReceived;

  @Override
  public void onCreate() {
    super.onCreate();

    // register a receiver to detect shutdown
    IntentFilter shutdownFilter =
        new IntentFilter(Intent.ACTION_SHUTDOWN);
    shutdownReceiver = new ShutdownReceiver(this);
    registerReceiver(shutdownReceiver, shutdownFilter);
  }

  @Override
  public Engine onCreateEngine() {
    engine = new MapWallpaperEngine(this);
    engine.setTouchEventsEnabled(true);
    return engine;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    if (engine != null) {
      getSharedPreferences("wallpaper_settings",
          Context.MODE_APPEND)
          .unregisterOnSharedPreferenceChangeListener(engine);
    }

    unregisterReceiver(shutdownReceiver);
  }
}
