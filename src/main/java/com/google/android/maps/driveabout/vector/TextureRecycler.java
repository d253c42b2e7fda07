package com.google.android.maps.driveabout.vector;

import app.dataservice.LruCache;

/**
 * Releases the {@link Texture} instances when they are removed
 * from the cache.
 */
public class TextureRecycler extends LruCache {
  public TextureRecycler(int maxSize) {
    super(maxSize);
  }

  /**
   * Releases the texture; the key is not used.
   */
  public void recycleTexture(Object key, Texture value) {
    value.release();
  }

  @Override
  public void entryRemoved(Object key, Object value) {
    recycleTexture(key, (Texture) value);
  }
}
