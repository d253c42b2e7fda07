/*
 * Callback interface for observers: one method pairs a DirectionsRequest with its resulting
 * RouteProgress, others take a RouteProgress alone or a GuidanceStep with its waypoint index.
 */
package navigation2;

/**
 * Listener for directions responses and route events.
 */
public interface DirectionsListener {

    void onDirectionsResponse(DirectionsRequest request, RouteProgress route);

    void onRouteReady(RouteProgress newRoute);

    void onPointReached(GuidanceStep newPoint, int waypointIndex);

    void onPointChanged(GuidanceStep newPoint, int waypointIndex);

    void onRouteChanged(RouteProgress newRoute);

    void onRouteSelected(RouteProgress activeRoute);

    void onRouteRemoved(RouteProgress activeRoute);

    void onRouteShown(RouteProgress selected);

    void onRouteHidden(RouteProgress selected);
}
