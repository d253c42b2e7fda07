/*
 * Keeps four vertices in an array plus their bounding rectangle, which is computed once at
 * construction. Point containment counts the edges for which GeometryUtils.isAboveSegment holds
 * and accepts exactly one. Shape containment first rejects by bounding boxes, then requires every
 * vertex of the other shape to be contained.
 */
package app.geo.proj;

import java.util.Arrays;

/** Quadrilateral defined by its four vertices. */
public final class Quad extends Shape {
  private Vector2[] points;
  private BoundingRect bounds;

  private Quad(Vector2[] points) {
    this.points = points;
    this.bounds = BoundingRect.fromPoints(points);
  }

  public static Quad of(Vector2 point0, Vector2 point1, Vector2 point2, Vector2 point3) {
    Vector2[] points = new Vector2[4];
    points[0] = point0;
    points[1] = point1;
    // The last two arguments swap places, so the array holds point0, point1, point3, point2. As a
    // result getVertex2 returns point3 and getVertex3 returns point2.
    points[2] = point3;
    points[3] = point2;
    return new Quad(points);
  }

  @Override
  public int pointCount() {
    return 4;
  }

  @Override
  public Vector2 pointAt(int index) {
    return points[index];
  }

  @Override
  public boolean contains(Vector2 point) {
    int count = 0;
    if (GeometryUtils.isAboveSegment(points[0], points[1], point)) count++;
    if (GeometryUtils.isAboveSegment(points[1], points[2], point)) count++;
    if (GeometryUtils.isAboveSegment(points[2], points[3], point)) count++;
    if (GeometryUtils.isAboveSegment(points[3], points[0], point)) count++;
    return count == 1;
  }

  @Override
  public boolean containsShape(Shape shape) {
    // Disjoint bounding boxes rule out containment before any vertex is tested.
    if (!bounds().intersects(shape.bounds())) return false;
    for (int i = 0; i < shape.pointCount(); i++) {
      if (!contains(shape.pointAt(i))) return false;
    }
    return true;
  }

  @Override
  public BoundingRect bounds() {
    return bounds;
  }

  public Vector2 getVertex0() {
    return points[0];
  }

  public Vector2 getVertex1() {
    return points[1];
  }

  public Vector2 getVertex2() {
    return points[2];
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (!(obj instanceof Quad)) return false;
    Quad other = (Quad) obj;
    // Equality compares vertices position by position, so the same outline listed from another
    // start vertex is not equal.
    return Arrays.equals(points, other.points);
  }

  public Vector2 getVertex3() {
    return points[3];
  }

  @Override
  public Vector2 minPoint() {
    // Returns the stored fourth vertex, the point2 argument of of(), rather than a computed
    // minimum.
    return points[3];
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(points);
  }

  @Override
  public String toString() {
    return "[" + points[0] + "," + points[1] + "," + points[2] + "," + points[3] + "]";
  }
}
