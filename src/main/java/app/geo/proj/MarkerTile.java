/*
 * Reads and writes a vector tile as its key, expiry time, style table, a record count and the
 * records. Each record carries a leading type byte that read switches on to choose its reader.
 * Records are read against the tile key and the style table, so the table must come before them.
 * write emits the same fields in the order that read takes them.
 */
package app.geo.proj;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A vector tile: its key, the time it expires and its records. Records are stored with a
 * leading type byte (their getTypeId) after the style table they refer to.
 */
public class MarkerTile implements TileRecord {
  private final TileKey key;
  private final StyleTable styles;
  private final Record[] records;
  private final long expiryTime;

  public MarkerTile(TileKey key, StyleTable styles, Record[] records, long expiryTime) {
    this.key = key;
    this.styles = styles;
    this.records = records;
    this.expiryTime = expiryTime;
  }

  public static MarkerTile read(DataInput input) throws IOException {
    TileKey key = TileKey.read(input);
    long expiryTime = input.readLong();
    StyleTable styles = StyleTable.read(input);
    // A negative count is rejected before the array is allocated.
    int count = VarIntCodec.readVarInt(input);
    if (count < 0) {
      throw new IOException("Invalid record count: " + count);
    }
    Record[] records = new Record[count];
    for (int i = 0; i < count; i++) {
      int type = input.readUnsignedByte();
      // Type bytes 3 through 9 each select one record reader. Any other byte fails the whole tile,
      // because read has no record length it could use to skip the bytes. Type 6 is the one reader
      // that takes no tile key.
      switch (type) {
        case 3:
          records[i] = Feature.read(input, key, styles);
          break;
        case 4:
          records[i] = RoadSegment.read(input, key, styles);
          break;
        case 5:
          records[i] = GeometryEntry.read(input, key, styles);
          break;
        case 6:
          records[i] = BlobEntry.read(input, styles);
          break;
        // DashRecord.getTypeId returns 7, which matches this case, so a written DashRecord reads
        // back as one.
        case 7:
          records[i] = DashRecord.read(input, key, styles);
          break;
        case 8:
          records[i] = LabelEntry.read(input, key, styles);
          break;
        case 9:
          records[i] = geo.TriangleRecord.read(input, key, styles);
          break;
        default:
          throw new IOException("Unknown record type: " + type);
      }
    }
    return new MarkerTile(key, styles, records, expiryTime);
  }

  @Override
  public void write(DataOutput output) throws IOException {
    key.write(output);
    output.writeLong(expiryTime);
    styles.write(output);
    VarIntCodec.writeVarInt(output, records.length);
    for (int i = 0; i < records.length; i++) {
      // The getTypeId value of each record must be one of the cases in read, or the written tile
      // cannot be read back. writeByte keeps the low eight bits, which readUnsignedByte reads back
      // as 0 to 255.
      output.writeByte(records[i].getTypeId());
      records[i].write(key, output);
    }
  }

  public FeatureIterator features() {
    return new FeatureIterator(records);
  }

  public long getExpiryTime() {
    return expiryTime;
  }

  @Override
  public TileKey getTileKey() {
    return key;
  }

  @Override
  public boolean isEmpty() {
    // The tile counts as empty only when it has no records; its expiry time plays no part.
    return records.length == 0;
  }
}
