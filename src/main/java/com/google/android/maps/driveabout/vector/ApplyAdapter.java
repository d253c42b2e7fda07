package com.google.android.maps.driveabout.vector;

import app.dataservice.LruCache;
import app.geo.proj.TileKey;

/**
 * An LRU cache of overlays that clears each overlay it drops.
 */
final class ApplyAdapter extends LruCache {

  final TileCache owner;

  ApplyAdapter(TileCache tileCache, int maxSize) {
    super(maxSize);
    owner = tileCache;
  }

  /**
   * Ignores the key and clears the given overlay; this override does nothing else.
   */
  @Override
  protected void entryRemoved(Object key, Object overlay) {
    ((Overlay) overlay).clear();
  }
}
