package tilecache;

import app.dataservice.DataRequestDispatcher;
import app.geo.proj.Style;
import app.geo.proj.StyledTile;
import app.geo.proj.TileKey;
import app.geo.proj.TileRecord;

import java.io.DataInput;
import java.io.IOException;

/**
 * The store of traffic tiles, read as {@link StyledTile}s of coloured road rings.
 */
public class TrafficTileStore extends TileStore implements TileIndex {

  /**
   * @param maxRequests the most tiles on their way at once
   * @param cacheSize the number of tiles kept in memory
   */
  public TrafficTileStore(DataRequestDispatcher dispatcher, int maxRequests, int cacheSize) {
    super(dispatcher, "TrafficTileStore", new SynchronizedTileCache(cacheSize), null,
        maxRequests);
  }

  @Override
  protected TileIndex createTileIndex() {
    return this;
  }

  @Override
  public TileRecord read(TileKey key, DataInput input, Style style) throws IOException {
    return StyledTile.read(input);
  }
}
