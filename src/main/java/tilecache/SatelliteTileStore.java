package tilecache;

import app.dataservice.DataRequestDispatcher;
import app.geo.proj.Style;
import app.geo.proj.TileImage;
import app.geo.proj.TileKey;
import app.geo.proj.TileRecord;

import java.io.DataInput;
import java.io.IOException;

/**
 * The store of satellite images, read as {@link TileImage}s.
 */
public class SatelliteTileStore extends TileStore implements TileIndex {

  /**
   * @param maxRequests the most images on their way at once
   * @param cacheSize the number of images kept in memory
   */
  public SatelliteTileStore(DataRequestDispatcher dispatcher, int maxRequests, int cacheSize) {
    super(dispatcher, "SatelliteTileStore", new SynchronizedTileCache(cacheSize), null,
        maxRequests);
  }

  @Override
  protected TileIndex createTileIndex() {
    return this;
  }

  @Override
  public TileRecord read(TileKey key, DataInput input, Style style) throws IOException {
    return TileImage.read(input);
  }
}
