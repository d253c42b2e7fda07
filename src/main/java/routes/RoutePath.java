package routes;

import app.geo.GeoPoint;

/**
 * The line of a route calculated elsewhere (the navigation app hands it to a search as the
 * "routePolyline" extra), to search along.
 */
public class RoutePath {
  private final GeoPoint[] points;

  private RoutePath(GeoPoint[] points) {
    this.points = points;
  }

  /**
   * Decodes points packed as SearchActivity.encodeRoute packs them: 8 bytes each, the latitude
   * then the longitude in millionths of a degree, big-endian. Trailing bytes short of a point are
   * ignored.
   */
  public static RoutePath fromBytes(byte[] data) {
    GeoPoint[] points = new GeoPoint[data == null ? 0 : data.length / 8];
    for (int i = 0; i < points.length; i++) {
      points[i] = new GeoPoint(readInt(data, i * 8), readInt(data, i * 8 + 4));
    }
    return new RoutePath(points);
  }

  /** The points of the line, in order. */
  public GeoPoint[] getVertices() {
    return points;
  }

  /** Packs points as fromBytes reads them: latitude then longitude, 4 bytes each, big-endian. */
  public static byte[] encode(GeoPoint[] points) {
    byte[] data = new byte[points.length * 8];
    for (int i = 0; i < points.length; i++) {
      writeInt(data, i * 8, points[i].getLatitude());
      writeInt(data, i * 8 + 4, points[i].getLongitude());
    }
    return data;
  }

  private static void writeInt(byte[] data, int offset, int value) {
    data[offset] = (byte) (value >>> 24);
    data[offset + 1] = (byte) (value >>> 16);
    data[offset + 2] = (byte) (value >>> 8);
    data[offset + 3] = (byte) value;
  }

  private static int readInt(byte[] data, int offset) {
    return ((data[offset] & 0xFF) << 24) | ((data[offset + 1] & 0xFF) << 16)
        | ((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF);
  }
}
