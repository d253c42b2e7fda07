/*
 * Describes a style as parallel key and value tables, a per-value scale, an extra int and a flags
 * byte, and reads and writes them in a fixed order. Scales are stored in eighths as one byte each,
 * so they round-trip only to the nearest 1/8. The ID is never written; `read` takes it as a
 * parameter, and `equals` and `hashCode` ignore it.
 */
package app.geo.proj;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public final class Style {

  private static final int[] EMPTY_INTS = new int[]{};
  private static final float[] EMPTY_FLOATS = new float[]{};

  /**
   * One shared default with ID 0 and empty tables, returned whenever a style lookup fails.
   */
  private static Style defaultStyle =
      new Style(0, EMPTY_INTS, EMPTY_INTS, EMPTY_FLOATS, 0, 0);

  private int id;
  private int[] keys;
  private int[] values;
  private float[] scales;
  private int extra;
  private int flags;

  public Style(
      int id,
      int[] keys,
      int[] values,
      float[] scales,
      int extra,
      int flags) {
    this.id = id;
    this.keys = keys;
    this.values = values;
    this.scales = scales;
    this.extra = extra;
    this.flags = flags;
  }

  /**
   * Rounds to the nearest eighth: 1.3 gives 8*1.3+0.5=10.9, which becomes 10 and decodes to 1.25.
   * `writeByte` keeps only the low 8 bits, so values above 255 wrap.
   */
  private static int encodeScale(float f) {
    return (int) (8f * f + 0.5f);
  }

  public static Style getDefault() {
    return defaultStyle;
  }

  public static Style read(int id, DataInput input) throws IOException {
    int count = VarIntCodec.readVarInt(input);
    // An empty table reuses the shared empty array instead of allocating one.
    int[] keys = (count > 0) ? new int[count] : EMPTY_INTS;
    for (int i=0; i < count; i++) {
      keys[i] = input.readInt();
    }
    count = VarIntCodec.readVarInt(input);
    int[] values = (count > 0) ? new int[count] : EMPTY_INTS;
    // Values and scales share one count, so index i in each refers to the same entry.
    float[] scales = (count > 0) ? new float[count] : EMPTY_FLOATS;
    for (int i=0; i < count; i++) {
      values[i] = input.readInt();
      scales[i] = decodeScale(input.readUnsignedByte());
    }
    int extra = input.readInt();
    int flags  = input.readUnsignedByte();
    return new Style(id, keys, values, scales, extra, flags);
  }

  private static float decodeScale(int i) {
    return ((float) i) / 8f;
  }

  public int getValue(int i) {
    return values[i];
  }

  /**
   * The field order must match `read` exactly.
   */
  public void write(DataOutput output) throws IOException {
    VarIntCodec.writeVarInt(output, keys.length);
    for (int i=0; i < keys.length; i++) {
      output.writeInt(keys[i]);
    }
    VarIntCodec.writeVarInt(output, values.length);
    for (int i=0; i < values.length; i++) {
      output.writeInt(values[i]);
      output.writeByte(encodeScale(scales[i]));
    }
    output.writeInt(extra);
    output.writeByte(flags);
  }

  public float getScale(int i) {
    return scales[i];
  }

  public int getId() {
    return id;
  }

  public int getValueCount() {
    return values.length;
  }

  public int getKey(int i) {
    return keys[i];
  }

  public int getKeyCount() {
    return keys.length;
  }

  public int getFlags() {
    return flags;
  }

  /**
   * The ID is not compared, so identical styles stored at different table positions are equal;
   * `hashCode` excludes the ID to match.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof Style)) {
      return false;
    }
    Style other = (Style) o;
    return Arrays.equals(keys, other.keys)
        && Arrays.equals(values, other.values)
        && Arrays.equals(scales, other.scales)
        && (extra == other.extra)
        && (flags == other.flags);
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + Arrays.hashCode(keys);
    result = prime * result + Arrays.hashCode(values);
    result = prime * result + Arrays.hashCode(scales);
    result = prime * result + extra;
    result = prime * result + flags;
    return result;
  }

}
