/*
 * Whenever any tile becomes ready, tells the owning DisplayLayer's listener2, if one is set, that
 * data is ready; the key and element are not examined.
 */
package com.google.android.maps.driveabout.vector;

import app.geo.proj.TileKey;

/**
 * DisplayLayer's tile event handler.
 *
 */
final class MapReadyCallback implements TileListener {
  final DisplayLayer owner;
  MapReadyCallback(DisplayLayer owner) {
    this.owner = owner;
  }
  
  @Override
  public void onTileReady(TileKey key, Overlay element) {
    ReadyListener listener = owner.listener2;
    if (listener != null) {
      listener.onReady(true);
    }
  }
}
