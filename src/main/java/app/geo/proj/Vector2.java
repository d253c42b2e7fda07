package app.geo.proj;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A point or vector in map coordinates. The world spans 2^30 units on each axis, from -2^29 to
 * 2^29, in the Mercator projection: x grows east, y grows north. z is a third component (height,
 * level or the third axis of a camera vector).
 */
public final class Vector2 {
  /** World width in units. */
  private static final double WORLD = 1 << 30;

  /** Earth circumference at the equator in meters. */
  private static final double EARTH_CIRCUMFERENCE = 40075016.68;

  /** Highest latitude that the projection shows. */
  private static final double MAX_LATITUDE = 85.05112878;

  public int x;
  public int y;
  public int z;

  public Vector2() {
  }

  public Vector2(int x, int y) {
    this.x = x;
    this.y = y;
  }

  public Vector2(int x, int y, int z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  /** Projects a latitude and longitude in micro-degrees. */
  public static Vector2 of(int latE6, int lngE6) {
    return fromLatLng(latE6 * 1.0E-6, lngE6 * 1.0E-6);
  }

  /** Projects a latitude and longitude in degrees. */
  public static Vector2 fromLatLng(double lat, double lng) {
    lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, lat));
    double sin = Math.sin(Math.toRadians(lat));
    double my = 0.5 * Math.log((1 + sin) / (1 - sin));
    return new Vector2((int) Math.round(lng / 360.0 * WORLD),
        (int) Math.round(my / (2 * Math.PI) * WORLD));
  }

  public static Vector2 copyOf(Vector2 v) {
    return new Vector2(v.x, v.y, v.z);
  }

  /** Map units per meter at the given latitude in degrees. */
  public static double unitsPerMeter(double latitude) {
    return WORLD / (EARTH_CIRCUMFERENCE * Math.cos(Math.toRadians(latitude)));
  }

  /** Map units per meter at the given y. */
  public static double scaleAt(double y) {
    return WORLD / EARTH_CIRCUMFERENCE * cosh(y * 2 * Math.PI / WORLD);
  }

  private static double cosh(double v) {
    return (Math.exp(v) + Math.exp(-v)) / 2;
  }

  /** Latitude in degrees. */
  public double getLatitude() {
    return Math.toDegrees(2 * Math.atan(Math.exp(y * 2 * Math.PI / WORLD)) - Math.PI / 2);
  }

  /** Longitude in degrees. */
  public double getLongitude() {
    return x * 360.0 / WORLD;
  }

  public int getLatE6() {
    return (int) Math.round(getLatitude() * 1.0E6);
  }

  public int getLngE6() {
    return (int) Math.round(getLongitude() * 1.0E6);
  }

  public int getX() {
    return x;
  }

  public int getY() {
    return y;
  }

  public int getZ() {
    return z;
  }

  public void setX(int x) {
    this.x = x;
  }

  public void setY(int y) {
    this.y = y;
  }

  public void setZ(int z) {
    this.z = z;
  }

  public void set(int x, int y) {
    this.x = x;
    this.y = y;
  }

  public void set(int x, int y, int z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  public void set(Vector2 v) {
    set(v.x, v.y, v.z);
  }

  public Vector2 plus(Vector2 v) {
    return new Vector2(x + v.x, y + v.y, z + v.z);
  }

  public Vector2 minus(Vector2 v) {
    return new Vector2(x - v.x, y - v.y, z - v.z);
  }

  /** Cross product of the two vectors taken in three dimensions. */
  public Vector2 cross(Vector2 v) {
    return new Vector2((int) ((long) y * v.z - (long) z * v.y),
        (int) ((long) z * v.x - (long) x * v.z),
        (int) ((long) x * v.y - (long) y * v.x));
  }

  /** The point at fraction t of the way from this point to v. */
  public Vector2 interpolate(Vector2 v, float t) {
    Vector2 out = new Vector2();
    lerp(this, v, t, out);
    return out;
  }

  public float length() {
    return (float) Math.sqrt((double) x * x + (double) y * y + (double) z * z);
  }

  public float distanceTo(Vector2 v) {
    return (float) Math.sqrt(distanceSquared(v));
  }

  public float distanceSquared(Vector2 v) {
    double dx = x - v.x;
    double dy = y - v.y;
    double dz = z - v.z;
    return (float) (dx * dx + dy * dy + dz * dz);
  }

  public static void add(Vector2 a, Vector2 b, Vector2 out) {
    out.set(a.x + b.x, a.y + b.y, a.z + b.z);
  }

  public static void subtract(Vector2 a, Vector2 b, Vector2 out) {
    out.set(a.x - b.x, a.y - b.y, a.z - b.z);
  }

  public static void scale(Vector2 v, float factor, Vector2 out) {
    out.set(Math.round(v.x * factor), Math.round(v.y * factor), Math.round(v.z * factor));
  }

  /** Writes into out the vector v scaled to the given length. */
  public static void setLength(Vector2 v, float length, Vector2 out) {
    float current = v.length();
    if (current == 0) {
      out.set(v);
    } else {
      scale(v, length / current, out);
    }
  }

  /** Writes into out the point at fraction t from a to b. */
  public static void lerp(Vector2 a, Vector2 b, float t, Vector2 out) {
    out.set(Math.round(a.x + (b.x - a.x) * t), Math.round(a.y + (b.y - a.y) * t),
        Math.round(a.z + (b.z - a.z) * t));
  }

  /** Fraction along a to b at which p projects onto the line through them. */
  public static float projectOffset(Vector2 a, Vector2 b, Vector2 p) {
    double dx = b.x - a.x;
    double dy = b.y - a.y;
    double len2 = dx * dx + dy * dy;
    if (len2 == 0) {
      return 0;
    }
    return (float) (((p.x - a.x) * dx + (p.y - a.y) * dy) / len2);
  }

  /**
   * Writes into out the point of segment a-b nearest to p and returns the distance from p to it.
   */
  public static float distanceToSegment(Vector2 a, Vector2 b, Vector2 p, Vector2 out) {
    float t = Math.max(0f, Math.min(1f, projectOffset(a, b, p)));
    out.set((int) Math.round(a.x + (b.x - a.x) * (double) t),
        (int) Math.round(a.y + (b.y - a.y) * (double) t));
    double dx = p.x - out.x;
    double dy = p.y - out.y;
    return (float) Math.sqrt(dx * dx + dy * dy);
  }

  /** Reads a point stored relative to the tile's origin. */
  public static Vector2 read(DataInput in, TileKey tile) throws IOException {
    int[] v = new int[3];
    readInto(in, tile, v, 0);
    return new Vector2(v[0], v[1], v[2]);
  }

  /** Reads a point relative to the tile's origin into data[3 * index] and the two after it. */
  public static void readInto(DataInput in, TileKey tile, int[] data, int index) throws IOException {
    int i = 3 * index;
    data[i] = tile.originX + (VarIntCodec.readVarInt(in) << tile.shift);
    data[i + 1] = tile.originY + (VarIntCodec.readVarInt(in) << tile.shift);
    data[i + 2] = VarIntCodec.readVarInt(in);
  }

  /** Writes the point at data[3 * index] relative to the tile's origin. */
  public static void writeFrom(int[] data, int index, TileKey tile, DataOutput out)
      throws IOException {
    int i = 3 * index;
    VarIntCodec.writeVarInt(out, (data[i] - tile.originX) >> tile.shift);
    VarIntCodec.writeVarInt(out, (data[i + 1] - tile.originY) >> tile.shift);
    VarIntCodec.writeVarInt(out, data[i + 2]);
  }

  public void write(TileKey tile, DataOutput out) throws IOException {
    int[] v = new int[3];
    writeTo(v, 0);
    writeFrom(v, 0, tile, out);
  }

  /** Stores x, y and z at data[3 * index]. */
  public void writeTo(int[] data, int index) {
    data[3 * index] = x;
    data[3 * index + 1] = y;
    data[3 * index + 2] = z;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof Vector2)) {
      return false;
    }
    Vector2 v = (Vector2) o;
    return v.x == x && v.y == y && v.z == z;
  }

  @Override
  public int hashCode() {
    return (x * 31 + y) * 31 + z;
  }

  @Override
  public String toString() {
    return "(" + x + "," + y + "," + z + ")";
  }
}
