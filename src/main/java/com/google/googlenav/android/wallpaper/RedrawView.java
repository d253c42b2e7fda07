package com.google.googlenav.android.wallpaper;

import android.content.Context;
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
}
