/*
 * Views the half-open range [start, end) of a shared `CoordList` without copying it. Indexes
 * passed to accessors are relative to `start`, and `copy` produces a separate list. Two slices are
 * equal only when their range bounds and lists match.
 */
package app.geo.proj;

public final class TriangleSlice {

  private final CoordList coords;
  private final int start;
  private final int end;

  public TriangleSlice(CoordList coords, int start) {
    this.coords = coords;
    this.start = start;
    // With no end given, the slice runs to the current end of the list.
    this.end = coords.size();
  }

  public TriangleSlice(CoordList coords, int start, int end) {
    this.coords = coords;
    this.start = start;
    this.end = end;
  }

  /** The vertex count */
  public int size() {
    // For example, start 2 and end 5 give 3 vertices.
    return (end - start);
  }

  public Vector2 get(int i) {
    // Index 0 maps to the list's `start` position.
    return coords.get(start + i);
  }

  public void getPoint(int i, Vector2 v) {
    coords.getPoint(start + i, v);
  }

  public int getStart() {
    return start;
  }

  public int getEnd() {
    return end;
  }

  public CoordList getBuffer() {
    return coords;
  }

  /**
   * Returns a copy of the slice as a new coordinate list.
   */
  public CoordList copy() {
    int size = size();
    int[] ints = new int[3 * size];
    Vector2 v = new Vector2();
    for (int i = 0; i < size; i++) {
      coords.getPoint(start + i, v);
      // Writes the vertex into slot i of the new array, three ints per vertex.
      v.writeTo(ints, i);
    }
    return CoordList.fromArray(ints);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof TriangleSlice)) {
      return false;
    }
    TriangleSlice other = (TriangleSlice) o;
    // Slices covering the same points over different or shifted lists are not equal.
    return (other.start == start)
        && (other.end == end)
        && other.coords.equals(coords);
  }

  public BoundingRect bounds() {
    // The first vertex seeds all four extremes, so the loop starts at `start + 1`; the slice needs
    // at least one vertex.
    Vector2 v = coords.get(start);
    int maxX = v.x;
    int maxY = v.y;
    int minX = maxX;
    int minY = maxY;
    for (int i = start + 1; i < end; i++) {
      coords.getPoint(i, v);
      if (v.x < minX) {
        minX = v.x;
      }
      if (v.x > maxX) {
        maxX = v.x;
      }
      if (v.y < minY) {
        minY = v.y;
      }
      if (v.y > maxY) {
        maxY = v.y;
      }
    }
    // The vector from `get` is reused as scratch during the loop and then becomes the min corner.
    v.set(minX, minY);
    Vector2 max = new Vector2(maxX, maxY);
    return new BoundingRect(v, max);
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + start;
    result = prime * result + end;
    result = prime * result + coords.hashCode();
    return result;
  }

  @Override
  public String toString() {
    // Prints start, end and the list in that order.
    return "[("+start+","+end+","+coords+"]";
  }

}
