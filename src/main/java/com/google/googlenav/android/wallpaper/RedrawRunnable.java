/*
 * Posted by the engine as delayed work; each run repaints the wallpaper once.
 */
package com.google.googlenav.android.wallpaper;

final class RedrawRunnable implements Runnable {

  final MapWallpaperEngine engine;

  RedrawRunnable(MapWallpaperEngine engine) {
    this.engine = engine;
  }

  @Override
  public void run() {
    engine.redraw();
  }
}
