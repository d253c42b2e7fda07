package com.google.googlenav.android.wallpaper;

import android.content.Context;

import com.google.googlenav.android.ActionCallback;

/**
 * Passed to setLocale. Once the strings have come, the refreshed view has the plain map again; the
 * wallpaper's settings apply once more.
 */
final class EngineCallback implements ActionCallback {

  final MapWallpaperEngine engine;

  EngineCallback(MapWallpaperEngine engine) {
    this.engine = engine;
  }

  @Override
  public void onComplete() {
    engine.onSharedPreferenceChanged(engine.wallpaper.getSharedPreferences(
        "wallpaper_settings", Context.MODE_PRIVATE), null);
  }
}
