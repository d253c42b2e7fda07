package app.geo.proj;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/**
 * A polyline in map coordinates, stored as packed x, y, z triples.
 */
public final class CoordList {
  private final int[] coords;

  private CoordList(int[] coords) {
    this.coords = coords;
  }

  /** Wraps packed x, y, z triples; the array is not copied. */
  public static CoordList fromArray(int[] coords) {
    return new CoordList(coords);
  }

  public static CoordList of(Vector2 a, Vector2 b) {
    int[] coords = new int[6];
    a.writeTo(coords, 0);
    b.writeTo(coords, 1);
    return new CoordList(coords);
  }

  /** Reads a point count followed by the points relative to the tile's origin. */
  public static CoordList read(DataInput in, TileKey tile) throws IOException {
    int count = VarIntCodec.readVarInt(in);
    if (count < 0 || count > Integer.MAX_VALUE / 3) {
      throw new IOException("Malformed CoordList, " + count + " points");
    }
    int[] coords = new int[3 * count];
    for (int i = 0; i < count; i++) {
      Vector2.readInto(in, tile, coords, i);
    }
    return new CoordList(coords);
  }

  public void write(TileKey tile, DataOutput out) throws IOException {
    int count = size();
    VarIntCodec.writeVarInt(out, count);
    for (int i = 0; i < count; i++) {
      Vector2.writeFrom(coords, i, tile, out);
    }
  }

  /** The number of points. */
  public int size() {
    return coords.length / 3;
  }

  public Vector2 get(int i) {
    Vector2 v = new Vector2();
    getPoint(i, v);
    return v;
  }

  /** Copies point i into v. */
  public void getPoint(int i, Vector2 v) {
    v.set(coords[3 * i], coords[3 * i + 1], coords[3 * i + 2]);
  }

  public Vector2 last() {
    return get(size() - 1);
  }

  public void lastPoint(Vector2 v) {
    getPoint(size() - 1, v);
  }

  /** Length of segment i, from point i to point i + 1. */
  public float segmentLength(int i) {
    double dx = coords[3 * i + 3] - coords[3 * i];
    double dy = coords[3 * i + 4] - coords[3 * i + 1];
    return (float) Math.sqrt(dx * dx + dy * dy);
  }

  /** Total length of the polyline. */
  public float length() {
    float total = 0;
    for (int i = 0; i < size() - 1; i++) {
      total += segmentLength(i);
    }
    return total;
  }

  /** Compass heading in degrees of segment i. */
  public float bearing(int i) {
    return GeometryUtils.angleOf(coords[3 * i + 3] - coords[3 * i],
        coords[3 * i + 4] - coords[3 * i + 1]);
  }

  /** The point at the given fraction of the total length; 0 is the first point. */
  public Vector2 pointAt(float fraction) {
    float remaining = fraction * length();
    int last = size() - 1;
    for (int i = 0; i < last; i++) {
      float segment = segmentLength(i);
      if (remaining <= segment && segment > 0) {
        Vector2 out = new Vector2();
        Vector2.lerp(get(i), get(i + 1), remaining / segment, out);
        return out;
      }
      remaining -= segment;
    }
    return get(last);
  }

  /**
   * Returns the polyline with the given length cut from each end. A polyline not longer than
   * twice that length shrinks to its middle point.
   */
  public CoordList truncate(float distance) {
    float total = length();
    if (total <= 2 * distance) {
      Vector2 mid = pointAt(0.5f);
      return of(mid, mid);
    }
    Vector2 start = pointAt(distance / total);
    Vector2 end = pointAt(1f - distance / total);
    float startAt = distance;
    float endAt = total - distance;
    TriangleListBuilder builder = new TriangleListBuilder(size());
    builder.add(start);
    float along = 0;
    for (int i = 0; i < size() - 1; i++) {
      along += segmentLength(i);
      if (along > startAt && along < endAt) {
        builder.add(get(i + 1));
      }
    }
    builder.add(end);
    return builder.build();
  }

  public CoordList reversed() {
    int n = size();
    int[] out = new int[coords.length];
    for (int i = 0; i < n; i++) {
      System.arraycopy(coords, 3 * (n - 1 - i), out, 3 * i, 3);
    }
    return new CoordList(out);
  }

  /**
   * Marks the points to keep when drawing at the given scale: the first and the last point, and
   * each point at least minDist pixels of scale units from the last kept one.
   */
  public boolean[] simplifyFlags(float scale, int minDist) {
    int n = size();
    boolean[] keep = new boolean[n];
    if (n == 0) {
      return keep;
    }
    double limit = (double) scale * minDist;
    keep[0] = true;
    keep[n - 1] = true;
    int kept = 0;
    for (int i = 1; i < n - 1; i++) {
      double dx = coords[3 * i] - coords[3 * kept];
      double dy = coords[3 * i + 1] - coords[3 * kept + 1];
      if (Math.sqrt(dx * dx + dy * dy) >= limit) {
        keep[i] = true;
        kept = i;
      }
    }
    return keep;
  }

  public BoundingRect getBounds() {
    return BoundingRect.boundsOf(this);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof CoordList && Arrays.equals(coords, ((CoordList) o).coords);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(coords);
  }

  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer("[");
    for (int i = 0; i < size(); i++) {
      if (i > 0) {
        sb.append(',');
      }
      sb.append(get(i));
    }
    return sb.append(']').toString();
  }
}
