/*
 * Implements Overlay with no effect: clearing and drawing do nothing, it reports itself inactive,
 * and its origin is a fresh zero tile key.
 */
package com.google.android.maps.driveabout.vector;

import app.geo.proj.TileKey;

/**
 * A no-op {@link Overlay} implementation.
 */
final class NullOverlay implements Overlay {

  @Override
  public void clear() {}
  @Override
  public void draw(GlFrame gl, MapCamera camera,
      int screenPass, int order) {}
  @Override
  public TileKey getOrigin() { return new TileKey(0, 0, 0); }
  @Override
  public boolean isActive() { return false; }
}
