/*
 * Holds navigation state on the main thread and links the route thread, the location engine and
 * the current UI state. Route events arrive through an EventForwarder at the onRoute methods,
 * which replace the route progress and notify the current state. Location fixes arrive through a
 * GpsLocationListener at onLocationChanged. initialize must run before anything else, because it
 * sets the host, route source and location source that almost every method uses. Two delayed tasks
 * are scheduled: a suspend timer restarted whenever the position moves 100 meters, and an idle
 * timer posted on arrival while the activity is paused.
 */
package com.google.android.maps.driveabout.app;

import app.geo.proj.Vector2;
import app.geo.proj.TriangleSlice;
import app.location.ExtendedLocation;
import app.location.LocationEngine;
import navigation2.DirectionsRequest;
import navigation2.NavigationThread;
import navigation2.Trip;
import navigation2.StopInfo;
import navigation2.RouteProgress;
import navigation2.RouteStep;
import navigation2.SnappedWaypoint;
import app.web.StateManager;

import java.util.ArrayList;

public class NavigationController {

    protected static final int SUSPEND_TIMEOUT_MS = 10 * 60 * 1000; // 10 minutes
    protected static final int IDLE_TIMEOUT_MS = 30 * 1000; // 30 seconds
    NavigationService service;
    /**
     * Changed only by disableUpdates and enableUpdates, and each of them acts only when the flag
     * actually changes.
     */
    protected boolean enabled = true;

    protected int timeoutMs = SUSPEND_TIMEOUT_MS;
    protected int idleMs = IDLE_TIMEOUT_MS;
    /**
     * The pending suspend task, or null when none is posted; stopTimeout cancels it and clears the
     * field.
     */
    Runnable timeoutTask;
    private Runnable idleTask;
    /**
     * Starts as an empty progress in initialize and is replaced by each route event; setWaypoints
     * resets it to empty.
     */
    protected RouteProgress route;
    protected StateManager stateMode;

    protected ExtendedLocation currentLocation;

    protected boolean followingMode = true;
    protected boolean offRoute = false;
    protected boolean routeReady = false;
    protected boolean autoZoom = true;
    protected boolean arrived = false;
    /**
     * Raised by every onRouteReady and cleared by onRouteChanged once the current step index
     * passes 1.
     */
    protected int rerouteCount;
    protected int waypointIndex;

    /**
     * The trip's stops after the first one that are not snapped, filled by onNewRoute or set
     * directly by setWaypoints.
     */
    protected StopInfo[] steps;
    /**
     * The reference position for the 100 meter move check; it is set when the suspend timer starts
     * and cleared when the timer stops.
     */
    private ExtendedLocation lastLocation;

    private final NavigationLogger routeTracker = new NavigationLogger();

    private final DaylightCalculator staleChecker = new DaylightCalculator();
    private NavigationThread routeSource;
    private LocationEngine locationSource;
    private UiEventHandler host;
    private DestinationHistory waypointProvider;

    public void initialize(NavigationService service, UiEventHandler host,
            NavigationThread routeSource, LocationEngine locationSource,
            DestinationHistory waypointProvider) {
        this.service = service;
        this.host = host;
        stateMode = StateManager.INSTANCE;
        this.waypointProvider = waypointProvider;
        route = RouteProgress.empty();
        // Must come before setLocationSource, which registers this.routeSource as a location
        // listener.
        setRouteListener(routeSource);
        setLocationSource(locationSource);
    }

    protected void postDelayed(Runnable runnable, long delay) {
        host.postDelayed(runnable, delay);
    }

    protected void onLocationChanged(ExtendedLocation location) {
        ensureCalledOnMainThread();
        String providerName = location.getProvider();
        // Only two provider names are handled; locations from any other provider still reach
        // onPartialUpdate below.
        if (providerName.equals("driveabout_hmm")) {
            currentLocation = location;
            updateRouteStatus();

            boolean shouldZoom;
            // Off road, auto zoom stays on unless the road reference is nearer than a threshold,
            // which is 80 m while auto zoom is on and 100 m while it is off. At 90 m, for example,
            // the current setting is kept either way, so the mode does not flicker.
            if (!location.isOnRoad()) {
                shouldZoom = true;
                if (location.getRoadRef() != null
                        && location.getRoadRef().getDistance()
                                / Vector2.unitsPerMeter(location.getLatitude())
                                < (autoZoom ? 80.0f : 100.0f)) {
                    shouldZoom = false;
                }
            } else {
                shouldZoom = false;
            }
            if (shouldZoom != autoZoom) {
                // Logs "o" when auto zoom turns on and "O" when it turns off.
                DebugLog.log(shouldZoom ? "o" : "O");
                autoZoom = shouldZoom;
            }

            // Restarts the suspend timer once the position is at least 100 m from where the timer
            // started; while no timer is running, lastLocation is null and this check is skipped.
            if (lastLocation != null) {
                float distance = currentLocation.distanceToPoint(lastLocation.toPoint());
                if (distance >= 100f) {
                    // moved sufficiently. recreate the suspend runnable
                    stopTimeout();
                    startTimeout();
                }
            }
        } else if (providerName.equals("driveabout_base_location")) {
            notifyLocation(location);
        }
        // Every location, from any provider, ends with a partial update of the current state.
        stateMode.currentState().onPartialUpdate();
    }

    protected void notifyLocation(ExtendedLocation location) {
        stateMode.currentState().onLocationChanged(location);
    }

    protected void onRouteReady(RouteProgress route) {
        ensureCalledOnMainThread();
        this.route = route;
        routeReady = true;
        ++rerouteCount;
        stateMode.currentState().requestUpdate();
    }

    protected void onRouteChanged(RouteProgress route) {
        ensureCalledOnMainThread();
        RouteStep lastStep = this.route.getCurrentStep();
        RouteStep currentStep = route.getCurrentStep();
        this.route = route;

        // After a reroute, the count is cleared once progress reaches a step index above 1.
        if ((rerouteCount > 0) && currentStep != null && (currentStep.getIndex() > 1)) {
            rerouteCount = 0;
        }

        if (currentStep != null) {
            stateMode.currentState().onStepChanged(lastStep, currentStep);
        }

        // lastStep was read before the route was replaced, so the tracker receives both the
        // previous step and the new one.
        routeTracker.onLocationUpdate(this.route.getCurrentRoute(), lastStep, currentStep,
                currentLocation);
    }

    protected void onRouteNotification(RouteProgress route) {
        ensureCalledOnMainThread();
        this.route = route;
        stateMode.currentState().setViewMode(this.route.getTrafficStatus());
    }

    protected void onRouteProgress(RouteProgress route) {
        ensureCalledOnMainThread();
        this.route = route;
        stateMode.currentState().onFullUpdate();
    }

    protected void onRouteArrived(RouteProgress route) {
        ensureCalledOnMainThread();
        this.route = route;
        arrived = true;
        stateMode.currentState().requestRouteStatusReset();
        // The idle timer is started only when the activity is paused at arrival.
        if (service.isActivityPaused()) {
            startIdleTimer();
        }
    }

    private void startIdleTimer() {
        // Posted after idleMs; stopIdleTimer cancels it and clears the field.
        idleTask = new DestinationReachedRunnable(this);
        postDelayed(idleTask, idleMs);
    }

    private void stopIdleTimer() {
        if (idleTask != null) {
            removeRunnable(idleTask);
            idleTask = null;
        }
    }

    private void startTimeout() {
        timeoutTask = new SuspendOnTimeoutRunnable(this);
        // Records the current location as the reference for the 100 meter move check in
        // onLocationChanged.
        lastLocation = currentLocation;
        postDelayed(timeoutTask, timeoutMs);
    }

    private void stopTimeout() {
        if (timeoutTask != null) {
            removeRunnable(timeoutTask);
            timeoutTask = null;
        }
        lastLocation = null;
    }

    protected void onNewRoute(RouteProgress route) {
        ensureCalledOnMainThread();
        this.route = route;
        routeReady = false;
        followingMode = true;
        arrived = false;
        // The trip first goes to the location engine and the route source, then the state receives
        // the trip and alternatives, then the first step with no previous step.
        locationSource.postToEngine(getTrip());
        routeSource.runSafely();
        stateMode.currentState().advanceRoute(getTrip(), getAlternatives());
        stateMode.currentState().onStepChanged(null, getCurrentStep());

        SnappedWaypoint[] allSteps = getTrip().getStopEvents();
        ArrayList<StopInfo> remainingSteps = new ArrayList<StopInfo>();
        // Starts at index 1, so the first stop is skipped, and keeps only stops that are not
        // snapped; stops [A, B snapped, C] give steps [C].
        for (int i = 1; i < allSteps.length; i++) {
            if (!allSteps[i].isSnapped()) {
                remainingSteps.add(allSteps[i]);
            }
        }
        steps = remainingSteps.toArray(new StopInfo[remainingSteps.size()]);

        // For tram trips, the last stop is added to the destination history.
        if (getTrip().isTram()) {
            waypointProvider.addDestination(getTrip().getLastStop());
        }
    }

    public void shutdown() {
        ensureCalledOnMainThread();
        // Both timers are cancelled before updates are disabled, so neither task runs after
        // shutdown.
        stopTimeout();
        stopIdleTimer();
        disableUpdates();
    }

    public boolean isUpdatesEnabled() {
        ensureCalledOnMainThread();
        return enabled;
    }

    public void disableUpdates() {
        ensureCalledOnMainThread();
        // Acting only when the flag changes keeps repeated calls from notifying the state again.
        if (enabled) {
            routeSource.runSafely();
            locationSource.resume();
            enabled = false;
            stateMode.currentState().onFullUpdate();
        }
    }

    protected void enableUpdates() {
        ensureCalledOnMainThread();
        if (!enabled) {
            locationSource.pause();
            routeSource.resumeGuidance();
            enabled = true;
            stateMode.currentState().onFullUpdate();
        }
    }

    public void stopTracking() {
        ensureCalledOnMainThread();
        routeSource.shutdown();
        locationSource.stop();
    }

    protected void ensureCalledOnMainThread() {
        host.assertUiThread();
    }

    public void resetFollowMode() {
        ensureCalledOnMainThread();
        followingMode = true;
        stateMode.currentState().onFullUpdate();
    }

    /**
     * Returns whether the location source has accepted a GPS fix and a location update has been
     * received.
     */
    public boolean isEnabled() {
        return locationSource.isFixAccepted() && currentLocation != null;
    }

    /**
     * Calls onRouteStarted when a fix becomes available and onRouteStopped when it is lost.
     */
    protected void updateRouteStatus() {
        ensureCalledOnMainThread();
        // Only two cases act: enabled with offRoute false calls onRouteStarted, and not enabled
        // with offRoute true calls onRouteStopped. Because each of those flips offRoute, each
        // transition is reported once.
        if (!isEnabled() || offRoute) {
            if (isEnabled() || !offRoute) {
                return;
            }
            onRouteStopped();
        } else {
            onRouteStarted();
        }
    }

    /**
     * Sets the flag and lets the current state redraw.
     */
    protected void onRouteStarted() {
        ensureCalledOnMainThread();

        offRoute = true;
        stateMode.currentState().requestReset();
    }

    /**
     * Clears the flag and lets the current state hide the route status.
     */
    protected void onRouteStopped() {
        ensureCalledOnMainThread();
        offRoute = false;
        stateMode.currentState().requestRecenter();
    }

    public ExtendedLocation getLastLocation() {
        return currentLocation;
    }

    public TriangleSlice getStepAtDistance(float distance) {
        return route.getLookAheadPosition(distance);
    }

    protected void postRunnable(Runnable action) {
        host.post(action);
    }

    public void setTrackingPaused(boolean paused) {
        ensureCalledOnMainThread();
        // Following mode is cleared whether paused is true or false; resetFollowMode turns it back
        // on.
        followingMode = false;
        stateMode.currentState().showDetails(paused);
    }

    protected void setRouteListener(NavigationThread routeSource) {
        this.routeSource = routeSource;
        routeSource.setRouteListener(new EventForwarder(this));
    }

    protected void onRouteUpdate(DirectionsRequest request, RouteProgress route) {
        ensureCalledOnMainThread();
        this.route = route;
        // With no request, tracking is paused exactly when the progress is off route; otherwise
        // the request is passed to the state's reportError.
        if (request == null) {
            boolean paused = !route.isOnRoute();
            setTrackingPaused(paused);
        } else {
            stateMode.currentState().reportError(request);
        }
    }

    protected void setLocationSource(LocationEngine engine) {
        this.locationSource = engine;
        // Two listeners are added: one that calls back into this controller, and the route source
        // itself.
        locationSource.addListener(new GpsLocationListener(this));
        locationSource.addListener(routeSource);
    }

    public int getRemainingTime() {
        return route.getSecondsRemaining();
    }

    public int getRemainingDistance() {
        return route.getMetersRemaining();
    }

    public int getDistanceToNextStep() {
        return route.getMetersToNextStep();
    }

    public RouteStep getCurrentStep() {
        return route.getCurrentStep();
    }

    public Trip getTrip() {
        return route.getCurrentRoute();
    }

    public Trip[] getAlternatives() {
        return route.getRoutes();
    }

    public boolean hasRoute() {
        return getTrip() != null;
    }

    public RouteProgress getCurrentRoute() {
        return route;
    }

    public boolean needsDirections() {
        return route.areAlternatesStale();
    }

    public int getRouteStatus() {
        return route.getTrafficStatus();
    }

    public boolean isOffRoute() {
        return offRoute;
    }

    public boolean isArrived() {
        return arrived;
    }

    public boolean needsReroute() {
        // True only when the progress is off route, a route is ready and following mode is off.
        return !route.isOnRoute() && routeReady && !followingMode;
    }

    public boolean isAutoZoom() {
        return autoZoom;
    }

    public boolean isNavigating() {
        // True only when a route is ready, following mode is on and the progress is off route.
        return routeReady && followingMode && !route.isOnRoute();
    }

    public boolean isRerouting() {
        // Also true when offRoute is false and the current trip is wheelchair accessible.
        return needsReroute() || (!offRoute && getTrip() != null && getTrip()
                .isWheelchairAccessible());
    }

    public boolean hasAlternativeRoutes() {
        // Requires a non-empty alternatives array and a current trip, and becomes false after
        // arrival.
        return getAlternatives() != null && getAlternatives().length > 0 && getTrip() != null
                && !isArrived();
    }

    public int getRerouteCount() {
        return rerouteCount;
    }

    public void resetRerouteCount() {
        rerouteCount = 0;
    }

    public StopInfo getNextWaypoint() {
        // The last element of steps, or null when steps is null or empty.
        return steps != null && steps.length > 0 ? steps[steps.length - 1] : null;
    }

    public StopInfo[] getWaypoints() {
        return steps;
    }

    public void setWaypoints(StopInfo[] steps, int waypointIndex) {
        this.steps = steps;
        this.waypointIndex = waypointIndex;
        // Replacing the waypoints drops the current route and sends the state machine back to
        // directions.
        route = RouteProgress.empty();
        stateMode.returnToDirections();
    }

    public int getWaypointIndex() {
        return waypointIndex;
    }

    public StopInfo[] getRemainingWaypoints() {
        StopInfo[] remainingWaypoints = waypointProvider.getDestinations();
        StopInfo nextWaypoint = getNextWaypoint();
        // Drops the first history entry when it matches the next waypoint; [X, Y, Z] with a match
        // on X gives [Y, Z]. Otherwise the history's array is returned as it is.
        if (remainingWaypoints != null
                && remainingWaypoints.length > 0
                && nextWaypoint != null
                && nextWaypoint.matches(remainingWaypoints[0])) {
            StopInfo[] temp = new StopInfo[remainingWaypoints.length - 1];
            System.arraycopy(remainingWaypoints, 1, temp, 0, temp.length);
            remainingWaypoints = temp;
        }
        return remainingWaypoints;
    }

    public boolean isLocationValid() {
        // Requires a current location for which the checker returns 0.
        return currentLocation != null && staleChecker.getDaylight(currentLocation) == 0;
    }

    public void resumeLocation() {
        locationSource.startSampleReplay();
    }

    public void pauseLocation() {
        locationSource.stopReplay();
    }

    protected void removeRunnable(Runnable runnable) {
        host.cancel(runnable);
    }

    public void restartRoute() {
        ensureCalledOnMainThread();
        // Starts the suspend timer, with the current location as the reference for the move check.
        startTimeout();
    }

}
