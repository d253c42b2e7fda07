/*
 * Adapter that passes each tile-load callback from the store straight to a TileCache's
 * onLoadResult, with the error code as the result.
 */
package com.google.android.maps.driveabout.vector;

import app.geo.proj.TileKey;
import app.geo.proj.TileRecord;
import tilecache.TileLoadListener;

class TileLoadForwarder implements TileLoadListener {

  final TileCache owner;

  TileLoadForwarder(TileCache owner) {
    this.owner = owner;
  }

  @Override
  public void onTileLoaded(TileKey tileKey, int error, TileRecord tile) {
    owner.onLoadResult(tileKey, error, tile);
  }

}
