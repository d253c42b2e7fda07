/*
 * Records a match of a query point against a trip's shape: the projected point, segment bearing,
 * distance from the query and segment index, as filled in by Trip's nearby search.
 */
package navigation2;

import app.geo.proj.Vector2;

public class TripLocation {
  Trip trip;
  Vector2 point;
  double bearing;
  double distance;
  int segmentIndex;
  TripLocation() {}
  public Trip getTrip() {
    return trip;
  }
  /**
   * Copies every field except distance; the point Vector2 is shared with this location, not
   * copied.
   */
  public TripLocation withDistance(final double newDistance) {
    TripLocation newLocation = new TripLocation();
    newLocation.trip = trip;
    newLocation.point = point;
    newLocation.bearing = bearing;
    newLocation.distance = newDistance;
    newLocation.segmentIndex = segmentIndex;
    return newLocation;
  }
  public Vector2 getPoint() {
    return point;
  }
  public double getBearing() {
    return bearing;
  }
  public double getDistance() {
    return distance;
  }
  public int getSegmentIndex() {
    return segmentIndex;
  }
}
