/*
 * Reads a vertex list and a per-segment flag byte from a stream into a fixed-size index. `read` is
 * the only way to build one, and the tile size is always set to 20.
 */
package app.geo.proj;

import java.io.DataInput;
import java.io.IOException;

public class ShapeIndex {

  private final CoordList geometry;
  private final byte[] flags;

  private final int tileSize;

  private ShapeIndex(
      CoordList geometry,
      byte[] flags,
      int tileSize) {
    this.geometry = geometry;
    this.flags = flags;
    this.tileSize = tileSize;
  }


  /** Reads a shape index from the given reader. */
  public static ShapeIndex read(DataInput reader)
      throws IOException {

    // Two strings and a boolean are read only to move past them; their values are discarded.
    reader.readUTF();
    reader.readUTF();
    reader.readBoolean();

    int nverts = reader.readUnsignedShort();
    int[] geometry = new int[nverts * 3];
    // There is one flag per segment between consecutive vertices, so there are n-1 flags; with
    // zero or one vertex the array is empty.
    byte[] flags = new byte[nverts > 1 ? nverts - 1 : 0];
    for (int i = 0; i < nverts; i++) {
      geometry[3 * i] = reader.readShort();
      // The y value is mirrored against 256; for example, a stored y of 56 becomes 200.
      geometry[3 * i + 1] = 256 - reader.readShort(); // flip y
      geometry[3 * i + 2] = 0;
      // A short is read here only to skip it.
      reader.readShort();
      byte distanceFromEnd = reader.readByte();
      if (i + 1 < nverts) {
        // The signed byte is bucketed: -3 gives 0, 10 gives 2, 30 gives 3 and 60 gives 4.
        if (distanceFromEnd < 0) {
          flags[i] = (byte) 0;
        } else if (distanceFromEnd < 25) {
          flags[i] = (byte) 2;
        } else if (distanceFromEnd < 50) {
          flags[i] = (byte) 3;
        } else {
          flags[i] = (byte) 4;
        }
      }
    }
    return new ShapeIndex(CoordList.fromArray(geometry), flags, 20);
  }

  public int getFlag(int i) {
    return flags[i];
  }

  public CoordList getGeometry() {
    return geometry;
  }

  public int getTileSize() {
    return tileSize;
  }
}
