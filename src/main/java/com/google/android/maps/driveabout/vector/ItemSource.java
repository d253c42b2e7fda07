package com.google.android.maps.driveabout.vector;

import app.geo.proj.TileKey;

import java.util.List;

/**
 * Supplies items for a camera view.
 */
public interface ItemSource {

  TileKey coarserTile(TileKey tile);
  
  /**
   * Returns a raw List, so callers cast its elements.
   */
  List collectItems(MapCamera camera);
  
}
