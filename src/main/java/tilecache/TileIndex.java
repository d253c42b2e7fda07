package tilecache;

import app.geo.proj.Style;
import app.geo.proj.TileKey;
import app.geo.proj.TileRecord;

import java.io.DataInput;
import java.io.IOException;

/**
 * Reads the tiles of one kind of {@link TileStore} from the server's replies.
 */
public interface TileIndex {

  /**
   * Reads the data of the given tile.
   *
   * @param style the style the store hands to the records it makes, or null
   */
  TileRecord read(TileKey key, DataInput input, Style style) throws IOException;
}
