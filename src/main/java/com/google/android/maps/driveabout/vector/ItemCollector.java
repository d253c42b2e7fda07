package com.google.android.maps.driveabout.vector;

import app.geo.proj.BoundingRect;
import app.geo.proj.TileKey;

import java.util.List;

/**
 * Picks the tiles a camera needs: those that cover its visible ground area, at the level the
 * subclass selects for the camera.
 */
public abstract class ItemCollector implements ItemSource {

  /**
   * Returns a new list of the covering tile keys, which callers may sort or cut.
   */
  public List collectItems(MapCamera camera) {
    BoundingRect bounds = camera.getVisibleBounds().bounds();
    return TileKey.coveringTiles(bounds, selectLevel(camera));
  }

  /**
   * Returns the key of the tile one level up that contains the given one, or null at level 0.
   */
  public TileKey coarserTile(TileKey key) {
    if (key.getZoom() <= 0) {
      return null;
    }
    return new TileKey(key.getZoom() - 1, key.getX() >> 1, key.getY() >> 1);
  }

  /**
   * The tile level to use for the camera.
   */
  protected abstract int selectLevel(MapCamera camera);
}
