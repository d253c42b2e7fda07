package com.google.googlenav.android.wallpaper;

import com.google.googlenav.android.ActionCallback;

/**
 * Passed to setLocale. onComplete does nothing.
 */
final class EngineCallback implements ActionCallback {

  final MapWallpaperEngine engine;

  EngineCallback(MapWallpaperEngine engine) {
    this.engine = engine;
  }

  @Override
  public void onComplete() {
  }
}
