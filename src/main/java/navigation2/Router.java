/*
 * Builds directions requests from a live location, from a location plus chosen waypoints, or from
 * an existing trip's stop events, and sends them through the dispatcher. Location-based requests
 * start at the current position and may add a look-ahead stop farther along the current road.
 * Requests that fail isLongEnough are not sent; they are handed back to the owning
 * NavigationThread as an alternate.
 */
package navigation2;

import java.util.ArrayList;
import java.util.List;

import app.dataservice.DataRequestDispatcher;
import app.geo.proj.CoordList;
import app.geo.GeoPoint;
import app.geo.proj.GeometryUtils;
import app.geo.proj.RoadSegment;
import app.geo.proj.Vector2;
import app.location.ExtendedLocation;
import app.maps.util.MapsUtils;

public class Router {
	private final DataRequestDispatcher dispatcher;
	final NavigationThread owner;
	
	Router() {
		dispatcher = null;
		owner = null;
	}
	
	/**
	 * Registers a TripMapListener with the dispatcher, so the dispatcher must be non-null.
	 */
	Router(DataRequestDispatcher dispatcher, NavigationThread owner) {
		this.dispatcher = dispatcher;
		this.owner = owner;
		
		dispatcher.addListener(new TripMapListener(this));
	}

	/**
	 * The look-ahead is the speed times ten, dropped under 70 and capped at 300: a speed of 15
	 * gives 150, 5 gives none, and 40 gives 300. The first shape segment within 5.0 of the
	 * location sets the direction from the bearing, and the walk then advances from vertex to
	 * vertex.
	 */
	protected static StopInfo computeLookAhead(ExtendedLocation l) {
		if ((!l.hasSpeed()) || (!l.hasBearing())) {
			return null;
		}
		double lookAhead = l.getSpeed() * 10;

		if (lookAhead < 70.0D) {
			return null;
		}
		if (lookAhead > 300.0D) {
			lookAhead = 300.0D;
		}
		RoadSegment roadSegment = l.getRoadSegment();
		if ((!l.isOnRoad()) || (roadSegment == null) || (roadSegment.getSize() == 0)) {
			return null;
		}
		
		CoordList shape = roadSegment.getPath();
		int size = shape.size();
		Vector2 v = Vector2.fromLatLng(l.getLatitude(), l.getLongitude());
		double scale = Vector2.scaleAt(v.getY());
		Vector2 slice = new Vector2();
		
		for (int i = 0; i < size - 1; i++) {
			Vector2 v1 = shape.get(i);
			Vector2 v2 = shape.get(i + 1);
			double dist = Vector2.distanceToSegment(v1, v2, v, slice);
			if (dist <= 5.0D) {
				double bearingOffset = Math.abs((GeometryUtils.heading(v1, v2)) - l.getBearing());
				int dir;
				// Offsets within 90 degrees either way count as forward, and the test above 270
				// covers wrap-around, such as heading 10 against bearing 350. When going backward,
				// i moves to the segment's far end so the walk starts there.
				if ((bearingOffset < 90.0D) || (bearingOffset > 270.0D)) {
					dir = 1;
				} else {
					dir = -1;
					i++;
				}
				
				// No point is returned when the road segment does not allow the chosen direction.
				if (((dir == 1) && (!roadSegment.allowsDirection(1))) || ((dir == -1) && 
	    			 (!roadSegment.allowsDirection(2)))) {
					return null;
				}
				Vector2 prev = slice;
				Vector2 cur = slice;
				double d = 0.0D;
				// Edge lengths are summed in meters by dividing shape units by the scale, until
				// the look-ahead is reached or the shape ends.
				while ((d < lookAhead) && ((dir > 0 ? i < size - 1 : i > 0))) {
					Vector2 temp = shape.get(i + dir);
					d += cur.distanceTo(temp) / scale;
					i += dir;
					prev = cur;
					cur = temp;
				}
				float remainder;
				// Any overshoot is converted back to shape units with the scale at prev and cut
				// off along the last edge, which pulls cur back to the look-ahead distance.
				if (d > lookAhead) {
					remainder = (float)((d - lookAhead) * Vector2.scaleAt(prev.getY()));
					Vector2 delta = cur.minus(prev);
					Vector2.setLength(delta, remainder, delta);
					cur = cur.minus(delta);
				}
				// No movement, for example when the match is already at the shape's end, yields no
				// stop.
				if (cur.equals(slice)) {
					return null;
				}
				GeoPoint lookAheadPoint = new GeoPoint(cur.getLatE6(), cur.getLngE6());
				StopInfo stop = new StopInfo(lookAheadPoint);
				stop.setType(1);
				return stop;
			}
		}
		MapsUtils.logMessage("Router", "Location not mapped to a point on the road.");
		return null;
	}
	
	/**
	 * Returns -1 unless the fix is GPS accurate, has a bearing and is on a road.
	 */
	private float getAdjustedBearing(ExtendedLocation location) {
		return (location.getGpsAccurate()) && (location.hasBearing()) && (location.isOnRoad()) ? location.getBearing() : -1.0F;
	}
	
	private float getAdjustedSpeed(ExtendedLocation location) {
		return location.hasSpeed() ? location.getSpeed() : -1.0F;
	}
	
	public DirectionsRequest requestRouteFromLocation(ExtendedLocation location, Trip route, int travelMode) {
		List stops = new ArrayList();
		stops.add(new StopInfo(location.toPoint()));
		StopInfo lookAhead = computeLookAhead(location);
		if (lookAhead != null) {
			stops.add(lookAhead);
		}
		double offset = 0.0D;
		TripLocation roadRef = location.getRoadRef();
		// The offset is used only when the road reference points at this very trip object; the 200
		// m margin is converted to shape units before being passed to getUpcomingStopEvents.
		if ((roadRef != null) && (roadRef.getTrip() == route)) {
			offset = route.distanceAlong(roadRef);
			offset += roadRef.getDistance();
		}

		double scaleFactor = Vector2.unitsPerMeter(location.getLatitude());
		stops.addAll(route.getUpcomingStopEvents(offset + 200.0D * scaleFactor));
		stops.add(route.getLastStop());
		StopInfo[] waypoints = (StopInfo[])stops.toArray(new StopInfo[stops.size()]);
		DirectionsRequest request = submitRequest(waypoints, route.getRouteId(), getAdjustedBearing(location), getAdjustedSpeed(location), !location.getGpsAccurate(), lookAhead, true, travelMode);
		return request;
	}
	
	/**
	 * Prepends the current position, and the look-ahead stop when there is one, to a new array;
	 * the caller's waypoints array is left unchanged.
	 */
	public DirectionsRequest requestRouteThrough(ExtendedLocation location, StopInfo[] waypoints, int routeId, int travelMode) {
		StopInfo[] results = null;
		StopInfo lookAhead = computeLookAhead(location);
		if (lookAhead != null) {
			results = new StopInfo[waypoints.length + 2];
			results[0] = new StopInfo(location.toPoint());
			results[1] = lookAhead;
			System.arraycopy(waypoints, 0, results, 2, waypoints.length);
		} else {
			results = new StopInfo[waypoints.length + 1];
			results[0] = new StopInfo(location.toPoint());
			System.arraycopy(waypoints, 0, results, 1, waypoints.length);
		}
		return submitRequest(results, routeId, getAdjustedBearing(location), getAdjustedSpeed(location), !location.getGpsAccurate(), lookAhead, true, travelMode);
	}
	
	/**
	 * Reuses the trip's stop events; the second one is used as the look-ahead only when there are
	 * more than two and it is snapped.
	 */
	public DirectionsRequest requestRouteFromRoute(Trip route, int travelMode) {
		SnappedWaypoint[] waypoints = route.getStopEvents();
		SnappedWaypoint lookAhead = null;
		if ((waypoints.length > 2) && (waypoints[1].isSnapped())) {
			lookAhead = waypoints[1];
		}
		return submitRequest(waypoints, route.getRouteId(), route.getMinSpeed(), route.getMaxSpeed(), route.isWheelchairAccessible(), lookAhead, false, travelMode);
	}
	
	/**
	 * Short requests go to owner.addAlternate, which posts them back to the navigation thread as a
	 * route response; the request is returned either way.
	 */
	protected DirectionsRequest submitRequest(StopInfo[] waypoints, int routeId, float startBearing, float startSpeed, boolean wheelchairAccessibility, StopInfo lookAhead, boolean offRoad, int travelMode) {
		DirectionsRequest request = new DirectionsRequest(waypoints, routeId, startBearing, startSpeed, wheelchairAccessibility, lookAhead, offRoad ? 3 : 1, travelMode);
		if (request.isLongEnough()) {
			MapsUtils.logMessage("Router", "Requesting route: " + request);
			dispatcher.post(request);
		} else {
			MapsUtils.logMessage("Router", "Invalid request: " + request);
			owner.addAlternate(request);
		}
		return request;
	}
}
