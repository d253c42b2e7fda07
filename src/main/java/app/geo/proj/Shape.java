package app.geo.proj;

/**
 * A closed shape in map coordinates, given by its vertices.
 */
public abstract class Shape {

  public abstract int pointCount();

  public abstract Vector2 pointAt(int index);

  public abstract boolean contains(Vector2 point);

  public abstract BoundingRect bounds();

  /** True when every vertex of the shape lies inside this one. */
  public boolean containsShape(Shape shape) {
    for (int i = 0; i < shape.pointCount(); i++) {
      if (!contains(shape.pointAt(i))) {
        return false;
      }
    }
    return true;
  }

  /** True when the two shapes overlap: a vertex of one lies in the other, or two edges cross. */
  public boolean intersects(Shape other) {
    if (!bounds().intersects(other.bounds())) {
      return false;
    }
    if (contains(other.pointAt(0)) || other.contains(pointAt(0))) {
      return true;
    }
    int n = pointCount();
    int m = other.pointCount();
    for (int i = 0; i < n; i++) {
      Vector2 a = pointAt(i);
      Vector2 b = pointAt((i + 1) % n);
      for (int j = 0; j < m; j++) {
        if (GeometryUtils.segmentsCross(a, b, other.pointAt(j), other.pointAt((j + 1) % m))) {
          return true;
        }
      }
    }
    return false;
  }

  /** The corner of the bounds with the smallest coordinates. */
  public Vector2 minPoint() {
    return bounds().getMin();
  }
}
