package com.google.googlenav.android.wallpaper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Installed as the app's view so that a postInvalidate repaints the wallpaper surface directly.
 */
final class RedrawView extends View {

  final MapWallpaperEngine engine;

  RedrawView(MapWallpaperEngine engine,
      Context context) {
    super(context);
    this.engine = engine;
  }

  @Override
  public void postInvalidate() {
    engine.redraw();
  }

  /**
   * The view is never attached to a window, whose queue would run a posted runnable, so it goes
   * to the main looper.
   */
  @Override
  public boolean post(Runnable action) {
    return new Handler(Looper.getMainLooper()).post(action);
  }
}
