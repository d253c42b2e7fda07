package app.map;

import app.geo.GeoPoint;
import app.geo.ZoomLevel;
import app.ui4.PolylineSource;

/**
 * An open polyline through fixed points, drawn in one color at a fixed width.
 */
public class PathOverlay implements PolylineSource {
  private final GeoPoint[] points;
  private final int color;
  private final int width;

  public PathOverlay(GeoPoint[] points, int color, int width) {
    this.points = points;
    this.color = color;
    this.width = width;
  }

  public int getStyle() {
    return 0;
  }

  public GeoPoint[] getPoints() {
    return points;
  }

  /** A single part: no extra parts. */
  public GeoPoint[][] getExtraParts() {
    return null;
  }

  /** Line width, the same at every zoom. */
  public int measure(ZoomLevel zoom) {
    return width;
  }

  /** The points are fixed, so the path is always ready. */
  public boolean isFixed() {
    return true;
  }

  /** Content hash: changes whenever a point, the color or the width does. */
  public int getPadding() {
    int h = color * 31 + width;
    for (int i = 0; i < points.length; i++) {
      h = h * 29 + points[i].hashCode();
    }
    return h;
  }

  /** Line color. */
  public int getSpacing() {
    return color;
  }

  /** An open path is not filled. */
  public boolean isVisible() {
    return false;
  }

  /** Fill color: none. */
  public int getMinimum() {
    return -1;
  }
}
