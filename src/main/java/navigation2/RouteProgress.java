/*
 * Carries an immutable snapshot of navigation progress: the candidate routes, which one is
 * current, the current step and segment, and distance, time, traffic and on-route values. The
 * metric, step and route getters fall back to -1, null, false or 0 when no route is selected,
 * which is exactly the state that empty() builds.
 */
package navigation2;

import app.geo.proj.CoordList;
import app.geo.proj.TriangleSlice;
import app.geo.proj.Vector2;

public class RouteProgress {
	private final Trip[] routes;
	private final int routeIndex;
	private final RouteStep step;
	private final int segmentIndex;
	private final int metersToNextStep;
	private final int metersRemaining;
	private final int secondsRemaining;
	private final boolean alternatesStale;
	private final int trafficStatus;
	private final boolean onRoute;
	
	RouteProgress(Trip[] routes, int routeIndex, RouteStep step, int segmentIndex,  int metersToNextStep, int metersRemaining, int secondsRemaining, boolean alternatesStale, int trafficStatus, boolean onRoute) {
		super();
		this.routes = routes;
		this.routeIndex = routeIndex;
		this.step = step;
		this.segmentIndex = segmentIndex;
		this.metersToNextStep = metersToNextStep;
		this.metersRemaining = metersRemaining;
		this.secondsRemaining = secondsRemaining;
		this.alternatesStale = alternatesStale;
		this.trafficStatus = trafficStatus;
		this.onRoute = onRoute;
	}
	
	public static RouteProgress empty() {
		return new RouteProgress(null, -1, null, -1, -1, -1, -1, false, 0, false);
	}
	
	/**
	 * A route counts as selected only when the array exists and the index is non-negative.
	 */
	private boolean hasRoute() {
		return (routes != null) && (routeIndex >= 0);
	}
	
	/**
	 * Builds a slice of the route shape that starts at the vertex after the current segment. A
	 * non-negative distance is converted to shape units with the scale at that vertex, added to
	 * that vertex's cumulative length, and mapped back to a vertex index; the slice ends one past
	 * that index. For example, 100 m at scale s looks up cumulative(start) + 100·s. A negative
	 * distance uses the constructor that takes no end.
	 */
	public TriangleSlice getLookAheadPosition(float distanceMeters) {
		
		if ((segmentIndex < 0) || (routes == null)) {
			return null;
		}
		Trip route = getCurrentRoute();
		CoordList shape = route.getShape();
		int start = segmentIndex + 1;
		double start_distance = route.getCumulativeLength(start);
		
		if (distanceMeters >= 0.0F) {
			double tripDistance = start_distance + Vector2.scaleAt(shape.get(start).getY()) * distanceMeters;
			int end = route.indexForDistance(tripDistance) + 1;
			return new TriangleSlice(shape, start, end);
		}
		return new TriangleSlice(shape, start);
	}
	
	public int getMetersToNextStep() {
		return hasRoute() ? metersToNextStep : -1;
	}
	

	public int getSecondsRemaining() {
		return hasRoute() ? secondsRemaining : -1;
	}

	public int getMetersRemaining() {
		return hasRoute() ? metersRemaining : -1;
	}

	public int getSegmentIndex() {
		return hasRoute() ? segmentIndex : -1;
	}

	/**
	 * Returns a shallow copy, so callers can reorder their array but still share the Trip objects.
	 */
	public Trip[] getRoutes() {
		return routes != null ? routes.clone() : null;
	}
	
	public Trip getCurrentRoute() {
		return hasRoute() ? routes[routeIndex] : null;
	}
	
	public RouteStep getCurrentStep() {
		return hasRoute() ? step : null;
	}

	public boolean areAlternatesStale() {
		return hasRoute() ? alternatesStale : false;
	}

	public int getTrafficStatus() {
		return hasRoute() ? trafficStatus : 0;
	}

	public boolean isOnRoute() {
		return hasRoute() ? onRoute : false;
	}
	
	/**
	 * Returns the raw index without the hasRoute fallback.
	 */
	int getRouteIndex() {
		return routeIndex;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("[numRoutes:");
		sb.append(routes == null ? 0 : routes.length);
		sb.append(" curRoute:").append(routeIndex);
		sb.append(" curStep:").append(step == null ? -1 : step.getIndex());
		sb.append(" curSegment:").append(segmentIndex);
		sb.append(" metersToNextStep:").append(metersToNextStep);
		sb.append(" metersRemaining:").append(metersRemaining);
		sb.append(" secondsRemaining:").append(secondsRemaining);
		sb.append(" areAlternatesStale:").append(alternatesStale);
		sb.append(" trafficStatus:").append(trafficStatus);
		sb.append(" onRoute:").append(onRoute);
		sb.append(']');
		return sb.toString();
	}
}
