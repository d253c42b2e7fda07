package com.google.android.maps.driveabout.vector;

import app.geo.proj.TileKey;

/**
 * Receives a tile key together with its data.
 */
public interface TileListener {
  void onTileReady(TileKey tileKey, Overlay vectorData);
}
