/*
 * Pairs a coordinate list with a style, a layer and one extra int as the record with type id 5.
 * read() decodes the geometry against the tile key and maps a var-int style id through the
 * StyleTable. It then reads a signed layer byte and a 4-byte extra. write() emits the same fields
 * in the same order, storing the style by its id.
 */
package app.geo.proj;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class GeometryEntry implements Record {
  private CoordList geometry;
  private Style style;
  private int extra;
  private int layer;

  public GeometryEntry(CoordList geometry, Style style, int layer, int extra) {
    this.geometry = geometry;
    this.style = style;
    this.layer = layer;
    this.extra = extra;
  }

  public static GeometryEntry read(DataInput stream, TileKey tileKey, StyleTable styleTable)
      throws IOException {
    CoordList geometry = CoordList.read(stream, tileKey);
    Style style = styleTable.getStyle(VarIntCodec.readVarInt(stream));
    // This is a signed byte, so layers outside -128..127 are cut to their low 8 bits by write()
    // and do not read back equal.
    int layer = stream.readByte();
    int extra = stream.readInt();
    return new GeometryEntry(geometry, style, layer, extra);
  }

  public CoordList getGeometry() {
    return geometry;
  }

  @Override
  public void write(TileKey tileKey, DataOutput stream) throws IOException {
    geometry.write(tileKey, stream);
    VarIntCodec.writeVarInt(stream, style.getId());
    stream.writeByte((byte) layer);
    stream.writeInt(extra);
  }

  @Override
  public Style getTags() {
    return style;
  }

  @Override
  public int getTypeId() {
      return 5;
  }

  @Override
  public int getLayer() {
    return layer;
  }
}
