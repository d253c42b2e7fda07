/*
 * Represents an axis-aligned integer rectangle by its min and max corners. Its own point,
 * containment and rectangle-overlap tests count edges as inside. Static factories build it from a
 * coordinate list, a point array, two opposite corners in any order, or a centre and radius.
 * union, intersection and expand always return new rectangles. The constructor does not reorder
 * its arguments, so callers must pass min before max.
 */
package app.geo.proj;

public final class BoundingRect extends Shape {
  /**
   * These are the off-diagonal corners, built on first request in pointAt; volatile means a thread
   * that reads a non-null field sees the finished vector.
   */
  private volatile Vector2 topRight, bottomLeft;
  private Vector2 min, max;

  public BoundingRect(Vector2 min, Vector2 max) {
    this.min = min;
    this.max = max;
  }

  public static BoundingRect boundsOf(CoordList coordList) {
    // The vector from get(0) is reused as scratch space for the later points and is finally set to
    // the minimum, becoming the min corner of the result.
    Vector2 p = coordList.get(0);
    int minX = p.x, maxX = p.x, minY = p.y, maxY = p.y;
    for (int i = 1; i < coordList.size(); i++) {
      coordList.getPoint(i, p);
      if (p.x < minX) minX = p.x;
      if (p.x > maxX) maxX = p.x;
      if (p.y < minY) minY = p.y;
      if (p.y > maxY) maxY = p.y;
    }
    p.set(minX, minY);
    return new BoundingRect(p, new Vector2(maxX, maxY));
  }

  /**
   * Builds a square around p: p=(10,20) with distance 5 gives [(5,15),(15,25)]. Unlike expand, a
   * negative distance is not rejected here.
   */
  public static BoundingRect inflate(Vector2 p, int distance) {
    return new BoundingRect(
        new Vector2(p.x - distance, p.y - distance),
        new Vector2(p.x + distance, p.y + distance));
  }

  public static BoundingRect fromCorners(Vector2 corner1, Vector2 corner2) {
    int minX, maxX, minY, maxY;
    // Ties fall to the else branch, which yields the same values. For example, corners (5,1) and
    // (2,4) give min (2,1) and max (5,4).
    if (corner1.x < corner2.x) {
      minX = corner1.x;
      maxX = corner2.x;
    } else {
      minX = corner2.x;
      maxX = corner1.x;
    }
    if (corner1.y < corner2.y) {
      minY = corner1.y;
      maxY = corner2.y;
    } else {
      minY = corner2.y;
      maxY = corner1.y;
    }
    return new BoundingRect(new Vector2(minX, minY), new Vector2(maxX, maxY));
  }

  public static BoundingRect fromPoints(Vector2[] points) {
    // An empty array throws ArrayIndexOutOfBoundsException here. Fresh corner vectors are built,
    // so no input point becomes a corner.
    Vector2 p = points[0];
    int minX = p.x, maxX = p.x, minY = p.y, maxY = p.y;
    for (int i = 1; i < points.length; i++) {
      p = points[i];
      if (p.x < minX) minX = p.x;
      if (p.x > maxX) maxX = p.x;
      if (p.y < minY) minY = p.y;
      if (p.y > maxY) maxY = p.y;
    }
    return new BoundingRect(new Vector2(minX, minY), new Vector2(maxX, maxY));
  }

  @Override
  public int pointCount() {
    return 4;
  }

  @Override
  public Vector2 pointAt(int index) {
    // Corners run (max.x,min.y), max, (min.x,max.y), min; indices 1 and 3 return the stored
    // vectors themselves.
    switch (index) {
      case 0:
        if (topRight == null) topRight = new Vector2(max.x, min.y);
        return topRight;
      case 1:
        return max;
      case 2:
        if (bottomLeft == null) bottomLeft = new Vector2(min.x, max.y);
        return bottomLeft;
      case 3:
        return min;
      default:
        throw new ArrayIndexOutOfBoundsException();
    }
  }

  public BoundingRect union(BoundingRect other) {
    BoundingRect result =
        new BoundingRect(
            new Vector2(Math.min(min.x, other.min.x), Math.min(min.y, other.min.y)),
            new Vector2(Math.max(max.x, other.max.x), Math.max(max.y, other.max.y)));
    return result;
  }

  @Override
  public boolean contains(Vector2 point) {
    return point.x >= min.x
        && point.x <= max.x
        && point.y >= min.y
        && point.y <= max.y;
  }

  @Override
  public boolean containsShape(Shape shape) {
    // Compares against the other shape's bounding rectangle, which lies inside this one exactly
    // when the shape itself does.
    BoundingRect other = shape.bounds();
    return min.x <= other.min.x
        && min.y <= other.min.y
        && max.x >= other.max.x
        && max.y >= other.max.y;
  }

  @Override
  public BoundingRect bounds() {
    return this;
  }

  public BoundingRect expand(int distance) {
    if (distance < 0) {
      throw new IllegalArgumentException("distance cannot be negative: " + distance);
    }
    return new BoundingRect(
        new Vector2(min.x - distance, min.y - distance),
        new Vector2(max.x + distance, max.y + distance));
  }

  public BoundingRect intersection(BoundingRect other) {
    Vector2 minPoint =
        new Vector2(Math.max(min.x, other.min.x), Math.max(min.y, other.min.y));
    Vector2 maxPoint =
        new Vector2(Math.min(max.x, other.max.x), Math.min(max.y, other.max.y));
    // Disjoint rectangles give null. Rectangles that only touch give a degenerate one:
    // [(0,0),(5,5)] and [(5,0),(9,5)] give [(5,0),(5,5)].
    if (minPoint.x > maxPoint.x || minPoint.y > maxPoint.y) return null;
    return new BoundingRect(minPoint, maxPoint);
  }

  @Override
  public boolean intersects(Shape other) {
    // Rectangles use a direct interval check in which shared edges count as overlap; other shapes
    // go to Shape's own test.
    if (other instanceof BoundingRect) {
      BoundingRect rect = (BoundingRect) other;
      return min.x <= rect.max.x
          && min.y <= rect.max.y
          && max.x >= rect.min.x
          && max.y >= rect.min.y;
    } else return super.intersects(other);
  }

  public Vector2 getMin() {
    return min;
  }

  public Vector2 getMax() {
    return max;
  }

  public Vector2 center() {
    // Integer division truncates toward zero, so min.x -3 and max.x 0 give a centre x of -1.
    return new Vector2((min.x + max.x) / 2, (min.y + max.y) / 2);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (!(obj instanceof BoundingRect)) return false;
    BoundingRect other = (BoundingRect) obj;
    return other.max.equals(max) && other.min.equals(min);
  }

  public int getWidth() {
    // Width and height are plain differences, so a single-point rectangle measures 0 by 0.
    return max.x - min.x;
  }

  public int getHeight() {
    return max.y - min.y;
  }

  @Override
  public Vector2 minPoint() {
    return min;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + max.hashCode();
    result = prime * result + min.hashCode();
    return result;
  }

  @Override
  public String toString() {
    return "[" + min + ", " + max + "]";
  }
}
