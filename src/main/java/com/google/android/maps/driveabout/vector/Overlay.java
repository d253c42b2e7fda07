package com.google.android.maps.driveabout.vector;

import app.geo.proj.TileKey;

/**
 * A renderable overlay tied to a particular {@link TileKey}.
 */
public interface Overlay extends Renderable {

  /**
   * Clears the contents of the overlay (if applicable).
   */
  void clear();

  TileKey getOrigin();

  boolean isActive();
}
