package app.map;

import app.geo.GeoPoint;
import app.geo.ZoomLevel;

import java.io.DataInput;
import java.io.IOException;

/**
 * One traffic segment: a line of road points and how fast traffic moves on it (0 unknown, 1 stop
 * and go, 2 slow, 3 free flowing). Stored as the speed byte, a short point count and each point's
 * latitude and longitude.
 */
public class TrafficSegment {
  private static final int[] COLORS = {0xFF9A9A9A, 0xFFD01010, 0xFFF0C000, 0xFF30B030};
  private static final int WIDTH = 4;

  private final int speed;
  private final GeoPoint[] points;

  public TrafficSegment(int speed, GeoPoint[] points) {
    this.speed = speed;
    this.points = points;
  }

  public static TrafficSegment read(DataInput in) throws IOException {
    int speed = in.readUnsignedByte();
    int n = in.readUnsignedShort();
    GeoPoint[] pts = new GeoPoint[n];
    for (int i = 0; i < n; i++) {
      int lat = in.readInt();
      int lng = in.readInt();
      pts[i] = new GeoPoint(lat, lng);
    }
    return new TrafficSegment(speed, pts);
  }

  public int getSpeed() {
    return speed;
  }

  /** Draws the segment into the tile, in the speed's color. */
  public void draw(PathRenderer renderer, Tile tile) {
    if (points.length < 2) {
      return;
    }
    ZoomLevel zoom = tile.getZoom();
    PathShape path = renderer.createPath();
    for (int i = 0; i < points.length; i++) {
      int x = points[i].pixelX(zoom) - tile.getPixelX();
      int y = points[i].pixelY(zoom) - tile.getPixelY();
      if (i == 0) {
        path.moveTo(x, y);
      } else {
        path.lineTo(x, y);
      }
    }
    int color = COLORS[speed < COLORS.length ? speed : 0];
    // The renderer reads the stroke width from the bits above the low byte.
    renderer.drawPath(path, color, WIDTH << 8);
  }
}
