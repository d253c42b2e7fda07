/*
 * Holds the inputs of one route request. It is either a trip to route from a location, with
 * waypoints null and index and limit at -1, or a set of waypoints with index and limit, with route
 * null.
 */
package navigation2;

import app.location.ExtendedLocation;

class RouteRequest {

    final Trip route;

    final ExtendedLocation location;

    final StopInfo[] waypoints;

    final int index;

    final int limit;

    RouteRequest(ExtendedLocation location, Trip route) {
        this.location = location;
        this.waypoints = null;
        this.index = -1;
        this.route = route;
        this.limit = -1;
    }

    RouteRequest(ExtendedLocation location, StopInfo[] waypoints, int index, int limit) {
        this.location = location;
        this.waypoints = waypoints;
        this.index = index;
        this.route = null;
        this.limit = limit;
    }

}
