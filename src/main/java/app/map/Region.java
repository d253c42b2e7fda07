package app.map;

import app.geo.GeoPoint;
import app.geo.Geometry;
import app.tags.ProtoMessage;

import java.io.DataInput;
import java.io.IOException;

/**
 * A shape on the map made of points (a path or an area), with an id and flags.
 * <p>
 * A point list is sent as a message with the latitudes in field 1 and the longitudes in field 2
 * (repeated, microdegrees), and stored as a short count followed by each latitude and longitude.
 */
public abstract class Region implements Geometry {
  private final GeoPoint[] points;
  private final int id;
  private final int flags;

  protected Region(GeoPoint[] points, int id, int flags) {
    this.points = points == null ? new GeoPoint[0] : points;
    this.id = id;
    this.flags = flags;
  }

  public GeoPoint[] getPoints() {
    return points;
  }

  public int getId() {
    return id;
  }

  public int getFlags() {
    return flags;
  }

  /** The shape as it is sent. */
  public abstract ProtoMessage toProto() throws IOException;

  public abstract GeoPoint getCenter();

  /** Whether the shape is shown from a zoom level on. */
  public abstract boolean hasZoom();

  /** That zoom level, or -1. */
  public abstract int getZoom();

  /** The holes of an area, or null. */
  public abstract GeoPoint[][] getHoles();

  protected static GeoPoint[] parsePoints(ProtoMessage msg) {
    if (msg == null) {
      return new GeoPoint[0];
    }
    int n = Math.min(msg.getCount(1), msg.getCount(2));
    GeoPoint[] pts = new GeoPoint[n];
    for (int i = 0; i < n; i++) {
      pts[i] = new GeoPoint(msg.getIntAt(1, i), msg.getIntAt(2, i));
    }
    return pts;
  }

  protected static GeoPoint[] readPoints(DataInput in) throws IOException {
    int n = in.readShort();
    GeoPoint[] pts = new GeoPoint[Math.max(n, 0)];
    for (int i = 0; i < pts.length; i++) {
      int lat = in.readInt();
      int lng = in.readInt();
      pts[i] = new GeoPoint(lat, lng);
    }
    return pts;
  }

  protected static ProtoMessage encodePoints(GeoPoint[] pts) {
    ProtoMessage msg = new ProtoMessage(null);
    for (int i = 0; i < pts.length; i++) {
      msg.addInt(1, pts[i].getLatitude());
      msg.addInt(2, pts[i].getLongitude());
    }
    return msg;
  }
}
