package app.ids;

/**
 * Stores a layer's index in the saved layer state as a zig-zag number, so that the "no index"
 * value -1 stays as short as the small indices are.
 */
public final class LayerIdCodec {

  private LayerIdCodec() {
  }

  /** 0 gives 0, -1 gives 1, 1 gives 2, -2 gives 3. */
  public static long encode(int id) {
    return ((long) id << 1) ^ ((long) id >> 63);
  }

  public static int decode(long value) {
    return (int) ((value >>> 1) ^ -(value & 1));
  }
}
