package tilecache;

import app.geo.proj.TileKey;
import app.geo.proj.TileRecord;

import java.io.DataOutput;

/**
 * The marker a tile cache stores for a tile known to have no data. It belongs to no tile and
 * writes nothing.
 */
class EmptyTileRecord implements TileRecord {

  @Override
  public TileKey getTileKey() {
    return null;
  }

  @Override
  public void write(DataOutput stream) {
  }

  @Override
  public boolean isEmpty() {
    return true;
  }
}
