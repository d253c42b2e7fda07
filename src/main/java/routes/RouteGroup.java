
package routes;

import app.geo.GeoPoint;

/**
 * The placemarks of a layer page that were sent together, drawn at one point.
 */
public class RouteGroup {
  private final GeoPoint point;
  private final RouteEntry[] entries;

  public RouteGroup(GeoPoint point, RouteEntry[] entries) {
    this.point = point;
    this.entries = entries == null ? new RouteEntry[0] : entries;
  }

  /** Where the group's placemarks are drawn. */
  public GeoPoint getPoint() {
    return point;
  }

  public RouteEntry[] getEntries() {
    return entries;
  }
}
