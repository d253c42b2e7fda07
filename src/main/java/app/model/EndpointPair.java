/*
 * Stores a start and end waypoint plus an optional segment message behind the RouteStore
 * interface, so callers can read the head's position or ask a map view for a zoom covering both
 * ends. All three fields start null and can be filled through the constructors or setters in any
 * order.
 */
package app.model;

import app.geo.GeoPoint;
import app.geo.ZoomLevel;
import app.map.MapView;
import app.tags.ProtoMessage;

// Holds a pair of waypoints and optional segment data.

public class EndpointPair implements RouteStore {

  public EndpointPair(Waypoint head, Waypoint tail) {
    this.first = head;
    this.second = tail;
  }

  public EndpointPair(Waypoint head, Waypoint tail, ProtoMessage segSpec) {
    this(head, tail);
    // Chains to the two-argument constructor, then keeps the message that getSegments returns.
    this.extra = segSpec;
  }

  public EndpointPair() {
  }

  @Override
  public Waypoint getHead() {
    return first;
  }

  @Override
  public void setHead(Waypoint first) {
    this.first = first;
  }

  @Override
  public Waypoint getTail() {
    return second;
  }

  @Override
  public void setTail(Waypoint second) {
    this.second = second;
  }

  @Override
  public GeoPoint getPoint() {
    // Null when no head is set; otherwise the head's coordinates, which may themselves be null.
    return first == null ? null : first.getCoordinates();
  }

  @Override
  public GeoPoint[] getPoints() {
    return null;
  }

  @Override
  public int indexOf(int segmentId) {
    return 0;
  }

  @Override
  public ProtoMessage getSegments() {
    return extra;
  }

  @Override
  public ZoomLevel zoomFor(MapView mv) {
    // Both waypoints and both of their coordinates must be present; if any one is missing, no zoom
    // is computed and null is returned.
    if (first != null && first.getCoordinates() != null
        && second != null && second.getCoordinates() != null) {
      return mv.findBestZoom(
          new GeoPoint[] {first.getCoordinates(), second.getCoordinates()},
          first.getCoordinates());
    }
    return null;
  }

  public void setExtra(ProtoMessage extra) {
    this.extra = extra;
  }

  private Waypoint first = null;
  private Waypoint second = null;
  private ProtoMessage extra = null;

}
