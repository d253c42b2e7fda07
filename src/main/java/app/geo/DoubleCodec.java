package app.geo;

/**
 * Longs as the server sends them: each value travels as the bits of an IEEE double. Points are
 * packed into one such value by interleaving the bits of their pixel coordinates at zoom 18, so
 * that nearby points get nearby values and an area becomes ranges of values.
 */
public final class DoubleCodec {
  /** Zoom of the packed pixel coordinates; 26 bits each, 52 in all, fit a double exactly. */
  private static final int PACK_ZOOM = 18;

  private DoubleCodec() {
  }

  public static long encode(long value) {
    return Double.doubleToLongBits((double) value);
  }

  public static long decode(long bits) {
    return (long) Double.longBitsToDouble(bits);
  }

  /** Pixel x and y of the point at the packing zoom. */
  public static int[] toCoordinates(GeoPoint point) {
    ZoomLevel zoom = ZoomLevel.of(PACK_ZOOM);
    return new int[] {point.pixelX(zoom), point.pixelY(zoom)};
  }

  /** Interleaves the bits of x and y, x in the odd bits and y in the even ones. */
  public static long pack(int[] coordinates) {
    long result = 0;
    for (int bit = 0; bit < 26; bit++) {
      result |= ((long) (coordinates[1] >> bit) & 1) << (2 * bit);
      result |= ((long) (coordinates[0] >> bit) & 1) << (2 * bit + 1);
    }
    return result;
  }
}
