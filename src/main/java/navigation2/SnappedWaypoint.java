/*
 * A StopInfo that, when constructed, projects its point onto a Trip and keeps the distance and
 * time along the trip at the nearest trip point. Both constructors build the stop first and then
 * snap, so getPoint already returns the stop's point. When the stop has no point or
 * findNearestPoint finds nothing within 100.0, both values are -1. The snapped flag is separate,
 * starts false and changes only through setSnapped.
 */
package navigation2;

import app.geo.GeoPoint;
import app.geo.proj.Vector2;
import app.tags.ProtoMessage;

public class SnappedWaypoint extends StopInfo {

    /** Distance along the trip of the nearest trip point, or -1 if there is none */
    private double snappedDistance;
    private boolean snapped = false;
    /**
     * Time along the trip from getTimeAlong at the same point, -1 in the same cases as
     * snappedDistance.
     */
    private double snappedOffset;

    public SnappedWaypoint(ProtoMessage waypoint, Trip trip) {
        super(waypoint, null /*place name*/);
        snapTo(trip);
    }

    public SnappedWaypoint(StopInfo waypoint, Trip trip) {
        super(waypoint);
        snapTo(trip);
    }

    private void snapTo(Trip trip) {
        GeoPoint point = getPoint();
        if (point == null) {
            snappedDistance = -1;
            snappedOffset = -1;
        } else {
            Vector2 latLng = Vector2.of(point.getLatitude(), point.getLongitude());

            // Null means no trip point qualified within the 100.0 limit, which leads to the -1
            // values below.
            TripLocation snappedPoint = trip.findNearestPoint(latLng, 100.0);
            if (snappedPoint != null) {
                snappedDistance = trip.distanceAlong(snappedPoint);
                snappedOffset = trip.getTimeAlong(snappedPoint);

            } else {
                snappedDistance = -1;
                snappedOffset = -1;
            }
        }
    }

    public void setSnapped(boolean snapped) {
        this.snapped = snapped;
    }

    public boolean isSnapped() {
        return snapped;
    }

    public double getSnappedDistance() {
        return snappedDistance;
    }
}
