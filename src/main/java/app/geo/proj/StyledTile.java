package app.geo.proj;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A tile drawn as textured rings: its key and the shape indexes of its rings.
 */
public class StyledTile implements TileRecord {
  private final TileKey key;
  private final ShapeIndex[] rings;

  public StyledTile(TileKey key, ShapeIndex[] rings) {
    this.key = key;
    this.rings = rings;
  }

  /** Reads the key, the ring count and each ring in the layout ShapeIndex.read takes. */
  public static StyledTile read(DataInput input) throws IOException {
    TileKey key = TileKey.read(input);
    int count = VarIntCodec.readVarInt(input);
    if (count < 0) {
      throw new IOException("Invalid ring count: " + count);
    }
    ShapeIndex[] rings = new ShapeIndex[count];
    for (int i = 0; i < count; i++) {
      rings[i] = ShapeIndex.read(input);
    }
    return new StyledTile(key, rings);
  }

  @Override
  public void write(DataOutput output) throws IOException {
    key.write(output);
    VarIntCodec.writeVarInt(output, rings.length);
    Vector2 v = new Vector2();
    for (int r = 0; r < rings.length; r++) {
      CoordList ring = rings[r].getGeometry();
      output.writeUTF("");
      output.writeUTF("");
      output.writeBoolean(false);
      output.writeShort(ring.size());
      for (int i = 0; i < ring.size(); i++) {
        ring.getPoint(i, v);
        output.writeShort(v.x);
        output.writeShort(256 - v.y);
        output.writeShort(0);
        // Inverse of the distance-to-flag mapping in ShapeIndex.read.
        int flag = i + 1 < ring.size() ? rings[r].getFlag(i) : 0;
        output.writeByte(flag == 2 ? 0 : flag == 3 ? 25 : flag == 4 ? 50 : -1);
      }
    }
  }

  public ShapeIndex[] getStyle() {
    return rings;
  }

  @Override
  public TileKey getTileKey() {
    return key;
  }

  @Override
  public boolean isEmpty() {
    return rings.length == 0;
  }
}
