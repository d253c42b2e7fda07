/*
 * Tests point containment with a bounding-box check followed by an even-odd ray-crossing count.
 * The box is built from the vertices on first use and then cached.
 */
package app.geo.proj;

import java.util.Arrays;

/** Polygon given by its vertices, with lazily computed bounds. */
public final class Polygon extends Shape {
    
    private Vector2[] points;
    /**
     * The field is volatile so that a box built by one thread is seen by other threads; two
     * threads may each build it once.
     */
    private volatile BoundingRect bounds;

    public Polygon(Vector2[] points) {
        this.points = points;
    }

    @Override
    public int pointCount() {
        return points.length;
    }

    @Override
    public Vector2 pointAt(int i) {
        return points[i];
    }

    @Override
    public boolean contains(final Vector2 v) {
        // A point outside the box cannot be inside, so the edge loop is skipped.
        if (!bounds().contains(v)) {
            return false;
        }
        final int n = points.length;
        // Starting with the last vertex makes the first edge the closing edge from the last vertex
        // back to vertex 0.
        Vector2 s = points[n - 1];
        int count = 0;
        for (int i = 0; i < n; s = points[i++]) {
            final Vector2 e = points[i];
            count += GeometryUtils.isAboveSegment(s, e, v) ? 1 : 0;
        }
        // An odd number of crossings means inside; for example, three crossings gives true.
        return (count & 1) == 1;
    }

    @Override
    public BoundingRect bounds() {
        if (bounds == null) {
            bounds = BoundingRect.fromPoints(points);
        }
        return bounds;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof Polygon) {
            Polygon other = (Polygon) o;
            return Arrays.equals(points, other.points);
        }
        return false;
    }
    
    @Override
    public int hashCode() {
        return Arrays.hashCode(points);
    }

}
