/*
 * Coordinates route requests and route progress. Locations go to a RouteGuider, and requests go
 * out through the Router host with an action code. A request for a new route set is tracked in
 * pendingRequest, while a refresh of an existing trip is tracked as that trip's observer, which
 * lets onRouteResponse tell which one a response belongs to. The notify methods pass RouteGuider's
 * state changes on to the registered listeners. While disabled, rerouting and traffic refreshes
 * from onLocation are skipped, but guidance updates still run.
 */
package navigation2;

import android.location.Location;
import android.os.Debug;
import android.os.SystemClock;

import app.dataservice.ParameterManager;
import app.dataservice.TimingConfig;
import app.location.ExtendedLocation;
import app.maps.util.MapsUtils;

import java.util.ArrayList;
import java.util.List;

class NavigationEngine {

    /**
     * Guarded by this engine's lock, since addListener and every notify method are synchronized.
     */
    private final List<DirectionsListener> listeners;

    private final Thread thread;

    /**
     * The outstanding request for a new route set; while it is non-null, rerouteFromLocation and
     * requestTrafficIfNeeded send nothing.
     */
    private DirectionsRequest pendingRequest;
    private final Router host;

    private RouteGuider guider;

    private volatile boolean tracing;

    /**
     * volatile, so a write made on any thread is seen by the next read.
     */
    private volatile boolean enabled = true;

    private final void checkThread() {
    }

    NavigationEngine(Router host, Thread thread) {
        this.host = host;
        this.listeners = new ArrayList<DirectionsListener>();
        this.guider = new RouteGuider(this);
        this.thread = thread;
    }

    /**
     * Applies a refresh response to the trip at routeIndex. A successful response replaces that
     * trip with the response's first route, keeps the old headsign when there was one, and
     * reinstalls the routes with the same selected index. For action 1 this happens only while the
     * guider has a current step. A failed action-1 response is dropped without notice, while other
     * failures reach the listeners.
     */
    private void applyRouteResponse(DirectionsRequest observer, int routeIndex) {
        boolean current = observer.getAction() == 1;
        RouteProgress routeState = guider.getRouteState();
        Trip[] trips = routeState.getRoutes();
        if (observer.isOk()) {
            if (guider.hasRouteState() || !current) {
                MapsUtils.logMessage("NavigationInternal", "Received route update: actionType:" + observer.getAction() +
                        " routes number:" + observer.getRoutes().length);
                Trip parsedTrip = observer.getRoutes()[0];
                // Keep the headsign of the route being replaced
                Trip currentRoute = trips[routeIndex];
                if (currentRoute.getHeadsign() != null) {
                    parsedTrip.setHeadsign(currentRoute.getHeadsign());
                }
                trips[routeIndex] = parsedTrip;
                guider.setRoutes(trips, routeState.getRouteIndex(), true);
            }
        }
        else if (!current) {
            notifyRouteResponse(observer);
        }
    }

    /**
     * True when the candidate's getDirection exceeds the reference's value times the reroute
     * ratio. With ratio 1.5, 1000 against 600 gives 1000 > 900, so the result is true.
     */
    private boolean isRouteTooLong(Trip candidate, Trip reference) {
        TimingConfig paramManager = ParameterManager.getInstance();
        double ratio = paramManager.getRerouteRatio();
        return (candidate.getDirection() > reference.getDirection() * ratio);
    }

    /**
     * pendingRequest is cleared first, so a reroute can be sent again even when this response
     * failed.
     */
    private void handleNewRoutes(DirectionsRequest observer) {
        pendingRequest = null;
        if (observer.isOk()) {
            Trip[] routes = observer.getRoutes();
            MapsUtils.logMessage("NavigationInternal", "New routes received: " + routes.length);
            // Drop the primary route if it is much longer than a secondary
            // route with two stop events
            if (routes.length >= 2) {
                Trip secondary = routes[1];
                // Example: with three routes, where the second has exactly two stop events and the
                // first is too long, the result holds the old second and third routes, and the old
                // second route becomes index 0.
                if (secondary.getStopEvents().length == 2
                        && isRouteTooLong(routes[0], secondary)) {
                    Trip[] newRoutes = new Trip[routes.length - 1];
                    System.arraycopy(routes, 1, newRoutes, 0, newRoutes.length);
                    routes = newRoutes;
                }
            }
            // skipPassed follows whether the new primary route is rail.
            guider.setRoutes(routes, 0, routes[0].isRail());
        }
        else {
            // Notify the UI about the failure
            notifyRouteResponse(observer);
        }
    }

    /**
     * Asks for an action-1 refresh of the current trip, one at a time. Nothing is sent while a new
     * route set is pending, while the trip already has an observer, or while the guider has no
     * current step.
     */
    private void requestTrafficIfNeeded() {
        if (pendingRequest == null) {
            Trip currentTrip = guider.getRouteState().getCurrentRoute();
            if (currentTrip.getObserver() == null && guider.hasRouteState()) {
                currentTrip.setObserver(host.requestRouteFromRoute(currentTrip, 1));
            }
        }
    }


    synchronized void notifyRouteUpdated() {
        RouteProgress routeState = guider.getRouteState();
        for (DirectionsListener listener : listeners) {
            listener.onRouteChanged(routeState);
        }
    }

    /**
     * Requests a new route from the given location for the current route.
     *
     * @param location the location to route from
     */
    public void rerouteFromLocation(ExtendedLocation location) {
        checkThread();
        if (!enabled) {
            return;
        }
        RouteProgress routeState = guider.getRouteState();
        if (routeState == null || routeState.getCurrentRoute() == null) {
            MapsUtils.logMessage("NavigationInternal", "Not rerouting: no current route");
        }
        else if (pendingRequest == null) {
            MapsUtils.logMessage("NavigationInternal", "Rerouting!");
            // Code 4 is the one clearPendingIfDone looks for when it drops a pending request.
            pendingRequest = host.requestRouteFromLocation(location,
                    routeState.getCurrentRoute(), 4);
            notifyRouteRefresh();
        }
    }

    /**
     * Requests a route from the given location for the given trip.
     *
     * @param location starting point
     * @param trip     the trip to route for
     */
    public void requestRoute(ExtendedLocation location, Trip trip) {
        checkThread();
        // Replaces any pending request. A later response to the older request then no longer
        // matches pendingRequest and is dropped, unless some trip holds it as its observer.
        pendingRequest = host.requestRouteFromLocation(location, trip, 2);
    }

    /**
     * Requests routes from the given location through the given waypoints.
     *
     * @param location starting point
     * @param waypoints points to route through
     */
    public void requestRoutes(ExtendedLocation location, StopInfo[] waypoints,
            int startIndex, int endIndex) {
        checkThread();
        pendingRequest = host.requestRouteThrough(location, waypoints,
                startIndex, endIndex);
    }

    public void onLocation(Location location) {
        checkThread();
        if (tracing) {
            Debug.startMethodTracing(NavigationThread.LOCATION_PATH);
        }
        guider.onLocationUpdate(location);
        long now = SystemClock.uptimeMillis();
        TimingConfig paramManager = ParameterManager.getInstance();
        Trip currentRoute = guider.getRouteState().getCurrentRoute();
        // A traffic refresh is considered only for a traffic-enabled current route that is older
        // than the fresh period; seconds are scaled by 1000 to compare with uptime milliseconds.
        // Once the timeout is also passed, meaningful traffic is discarded and the status is reset
        // to 0. Example: with a fresh period of 120 and a timeout of 600 seconds, at 200 seconds
        // after start only a refresh may be requested, and at 700 seconds both steps happen.
        if (currentRoute != null && currentRoute.isTrafficEnabled()
                && enabled
                && now > currentRoute.getStartTime()
                    + paramManager.getTrafficFreshSeconds() * 1000) {
            if (now > currentRoute.getStartTime()
                    + paramManager.getTrafficTimeoutSeconds() * 1000
                    && currentRoute.hasMeaningfulTraffic()) {
                MapsUtils.logMessage("NavigationInternal", "Traffic data has timed out.");
                currentRoute.resetTrafficSegments();
                guider.setTrafficStatus(0);
            }
            requestTrafficIfNeeded();
        }
        if (tracing) {
            Debug.stopMethodTracing();
            tracing = false;
        }
    }

    public void onRouteResponse(DirectionsRequest response) {
        checkThread();
        // An identity comparison: only the exact pending request object leads to handleNewRoutes.
        if (response == pendingRequest) {
            handleNewRoutes(pendingRequest);
        }
        else {
            Trip[] routes = guider.getRouteState().getRoutes();
            if (routes != null) {
                for (int i = 0; i < routes.length; ++i) {
                    if (routes[i].getObserver() == response) {
                        // The observer is cleared before applying, so requestTrafficIfNeeded or
                        // reroute can issue a new refresh for this trip afterwards.
                        routes[i].setObserver((DirectionsRequest) null);
                        applyRouteResponse(response, i);
                        return;
                    }
                }
            }
            MapsUtils.logMessage("NavigationInternal", "Dropping route response: " + response);
        }
    }

    synchronized void addListener(DirectionsListener listener) {
        // Listeners already present, by equals, are ignored, so each one is notified once per
        // event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    synchronized void notifyGuidance(GuidanceStep event, int time) {
        MapsUtils.logMessage("NavigationInternal", "GuidanceEvent: " + event);
        for (DirectionsListener listener : listeners) {
            listener.onPointReached(event, time);
        }
    }

    /**
     * Selects the given trip, matched by identity, as the current route, with passed steps
     * skipped; a trip that is not among the current routes is ignored. A frequency-based trip with
     * no pending refresh first gets an action-3 request.
     */
    public void reroute(Trip trip) {
        checkThread();
        Trip[] candidates = guider.getRouteState().getRoutes();
        int newIndex = -1;
        for (int i = 0; i < candidates.length; ++i) {
            if (candidates[i] == trip) {
                newIndex = i;
                break;
            }
        }
        if (newIndex >= 0) {
            if (trip.isFrequencyBased() && trip.getObserver() == null) {
                trip.setObserver(
                        host.requestRouteFromRoute(trip, 3));
            }
            guider.setRoutes(candidates, newIndex, true);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    synchronized void notifyRouteChanged() {
        RouteProgress routeState = guider.getRouteState();
        for (DirectionsListener listener : listeners) {
            listener.onRouteHidden(routeState);
        }
    }

    /**
     * Listeners are told first, and then the cause is logged. A null observer, as passed by
     * onNetworkError, is only reported to the listeners.
     */
    synchronized void notifyRouteResponse(DirectionsRequest observer) {
        RouteProgress state = guider.getRouteState();
        for (DirectionsListener listener : listeners) {
            listener.onDirectionsResponse(observer, state);
        }
        if (observer != null) {
            if (observer.isNoResults()) {
                MapsUtils.logMessage("NavigationInternal", "Destination not found");
            } else if (observer.isAmbiguous()) {
                MapsUtils.logMessage("NavigationInternal", "Refinements required");
            } else if (observer.isNoCoverage()) {
                MapsUtils.logMessage("NavigationInternal", "No routing coverage");
            } else {
                if (observer.isPartialResult()) {
                    MapsUtils.logMessage("NavigationInternal", "No routes found");
                } else {
                    MapsUtils.logMessage("NavigationInternal", "Other routing failure");
                }
            }
        }
    }

    synchronized void notifyStepEvent(GuidanceStep event, int delayTime) {
        for (DirectionsListener listener : listeners) {
            listener.onPointChanged(event, delayTime);
        }
    }

    synchronized void notifyAdvance() {
        RouteProgress routeState = guider.getRouteState();
        // Listeners hear onRouteSelected only while a current step exists.
        if (routeState.getCurrentStep() != null) {
            for (DirectionsListener listener : listeners) {
                listener.onRouteSelected(routeState);
            }
        }
    }

    synchronized void notifyProgress() {
        RouteProgress routeState = guider.getRouteState();
        for (DirectionsListener listener : listeners) {
            listener.onRouteRemoved(routeState);
        }
    }

    synchronized void notifyTick() {
        RouteProgress routeState = guider.getRouteState();
        for (DirectionsListener listener : listeners) {
            listener.onRouteShown(routeState);
        }
    }

    synchronized void notifyRouteRefresh() {
        RouteProgress routeState = guider.getRouteState();
        for (DirectionsListener listener : listeners) {
            listener.onRouteReady(routeState);
        }
    }

    public void onNetworkError() {
        checkThread();
        MapsUtils.logMessage("NavigationInternal", "Network error");
        notifyRouteResponse(null);
    }

    boolean isEnabled() {
        return enabled;
    }

    /**
     * Unlike reroute, this gives an action-3 request to every frequency-based route that lacks an
     * observer, and it selects no route.
     */
    public void requestTrafficForRoutes() {
        Trip[] routes = guider.getRouteState().getRoutes();
        for (Trip trip : routes) {
            if (trip.isFrequencyBased()
                    && trip.getObserver() == null) {
                trip.setObserver(
                        host.requestRouteFromRoute(trip, 3));
            }
        }
    }

    /**
     * RouteGuider calls this when its steps run out. Only a pending action-4 request is discarded,
     * so its eventual response no longer matches pendingRequest.
     */
    public void clearPendingIfDone() {
        if (pendingRequest != null
                && pendingRequest.getAction() == 4) {
            pendingRequest = null;
        }
    }

}
