package tilecache;

import app.dataservice.DataRequestDispatcher;
import app.geo.proj.MarkerTile;
import app.geo.proj.Style;
import app.geo.proj.TileKey;
import app.geo.proj.TileRecord;

import java.io.DataInput;
import java.io.IOException;

/**
 * The store of vector map tiles, kept in memory only. Tiles shipped with the application (see
 * {@link TileDataLoader}) are served without asking the server.
 */
public class MemoryTileStore extends TileStore implements TileIndex {

  public MemoryTileStore(DataRequestDispatcher dispatcher, int maxRequests) {
    super(dispatcher, "MapTileStore", new SynchronizedTileCache(256), null, maxRequests);
  }

  @Override
  public TileRecord getTile(TileKey key) {
    TileRecord tile = super.getTile(key);
    return tile != null ? tile : TileDataLoader.getTile(key);
  }

  @Override
  protected TileIndex createTileIndex() {
    return this;
  }

  /**
   * Map tiles come as {@link MarkerTile}s, which carry their own styles.
   */
  @Override
  public TileRecord read(TileKey key, DataInput input, Style style) throws IOException {
    return MarkerTile.read(input);
  }
}
