package tilecache;

import app.geo.proj.TileKey;
import app.geo.proj.TileRecord;

/**
 * The tiles a {@link TileStore} keeps, including markers for tiles known to have no data.
 */
public interface TileCache {

  void put(TileKey key, TileRecord value);

  /**
   * Remembers that the tile has no data.
   */
  void putEmpty(TileKey key);

  /**
   * Returns the tile, the empty marker, or null when the tile is not known.
   */
  TileRecord get(TileKey key);

  boolean contains(TileKey key);

  boolean isEmptyValue(TileRecord value);

  /**
   * Drops every tile; returns whether the cache is empty afterwards.
   */
  boolean clear();
}
