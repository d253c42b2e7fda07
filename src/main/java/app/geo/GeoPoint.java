package app.geo;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A point on the earth, latitude and longitude in micro-degrees. Pixel positions are those of the
 * Mercator map at a zoom level, with x growing east and y growing south from the top left corner.
 */
public final class GeoPoint implements Geometry {
  /** Mean earth radius in meters. */
  private static final double EARTH_RADIUS = 6371009.0;

  /** Meters per degree of longitude at the equator. */
  private static final double METERS_PER_DEGREE = 111319.49;

  private static final double MAX_LATITUDE = 85.05112878;

  private final int latitude;
  private final int longitude;

  public GeoPoint(int latitudeE6, int longitudeE6) {
    this.latitude = latitudeE6;
    this.longitude = longitudeE6;
  }

  /** The point at the given pixel position of the map at the given zoom level. */
  public static GeoPoint fromRaw(int x, int y, int zoomLevel) {
    double size = 256.0 * (1L << zoomLevel);
    double lng = x / size * 360.0 - 180.0;
    double n = Math.PI * (1 - 2 * y / size);
    double lat = Math.toDegrees(Math.atan(0.5 * (Math.exp(n) - Math.exp(-n))));
    return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lng * 1E6));
  }

  /** Parses a coordinate in decimal degrees, such as "37.42", into micro-degrees. */
  public static int parseCoordinate(String degrees) {
    return (int) Math.round(Double.parseDouble(degrees.trim()) * 1E6);
  }

  /** Formats a latitude and longitude in micro-degrees as "lat,lng" in decimal degrees. */
  public static String format(int latitudeE6, int longitudeE6) {
    return formatE6(latitudeE6) + "," + formatE6(longitudeE6);
  }

  private static String formatE6(int value) {
    StringBuffer sb = new StringBuffer();
    long v = value;
    if (v < 0) {
      sb.append('-');
      v = -v;
    }
    sb.append(v / 1000000).append('.');
    String fraction = String.valueOf(v % 1000000);
    for (int i = fraction.length(); i < 6; i++) {
      sb.append('0');
    }
    return sb.append(fraction).toString();
  }

  public static GeoPoint read(DataInput in) throws IOException {
    int lat = in.readInt();
    int lng = in.readInt();
    return new GeoPoint(lat, lng);
  }

  public static void write(GeoPoint point, DataOutput out) throws IOException {
    out.writeInt(point.latitude);
    out.writeInt(point.longitude);
  }

  /** Latitude in micro-degrees. */
  public int getLatitude() {
    return latitude;
  }

  /** Longitude in micro-degrees. */
  public int getLongitude() {
    return longitude;
  }

  public int getType() {
    return 1;
  }

  public GeoPoint getCenter() {
    return this;
  }

  /** Pixel x of this point on the map at the given zoom. */
  public int pixelX(ZoomLevel zoom) {
    double size = zoom.getMapSize();
    return (int) ((longitude / 1E6 + 180.0) / 360.0 * size);
  }

  /** Pixel y of this point on the map at the given zoom. */
  public int pixelY(ZoomLevel zoom) {
    double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude / 1E6));
    double sin = Math.sin(Math.toRadians(lat));
    double mercator = 0.5 * Math.log((1 + sin) / (1 - sin));
    return (int) ((0.5 - mercator / (2 * Math.PI)) * zoom.getMapSize());
  }

  /** The point dx, dy pixels away on the map at the given zoom; x wraps around the world. */
  public GeoPoint offset(int dx, int dy, ZoomLevel zoom) {
    int size = zoom.getMapSize();
    long x = ((long) pixelX(zoom) + dx) % size;
    if (x < 0) {
      x += size;
    }
    return fromRaw((int) x, pixelY(zoom) + dy, zoom.getLevel());
  }

  /** The point moved by the given micro-degrees of latitude and longitude. */
  public GeoPoint translate(int dLatitude, int dLongitude) {
    return new GeoPoint(latitude + dLatitude, longitude + dLongitude);
  }

  /** Micro-degrees of longitude that the given meters span at this latitude. */
  public int metersToUnits(int meters) {
    double cos = Math.cos(Math.toRadians(latitude / 1E6));
    return (int) (meters / (METERS_PER_DEGREE * Math.max(cos, 1E-6)) * 1E6);
  }

  /** Great-circle distance in meters. */
  public long distanceTo(GeoPoint other) {
    double lat1 = Math.toRadians(latitude / 1E6);
    double lat2 = Math.toRadians(other.latitude / 1E6);
    double dLat = lat2 - lat1;
    double dLng = Math.toRadians((other.longitude - longitude) / 1E6);
    double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
        + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
    return Math.round(2 * EARTH_RADIUS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
  }

  /** Square of the distance in meters. */
  public long squaredDistance(GeoPoint other) {
    long d = distanceTo(other);
    return d * d;
  }

  /** Square of the distance in pixels on the map at the given zoom. */
  public long squaredDistanceAt(GeoPoint other, ZoomLevel zoom) {
    long dx = pixelX(zoom) - other.pixelX(zoom);
    long dy = pixelY(zoom) - other.pixelY(zoom);
    return dx * dx + dy * dy;
  }

  /** A key that orders points by latitude, then longitude. */
  public long toKey() {
    return ((long) latitude << 32) | (longitude & 0xFFFFFFFFL);
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof GeoPoint)) {
      return false;
    }
    GeoPoint p = (GeoPoint) o;
    return p.latitude == latitude && p.longitude == longitude;
  }

  @Override
  public int hashCode() {
    return latitude * 31 + longitude;
  }

  @Override
  public String toString() {
    return format(latitude, longitude);
  }
}
