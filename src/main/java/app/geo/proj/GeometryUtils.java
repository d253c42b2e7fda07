package app.geo.proj;

public class GeometryUtils {
  private GeometryUtils() {
    // Avoid instantiations
  }

  /**
   * Returns the parameter t such that p3 + t (p4 - p3) lies on the line
   * through p1 and p2.
   */
  public static double segmentParameter(Vector2 p1, Vector2 p2, Vector2 p3, Vector2 p4) {
    int dp1p2y = p1.y - p2.y;
    int dp2p1x = p2.x - p1.x;
    double p1p3p1p2 = (long) (p1.x - p3.x) * dp1p2y + (long) (p1.y - p3.y) * dp2p1x;
    return p1p3p1p2 / ((long) dp2p1x * (p4.y - p3.y) + (long) (p4.x - p3.x) * dp1p2y);
  }

  public static float angleOf(int dx, int dy) {
    float heading = 90f - (float) (Math.atan2(dy, dx) * 180 / Math.PI);
    return (heading < 0) ? (360 + heading) : heading;
  }

  public static float heading(Vector2 start, Vector2 end) {
    return angleOf(end.x - start.x, end.y - start.y);
  }

  /**
   * Returns the sign (-1, 0 or 1) of the cross product of (p3 - p1) and (p3 - p2).
   */
  public static int orientation(Vector2 p1, Vector2 p2, Vector2 p3) {
    long d = (long) (p3.x - p1.x) * (p3.y - p2.y) - (long) (p3.y - p1.y) * (p3.x - p2.x);
    return (int) ((d >> 63) | (d != 0 ? 1 : 0));
  }

  /** Writes into two the vector perpendicular to one, scaled to length t */
  public static void setPerpendicular(Vector2 one, float t, Vector2 two) {
    float k = t / (float) Math.hypot(one.x, one.y);
    two.x = (int) ((-one.y) * k);
    two.y = (int) (one.x * k);
  }

  /**
   * Intersects the line through p1 and p2 with the segment from p3 to p4 and
   * writes the intersection point into out.
   */
  public static boolean intersect(Vector2 p1, Vector2 p2, Vector2 p3, Vector2 p4, Vector2 out) {
    int dp1p2y = p1.y - p2.y;
    int dp2p1x = p2.x - p1.x;
    long denom = (long) (p4.x - p3.x) * dp1p2y + (long) (p4.y - p3.y) * dp2p1x;
    // If denom is zero, then the segment is parallel to the line: handle separately.
    if (denom == 0) {
      // p3 lies on the line.
      if (orientation(p1, p2, p3) == 0) {
        out.set(p3);
        return true;
      }
      // p4 lies on the line.
      if (orientation(p1, p2, p4) == 0) {
        out.set(p4);
        return true;
      }
      return false;
    }
    double num2 = (long) dp2p1x * (p1.y - p3.y) + (long) (p1.x - p3.x) * dp1p2y;
    num2 /= denom;
    if (num2 < 0 || num2 > 1) {
      return false;
    }
    out.x = (int) (p3.x + (p4.x - p3.x) * num2);
    out.y = (int) (p3.y + (p4.y - p3.y) * num2);
    return true;
  }

  public static long cross(Vector2 a, Vector2 b) {
    // magnitude: product of vector lengths and sine of the angle between vectors
    return ((long) a.x) * b.y - ((long) a.y) * b.x;
  }

  /**
   * Returns whether the edge from a to b crosses the vertical ray that starts
   * at 'at' and goes toward larger y. Used for point-in-polygon tests.
   */
  public static boolean isAboveSegment(Vector2 a, Vector2 b, Vector2 at) {
    int x1 = a.x;
    int y1 = a.y;
    int x2 = b.x;
    int y2 = b.y;
    int x3 = at.x;
    int y3 = at.y;
    if ((y1 <= y3 && y2 <= y3) || (x3 >= x1 && x3 >= x2) || (x3 < x1 && x3 < x2)) {
      return false;
    }
    if (x2 >= x1) {
      return ((long) (y2 - y1) * (x3 - x1)) > ((long) (x2 - x1) * (y3 - y1));
    }
    return ((long) (y2 - y1) * (x3 - x1)) < ((long) (x2 - x1) * (y3 - y1));
  }

  /** Returns true if segments cross, false if they just touch */
  public static boolean segmentsCross(Vector2 a, Vector2 b, Vector2 c, Vector2 d) {
    int abx = b.x - a.x;
    int aby = b.y - a.y;
    int cdx = d.x - c.x;
    int cdy = d.y - c.y;
    int acx = c.x - a.x;
    int acy = c.y - a.y;

    long denom = ((long) cdx) * aby - ((long) cdy) * abx;

    // t is distance along CD: 0 = at C, 1 = at D
    double t = ((long) aby * -acx + (long) acy * abx);
    t /= denom;
    if (!(t > 0 && t < 1)) {
      return false;
    }

    // u is distance along AB: 0 = at A, 1 = at B
    double u = ((long) acx * cdy - (long) cdx * acy);
    u /= -denom;
    return u > 0 && u < 1;
  }

}
