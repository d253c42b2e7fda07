package tilecache;

import app.geo.proj.MarkerTile;
import app.geo.proj.TileKey;
import app.geo.proj.TileRecord;
import app.geo.proj.VarIntCodec;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * The map tiles shipped with the application (raw resource tile_data). The data is a varint count
 * followed by that many tiles in the {@link MarkerTile} format.
 */
public class TileDataLoader {

  private static final Hashtable tiles = new Hashtable();

  private TileDataLoader() {
  }

  /**
   * Reads the tiles and closes the stream. A tile read again replaces the earlier one.
   */
  public static void load(InputStream stream) throws IOException {
    DataInputStream input = new DataInputStream(stream);
    try {
      int count = VarIntCodec.readVarInt(input);
      for (int i = 0; i < count; i++) {
        MarkerTile tile = MarkerTile.read(input);
        tiles.put(tile.getTileKey(), tile);
      }
    } finally {
      input.close();
    }
  }

  /**
   * Returns the shipped tile, or null when the key is not among them.
   */
  public static TileRecord getTile(TileKey key) {
    return (TileRecord) tiles.get(key);
  }
}
