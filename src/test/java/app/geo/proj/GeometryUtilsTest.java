/*
 * Exercises the planar geometry helpers on small integer shapes: polyline bearings, line and
 * segment intersection, orientation, point-in-polygon on a concave shape, and QuadTreeIndex
 * queries that return runs of consecutive points.
 */
package app.geo.proj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class GeometryUtilsTest {

  private static Vector2 v(int x, int y) {
    return new Vector2(x, y);
  }

  @Test
  public void headingsOfAPolylineAreCompassBearings() {
    // Coordinates come as x, y, z triples; bearing 0 points along +y and 90 along +x, so bearings
    // run clockwise from +y.
    CoordList square = CoordList.fromArray(new int[] {
        0, 0, 0, 0, 10, 0, 10, 10, 0, 10, 0, 0, 0, 0, 0, 5, 5, 0});
    assertEquals(0f, square.bearing(0), 1e-4);
    assertEquals(90f, square.bearing(1), 1e-4);
    assertEquals(180f, square.bearing(2), 1e-4);
    assertEquals(270f, square.bearing(3), 1e-4);
    assertEquals(45f, GeometryUtils.heading(square.get(4), square.get(5)), 1e-4);
  }

  @Test
  public void lineMeetsSegmentOnlyWithinIt() {
    Vector2 out = new Vector2();
    assertTrue(GeometryUtils.intersect(v(0, 0), v(10, 0), v(5, -5), v(5, 5), out));
    assertEquals(v(5, 0), out);
    // The crossing lies halfway along both segments, hence 0.5.
    assertEquals(0.5, GeometryUtils.segmentParameter(v(0, 0), v(10, 0), v(5, -5), v(5, 5)), 1e-9);
    // The first pair acts as a line but the second as a segment: one stopping short of y = 0
    // misses, while a collinear one beyond x = 10 still meets it, at its own start.
    assertFalse(GeometryUtils.intersect(v(0, 0), v(10, 0), v(5, 1), v(5, 5), out));
    assertTrue(GeometryUtils.intersect(v(0, 0), v(10, 0), v(20, 0), v(30, 0), out));
    assertEquals(v(20, 0), out);
    assertFalse(GeometryUtils.intersect(v(0, 0), v(10, 0), v(0, 1), v(10, 1), out));
    assertTrue(GeometryUtils.segmentsCross(v(0, 0), v(10, 10), v(0, 10), v(10, 0)));
    // Touching at an endpoint, as this T does, is not a crossing.
    assertFalse(GeometryUtils.segmentsCross(v(0, 0), v(10, 0), v(5, 0), v(5, 5)));
    // Orientation is 1 for a point left of the directed segment and −1 for one on its right.
    assertEquals(1, GeometryUtils.orientation(v(0, 0), v(10, 0), v(5, 5)));
    assertEquals(-1, GeometryUtils.orientation(v(0, 0), v(10, 0), v(5, -5)));
  }

  @Test
  public void concavePolygonLeavesItsNotchOut() {
    Polygon u = new Polygon(new Vector2[] {v(0, 0), v(30, 0), v(30, 30), v(20, 30),
        v(20, 10), v(10, 10), v(10, 30), v(0, 30)});
    // The U's notch spans x 10 to 20 and y 10 to 30, so (15, 20) is outside while the base and
    // both arms are inside.
    assertTrue(u.contains(v(15, 5)));
    assertTrue(u.contains(v(5, 20)));
    assertTrue(u.contains(v(25, 25)));
    assertFalse(u.contains(v(15, 20)));
    assertFalse(u.contains(v(40, 5)));
  }

  @Test
  public void quadTreeFindsTheRunsOfPointsInABox() {
    int[] coords = new int[60];
    for (int i = 0; i < 20; i++) {
      coords[3 * i] = 10 * i;
    }
    QuadTreeIndex index = new QuadTreeIndex(CoordList.fromArray(coords));
    // The 20 points lie on y = 0 at x = 0, 10, …, 190; the box around x = 100 meets one run,
    // points 8 to 17.
    List hits = index.query(new BoundingRect(v(95, -1), v(105, 1)));
    assertEquals(1, hits.size());
    TriangleSlice slice = (TriangleSlice) hits.get(0);
    assertEquals(8, slice.getStart());
    assertEquals(17, slice.getEnd());
    // point 8 closes the first run and opens the second
    assertEquals(2, index.query(new BoundingRect(v(80, 0), v(80, 0))).size());
    List last = index.query(new BoundingRect(v(185, 0), v(500, 0)));
    // The last run ends at 20, the point count; a strip above the line finds nothing.
    assertEquals(20, ((TriangleSlice) last.get(0)).getEnd());
    assertEquals(0, index.query(new BoundingRect(v(0, 1), v(500, 9))).size());
  }
}
