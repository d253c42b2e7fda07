/*
 * Contract for a tile's contents: its key, stream serialization and an emptiness check.
 */
package app.geo.proj;

import java.io.DataOutput;
import java.io.IOException;

public interface TileRecord {
    TileKey getTileKey();
    
    void write(DataOutput stream) throws IOException;

    boolean isEmpty();
}
