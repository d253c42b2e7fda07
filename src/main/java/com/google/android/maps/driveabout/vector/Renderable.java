package com.google.android.maps.driveabout.vector;

/** simplified interface for layers. */
public interface Renderable {
  /**
   * pass and pri let implementations skip work, as SolidFillLayer and ElementGroup do.
   */
  void draw(GlFrame frame, MapCamera camera, int pass, int pri);
}
