package app.geo.proj;

import java.util.List;

/**
 * Clips polylines to the bounding rectangle of a shape. Each run of a polyline that stays inside becomes one output
 * polyline; segments crossing the edge are cut where they cross it.
 */
public class PolylineClipper {
  private final BoundingRect bounds;

  public PolylineClipper(Shape area) {
    this.bounds = area.bounds();
  }

  /** Adds the parts of line that lie inside the bounds to out. */
  public void tracePaths(CoordList line, List out) {
    tracePaths(line, null, out, null);
  }

  /**
   * Adds the parts of line inside the bounds to outShapes and, when values holds one value per
   * point, the values of their points to outValues; a cut point takes the value of the segment's
   * first point.
   */
  public void tracePaths(CoordList line, int[] values, List outShapes, List outValues) {
    TriangleListBuilder run = new TriangleListBuilder();
    IntList runValues = new IntList();
    Vector2 a = new Vector2();
    Vector2 b = new Vector2();
    Vector2 p = new Vector2();
    float[] range = new float[2];
    boolean open = false;
    for (int i = 0; i + 1 < line.size(); i++) {
      line.getPoint(i, a);
      line.getPoint(i + 1, b);
      if (!clip(a, b, range)) {
        open = flush(run, runValues, values, outShapes, outValues, open);
        continue;
      }
      if (open && range[0] > 0) {
        open = flush(run, runValues, values, outShapes, outValues, open);
      }
      if (!open) {
        Vector2.lerp(a, b, range[0], p);
        run.add(p);
        runValues.add(values == null ? 0 : values[i]);
        open = true;
      }
      Vector2.lerp(a, b, range[1], p);
      if (run.add(p)) {
        runValues.add(values == null ? 0 : (range[1] < 1 ? values[i] : values[i + 1]));
      }
      if (range[1] < 1) {
        open = flush(run, runValues, values, outShapes, outValues, open);
      }
    }
    flush(run, runValues, values, outShapes, outValues, open);
  }

  private static boolean flush(TriangleListBuilder run, IntList runValues, int[] values,
      List outShapes, List outValues, boolean open) {
    if (open && run.size() >= 2) {
      outShapes.add(run.build());
      if (values != null && outValues != null) {
        outValues.add(runValues.toArray());
      }
    }
    run.clear();
    runValues.clear();
    return false;
  }

  /**
   * Liang-Barsky clipping of segment a-b against the bounds: writes the parameters of the
   * visible part into range and returns false when no part is visible.
   */
  private boolean clip(Vector2 a, Vector2 b, float[] range) {
    double t0 = 0;
    double t1 = 1;
    double dx = b.x - a.x;
    double dy = b.y - a.y;
    Vector2 min = bounds.getMin();
    Vector2 max = bounds.getMax();
    double[] p = {-dx, dx, -dy, dy};
    double[] q = {a.x - min.x, max.x - a.x, a.y - min.y, max.y - a.y};
    for (int k = 0; k < 4; k++) {
      if (p[k] == 0) {
        if (q[k] < 0) {
          return false;
        }
      } else {
        double t = q[k] / p[k];
        if (p[k] < 0) {
          t0 = Math.max(t0, t);
        } else {
          t1 = Math.min(t1, t);
        }
      }
    }
    if (t0 > t1) {
      return false;
    }
    range[0] = (float) t0;
    range[1] = (float) t1;
    return true;
  }
}
