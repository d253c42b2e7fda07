package tilecache;

import app.geo.proj.TileKey;
import app.geo.proj.TileRecord;

/**
 * Told when a tile that was asked of a {@link TileStore} is loaded.
 */
public interface TileLoadListener {

  /**
   * @param status 0 when the tile is loaded, 1 when it could not be asked for, 2 when there is no
   *     data for it
   * @param tile the tile, or null unless status is 0
   */
  void onTileLoaded(TileKey tileKey, int status, TileRecord tile);
}
