/*
 * Describes a text label placed on a coordinate list, with a style, a layer and an integer rank,
 * as the record with type id 8. The stream layout is geometry relative to the tile key,
 * modified-UTF-8 text, var-int style id, one layer byte and a 4-byte rank. Both read and write use
 * that order.
 */
package app.geo.proj;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class LabelEntry implements Record {
  private CoordList geometry;
  private String text;
  private int     rank;
  private Style   tags;
  private int     layer;

  public LabelEntry(
      CoordList geometry,
      String text,
      Style tags,
      int layer,
      int rank) {

	  this.geometry = geometry;
	  this.text = text;
	  this.tags = tags;
	  this.layer = layer;
    this.rank = rank;
  }

  public static LabelEntry read(DataInput stream, TileKey tileKey, StyleTable styleTable)
      throws IOException {
    CoordList geometry = CoordList.read(stream, tileKey);
    // Interning makes every label with the same text share one String instance.
    String text = stream.readUTF().intern();
    Style tags = styleTable.getStyle(VarIntCodec.readVarInt(stream));
    int layer = stream.readByte();
    int rank = stream.readInt();

    return new LabelEntry(geometry, text, tags, layer, rank);
  }

  public CoordList getGeometry() {
    return geometry;
  }

  @Override
  public void write(TileKey tileKey, DataOutput stream) throws IOException {
    geometry.write(tileKey, stream);
    // writeUTF throws UTFDataFormatException when the encoded text exceeds 65535 bytes.
    stream.writeUTF(text);
    VarIntCodec.writeVarInt(stream, tags.getId());
    stream.writeByte((byte) layer);
    stream.writeInt(rank);
  }

  @Override
  public Style getTags() {
    return tags;
  }

  @Override
  public int getTypeId() {
    return 8;
  }

  @Override
  public int getLayer() {
    return layer;
  }
}
