package com.google.android.maps.driveabout.app;

import com.google.android.maps.driveabout.vector.Overlay;
import com.google.android.maps.driveabout.vector.TileListener;
import app.geo.proj.TileKey;

/**
 * On each ready tile, has the owner rebuild its markers, as a layer change does. The key and
 * overlay are ignored.
 */
final class TileLayerListener implements TileListener {
  final StepMarkerOverlay owner;
    
  TileLayerListener(StepMarkerOverlay owner) {
    this.owner = owner;
  }

  @Override
  public void onTileReady(TileKey key, Overlay overlay) {
    owner.onLayerInfo((LayerManager)null);
  }
}
