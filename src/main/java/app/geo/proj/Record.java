/*
 * Common contract of tile records: serialization against a tile key, a style, a type id and a
 * layer.
 */
package app.geo.proj;

import java.io.DataOutput;
import java.io.IOException;

public interface Record {
    void write(TileKey tileKey, DataOutput stream) throws IOException;

    Style getTags();

    int getTypeId();
    
    int getLayer(); 
}
