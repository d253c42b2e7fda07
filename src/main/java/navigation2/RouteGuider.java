/*
 * Tracks progress along the selected trip and decides when guidance steps fire. Each location goes
 * through onLocationUpdate, which matches it to the route shape, sets distanceAlong and offset,
 * and advances stepIndex through the steps collected from the stops. It then rebuilds the
 * RouteProgress that getRouteState publishes. setRoutes installs a new set of trips and resets all
 * progress. Traffic ahead is classified again after every 500 times metersPerUnit of progress and
 * stored as the route state's traffic status. Results go back to the NavigationEngine through its
 * notify methods.
 */
package navigation2;

import android.location.Location;

import app.dataservice.ParameterManager;
import app.dataservice.TimingConfig;
import app.geo.proj.CoordList;
import app.geo.proj.Vector2;
import app.location.ExtendedLocation;
import app.maps.util.MapsUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class RouteGuider {

    /**
     * Only indices 0 to 4 are set. classifyTraffic gives index i the weight THRESHOLDS[4] /
     * THRESHOLDS[i] - 1, which works out to 0, 19, about 8.23, 1 and 0.
     */
    private static final float[] THRESHOLDS = new float[6];
    /**
     * The bounds the jam factor must exceed in classifyTraffic; only indices 1 to 3 are read.
     */
    private static final float[] WEIGHTS = new float[6];
    static {
        THRESHOLDS[0] = 60.0f;
        THRESHOLDS[1] = 3.0f;
        THRESHOLDS[2] = 6.5f;
        THRESHOLDS[3] = 30.0f;
        THRESHOLDS[4] = 60.0f;

        WEIGHTS[0] = 0.0f;
        WEIGHTS[1] = 0.7f;
        WEIGHTS[2] = 0.4f;
        WEIGHTS[3] = 0.15f;
        WEIGHTS[4] = 0.0f;
    }

    private ExtendedLocation lastLocation;

    /**
     * Where the last location met the current route, or null when no match was found within range.
     */
    private TripLocation matchedPoint;

    private GuidanceStep[] steps;

    /**
     * Whether the step at stepIndex has already had its notifyStepEvent; reset to false when
     * stepIndex moves.
     */
    private boolean stepNotified;

    /**
     * Progress along the current route, set by matchLocation. -1 means unknown, which makes
     * setRouteState publish an empty state.
     */
    private double distanceAlong = -1;

    private double offset = -1;

    /**
     * Set from Vector2.unitsPerMeter for the latest latitude. Distances in meters are multiplied
     * by it, and shape distances are divided by it.
     */
    double metersPerUnit;

    private double lastAnnounced = -1;

    private final NavigationEngine engine;

    /**
     * Index of the next step that is not yet due. It is -1 after leaving the route and equals
     * steps.length once every step has fired.
     */
    private int stepIndex;

    private volatile RouteProgress routeState;

    RouteGuider(NavigationEngine guider) {
        this.engine = guider;
        // Latitude 0 supplies a scale until the first location arrives, and the empty state keeps
        // getRouteState non-null.
        metersPerUnit = Vector2.unitsPerMeter(0);
        setRouteState(null, -1, null, 0);
    }

    /**
     * Example: a cumulative length of 400 at the step's segment point plus an end offset of 50
     * gives 450.
     */
    private double distanceToStep(GuidanceStep step) {
        int index = step.getSegment().getPoint();
        Trip route = routeState.getCurrentRoute();
        return route.getCumulativeLength(index) + step.getEndOffset();
    }

    /**
     * Steps the guidance forward to a distance. It refreshes the current segment, moves stepIndex
     * past every step that is due, and reports the last step passed. It then either ends guidance
     * or checks for a pre-announcement.
     */
    private void update(double distance) {
        RouteStep newSegment = findSegment(distance);
        RouteStep oldSegment = routeState.getCurrentStep();
        if (newSegment != oldSegment) {
            // Moving back to the previous segment keeps stepIndex; any other jump recomputes it
            // from the distance.
            if (oldSegment == null
                    || newSegment != oldSegment.getPrevious()) {
                resetStepIndex(distance);
            }
            setCurrentSegment(newSegment);
            engine.notifyAdvance();
        }
        if (stepIndex < 0) {
            resetStepIndex(distance);
        }
        double speed = lastLocation.getSpeed();
        int oldStepIndex = stepIndex;
        // Several steps can become due at once, and only the last of them is sent to
        // notifyGuidance.
        while (isDue(distance, speed)) {
            stepIndex++;
        }
        if (stepIndex > oldStepIndex) {
            stepNotified = false;
            GuidanceStep event = steps[stepIndex - 1];
            // The event fires only while the distance has not passed the step's own point. Its
            // eventTime is the step's cumulative time minus offset.
            if (distance <= distanceToStep(event)) {
                // Time from the current position to the event's point
                Trip trip = routeState.getCurrentRoute();
                int eventTime = (int) trip.getCumulativeTime(event.getSegment().getPoint())
                        - (int) offset;
                engine.notifyGuidance(event, eventTime);
            }
        }
        // With all steps done, traffic goes back to status 0, a pending reroute is dropped,
        // listeners get notifyTick, and the current segment is cleared.
        if (stepIndex >= steps.length) {
            if (setTrafficStatus(0)) {
                engine.notifyRouteChanged();
            }
            engine.clearPendingIfDone();
            engine.notifyTick();
            setCurrentSegment(null);
        }
        else {
            checkAnnounce(distance);
        }
    }

    private void setCurrentSegment(RouteStep step) {
        if (routeState.getCurrentStep() != step) {
            rebuildFromSegment(step);
        }
    }

    private void setRouteState(Trip[] trips, int num, RouteStep step,
            int delta) {
        // When routes, a step or a known position is missing, the state is empty: times and
        // positions are -1, the flag is true, and the traffic status is 0 whatever delta was
        // given.
        if (trips == null || num < 0 || step == null || distanceAlong < 0) {
            routeState = new RouteProgress(trips, num, null, -1, -1, -1, -1,
                    true, 0, false);
        }
        else {
            Trip currentTrip = trips[num];
            int timeToStep = (int) (currentTrip.getCumulativeTime(step.getPoint()) - offset);
            int stepPosition = currentTrip.interpolateOffset(distanceAlong);
            float timeToEnd = timeToStep;
            int nextIndex = step.getIndex() + 1;
            // Example: a timeToStep of 60 with two later stops whose getSpeed values are 30 and 45
            // gives a timeToEnd of 135.
            while (nextIndex < currentTrip.getStopCount()) {
                RouteStep segment = currentTrip.getStop(nextIndex);
                timeToEnd += segment.getSpeed();
                nextIndex++;
            }
            int currentPoint = matchedPoint != null ? matchedPoint
                    .getSegmentIndex() : -1;
            // Example: a getDirection of 1000 and a timeToEnd of 700 differ by 300, which is above
            // 200, so the flag is true.
            boolean farFromRoute = currentTrip.getDirection() - timeToEnd > 200;
            routeState = new RouteProgress(trips, num, step, currentPoint,
                    timeToStep, (int) timeToEnd, stepPosition, farFromRoute,
                    delta, hasGoodFix());
        }
    }

    /**
     * A step is due when timeToStep is exactly 0, which is always the case at stepIndex 0.
     */
    private boolean isDue(double distance, double speed) {
        return timeToStep(distance, speed) == 0;
    }

    /**
     * Seconds until the current step is due at the given speed; 0 when it is
     * already due.
     */
    private double timeToStep(double distance, double speed) {
        double time;
        if (stepIndex == 0) {
            time = 0;
        }
        else if (stepIndex >= steps.length) {
            time = Float.MAX_VALUE;
        }
        else {
            GuidanceStep step = steps[stepIndex];
            distanceToStep(step);
            double minLead = step.getLength();
            // A step becomes due once the position is within the lead before its point. The lead
            // is the distance covered in the step's duration at the current speed, but never less
            // than its length. Example with metersPerUnit 1, speed 10 and duration 5: the lead is
            // max(50, 30) = 50, and with the step at 500 and the position at 400, the remaining 50
            // take 5 seconds. At speed 0 a step is due only once the position is inside its
            // length.
            double lead = Math.max(metersPerUnit * speed * step.getDuration(), minLead);
            double remaining = distanceToStep(step) - lead - distance;
            time = remaining <= 0 ? 0
                    : speed > 0 ? remaining / (metersPerUnit * speed) : Float.MAX_VALUE;
        }
        return time;
    }

    private boolean isSegmentActive(RouteStep segment, double distance) {
        if (segment == null) {
            return false;
        }
        Trip currentTrip = routeState.getCurrentRoute();
        double segmentStart = currentTrip.getCumulativeLength(segment
                .getPoint());
        RouteStep nextSegment = segment.getNext();
        double segmentEnd = nextSegment == null ? 0 : currentTrip
                .getCumulativeLength(nextSegment.getPoint());
        // Active when the distance lies between the cumulative length at the next segment's point
        // (0 for the last segment) and the cumulative length at this segment's own point.
        return segmentEnd <= distance && segmentStart >= distance;
    }

    /**
     * Decides whether the fix is away from the route, and a disabled engine never reports it. On a
     * road, only being within accuracy of the first stop counts as near. Off a road, a missing
     * route position, or a nearest route point within 50 times metersPerUnit, counts as near.
     */
    private boolean isFarFromRoute(ExtendedLocation location) {
        if (!engine.isEnabled()) {
            return false;
        }
        Trip currentTrip = routeState.getCurrentRoute();
        if (location.isOnRoad()) {
            StopInfo entryWaypoint = currentTrip == null ? null
                    : currentTrip.getFirstStop();
            if ((entryWaypoint != null)
                    && (location.distanceToPoint(entryWaypoint.getPoint()) < location
                            .getAccuracy())) {
                return false;
            }
        }
        else {
            if (location.getRoutePosition() == null) {
                return false;
            }
            if (currentTrip != null) {
                double distanceThreshold = 50 * metersPerUnit;
                TripLocation match = currentTrip.findNearestPoint(
                        location.getRoutePosition(), distanceThreshold);
                if ((match != null) && (match.getDistance() <= distanceThreshold)) {
                    return false;
                }
            }
        }
        return true;
    }

    private void rebuildRouteState(int delta) {
        setRouteState(routeState.getRoutes(), routeState.getRouteIndex(),
                routeState.getCurrentStep(), delta);
    }

    /**
     * Stores the status through rebuildRouteState and reports whether it differed from the current
     * one; the status indexes Trip.TRAFFIC_STATUS_NAMES.
     */
    boolean setTrafficStatus(int status) {
        boolean updated;
        if (status != routeState.getTrafficStatus()) {
            MapsUtils.logMessage("RouteGuider",
                    "Changing traffic status to: "
                            + Trip.TRAFFIC_STATUS_NAMES[status]);
            rebuildRouteState(status);
            updated = true;
        }
        else {
            updated = false;
        }
        return updated;
    }

    /**
     * Joins each stop's listener list, in stop order, into the array that stepIndex walks; a stop
     * with a null list adds nothing.
     */
    GuidanceStep[] collectSteps(Trip route) {
        ArrayList<GuidanceStep> ret = new ArrayList<GuidanceStep>();
        for (int i = 0; i < route.getStopCount(); ++i) {
            RouteStep segment = route.getStop(i);
            List<GuidanceStep> items = segment.getListeners();
            if (items != null) {
                ret.addAll(items);
            }
        }
        return ret.toArray(new GuidanceStep[ret.size()]);
    }

    /**
     * Walks the shape from the matched segment for up to the traffic window. Each segment's length
     * is added to the total and, when the current span covers that segment, to the span's status
     * in trafficByType. Returns the distance walked, or 0 when there is no traffic, no match, or
     * no span covering the matched segment.
     */
    double accumulateTraffic(double[] trafficByType) {
        Trip route = routeState.getCurrentRoute();
        if (!route.hasMeaningfulTraffic() || matchedPoint == null) {
            return 0;
        }
        Collection<TrafficSpan> segments = route.getTrafficSegments();
        if (segments == null) {
            return 0;
        }
        Iterator<TrafficSpan> iterator = segments.iterator();
        int segmentIndex = matchedPoint.getSegmentIndex();
        TrafficSpan trafficSegment = null;
        while (iterator.hasNext()) {
            TrafficSpan candidate = iterator.next();
            if (candidate.containsIndex(segmentIndex)) {
                trafficSegment = candidate;
                break;
            }
        }
        if (trafficSegment == null) {
            return 0;
        }
        double windowKm = ParameterManager.getInstance().getTrafficWindowKm() * 1000
                * metersPerUnit;
        double distance2 = 0;
        CoordList shape = route.getShape();
        while (distance2 < windowKm) {
            double segDist = shape.segmentLength(segmentIndex);
            distance2 += segDist;
            if (trafficSegment.containsIndex(segmentIndex)) {
                int status = trafficSegment.getStatus();
                trafficByType[status] += segDist;
            }
            ++segmentIndex;
            // Leaving the current span moves on to the next one; the walk stops when the spans run
            // out, even before the window is covered.
            if (!trafficSegment.containsIndex(segmentIndex)) {
                if (iterator.hasNext()) {
                    trafficSegment = iterator.next();
                }
                else {
                    break;
                }
            }
        }
        return distance2;
    }

    /**
     * Example with metersPerUnit 1: 500 in status 0 and 1500 in status 2 give a jam factor of 1500
     * × 8.23 / 2000 ≈ 6.17. Status 1 has too little distance. Status 2 passes 1000, and 6.17 >
     * 0.4, so 2 is returned. When no status qualifies, 4 or 5 is chosen by whether status 0 covers
     * less than half of the distance.
     */
    int classifyTraffic(double[] trafficByType, double distance) {
        int status;
        double totalWeight = 0;
        double totalDistance = 0;
        for (int i = 0; i <= 4; ++i) {
            totalWeight += trafficByType[i] * (THRESHOLDS[4] / THRESHOLDS[i] - 1);
            totalDistance += trafficByType[i];
        }
        double jamFactor = totalWeight / totalDistance;
        int i = 1;
        double accumulatedDistance = 0;
        double minDistance = 1000 * metersPerUnit;
        while (i < 4) {
            accumulatedDistance += trafficByType[i];
            if (accumulatedDistance > minDistance && jamFactor > WEIGHTS[i]) {
                status = i;
                return status;
            }
            ++i;
        }
        status = (trafficByType[0] < totalDistance * 0.5 ? 4 : 5);
        return status;
    }

    public RouteProgress getRouteState() {
        return routeState;
    }

    /**
     * Fires notifyStepEvent at most once per step. A step whose type is not 0 fires right away.
     * Otherwise the step fires only with a known speed, within 5 seconds of being due, and with a
     * positive time margin.
     */
    private void checkAnnounce(double distance) {
        if (!stepNotified && stepIndex < steps.length) {
            GuidanceStep step = steps[stepIndex];
            if (step.getType() != 0) {
                engine.notifyStepEvent(step, -1);
                stepNotified = true;
            }
            else if (lastLocation.hasSpeed()) {
                double speed = lastLocation.getSpeed();
                double timeToStep = timeToStep(distance, speed);
                if (timeToStep <= 5) {
                    int timeToPoint = (int) routeState.getCurrentRoute()
                            .getCumulativeTime(step.getSegment().getPoint());
                    double delta = timeToPoint - (speed * timeToStep + offset);
                    if (delta > 0) {
                        engine.notifyStepEvent(step, (int) delta);
                        stepNotified = true;
                    }
                }
            }
        }
    }

    /**
     * Uses the location's road reference when it lies on the current trip, and otherwise the
     * nearest shape point within 10000 times metersPerUnit. offset is the distance from the
     * segment start, divided by metersPerUnit, added to that segment's cumulative time.
     */
    private void matchLocation(Location location) {
        metersPerUnit = Vector2.unitsPerMeter(location.getLatitude());
        TripLocation matched = matchedPointOf(location);
        Trip route = routeState.getCurrentRoute();
        if ((matched != null) && (matched.getTrip() == route)) {
            matchedPoint = matched;
        }
        else {
            matchedPoint = route.findNearestPoint(Vector2.fromLatLng(location
                    .getLatitude(), location.getLongitude()), 10000
                    * metersPerUnit);
        }
        if (matchedPoint != null) {
            distanceAlong = route.distanceAlong(matchedPoint);
            double timeToPoint = route.getCumulativeTime(matchedPoint
                    .getSegmentIndex());
            offset = route.getShape().get(matchedPoint.getSegmentIndex())
                    .distanceTo(matchedPoint.getPoint())
                    / metersPerUnit + timeToPoint;
        }
        else {
            distanceAlong = -1;
            offset = -1;
        }
    }

    private void rebuildFromSegment(RouteStep newSegment) {
        setRouteState(routeState.getRoutes(), routeState.getRouteIndex(),
                newSegment, routeState.getTrafficStatus());
    }

    /**
     * Tries the current segment, then its previous one, then scans every stop from the start;
     * returns null when none is active.
     */
    private RouteStep findSegment(double distance) {
        RouteStep candidate = routeState.getCurrentStep();
        if (!isSegmentActive(candidate, distance)) {
            if ((candidate != null)
                    && isSegmentActive(candidate.getPrevious(), distance)) {
                candidate = candidate.getPrevious();
            }
            else {
                Trip route = routeState.getCurrentRoute();
                int i = 0;
                while (i < route.getStopCount()) {
                    candidate = route.getStop(i);
                    if (isSegmentActive(route.getStop(i), distance)) {
                        return candidate;
                    }
                    ++i;
                }
                candidate = null;
            }
        }
        return candidate;
    }

    private TripLocation matchedPointOf(Location location) {
        return (location instanceof ExtendedLocation) ? ((ExtendedLocation) location)
                .getRoadRef() : null;
    }

    /**
     * Classifies traffic on the first call after setRoutes, and then again whenever distanceAlong
     * has grown by 500 times metersPerUnit. With scale 1 and a last value of 1000, a call at 1400
     * is skipped and a call at 1500 classifies again.
     */
    private void announceIfChanged() {
        if ((lastAnnounced < 0)
                || ((distanceAlong - lastAnnounced) >= 500 * metersPerUnit)) {
            lastAnnounced = distanceAlong;
            int trafficStatus = classifyCurrentTraffic();
            if (setTrafficStatus(trafficStatus)) {
                engine.notifyRouteChanged();
            }
        }
    }

    /**
     * Places stepIndex on the first step whose point lies beyond the distance, or at steps.length
     * when none does.
     */
    private void resetStepIndex(double distance) {
        int oldStep = stepIndex;
        stepIndex = 0;
        while (stepIndex < steps.length) {
            GuidanceStep step = steps[stepIndex];
            if (distanceToStep(step) > distance) {
                break;
            }
            ++stepIndex;
        }
        if (oldStep != stepIndex) {
            stepNotified = false;
        }
    }

    /**
     * Uses the location's on-route confidence against the configured threshold when it has one.
     * Otherwise the match distance in meters must be at most the larger of 50 and twice the
     * accuracy, so an accuracy of 40 allows 80.
     */
    private boolean hasGoodFix() {
        if (lastLocation == null) {
            return false;
        }
        else if (lastLocation.hasOnRouteConfidence()) {
            TimingConfig paramManager = ParameterManager.getInstance();
            double minConfidence = paramManager.getOnRouteThreshold();
            return lastLocation.getOnRouteConfidence() >= minConfidence;
        }
        else if (matchedPoint != null) {
            double distanceThresh = Math.max(50, lastLocation.getAccuracy() * 2);
            return (matchedPoint.getDistance() / metersPerUnit) <= distanceThresh;
        }
        return false;
    }

    /**
     * Rebuilds the route state for the current segment.
     */
    private void refreshSegment() {
        rebuildFromSegment(routeState.getCurrentStep());
    }

    /**
     * The cast requires an ExtendedLocation. Progress is matched and advanced only while steps
     * remain, and update runs only on a fix that is both good and GPS-accurate. The route state is
     * rebuilt and progress is notified on every call.
     */
    public void onLocationUpdate(Location location) {
        lastLocation = (ExtendedLocation) location;
        if (steps != null && stepIndex < steps.length) {
            // Computed before matchLocation. On a route asked for without an accurate fix, an
            // accurate fix more than 200 from the first stop forces a reroute.
            boolean forceNotify = routeState.getCurrentRoute().isWheelchairAccessible()
                    && lastLocation.getGpsAccurate()
                    && routeState.getCurrentRoute().getFirstStop() != null
                    && lastLocation.distanceToPoint(routeState
                            .getCurrentRoute().getFirstStop().getPoint()) > 200;
            matchLocation(location);
            // Determine if the current fix is good for updating step
            // positions
            boolean goodFix = hasGoodFix();
            if (!goodFix && isFarFromRoute(lastLocation)) {
                // Far from route: reset the progress along it
                stepNotified = false;
                stepIndex = -1;
                distanceAlong = -1;
                offset = -1;
                setCurrentSegment(null);
                forceNotify = true;
            }
            if (forceNotify) {
                engine.rerouteFromLocation(lastLocation);
            }
            if (goodFix && lastLocation.getGpsAccurate()) {
                update(distanceAlong);
            }
        }
        refreshSegment();
        // If valid position and valid step, check for traffic update
        if (matchedPoint != null && routeState.getCurrentStep() != null) {
            announceIfChanged();
        }
        engine.notifyProgress();
    }

    /**
     * Resets all progress for the new set of routes, works out the current segment and the steps,
     * and rematches the last location, if any, before classifying traffic. With skipPassed, steps
     * that are already due are skipped without events. Without it, an offset below 20 on a tram or
     * off a road runs update at once, which fires events.
     */
    public void setRoutes(Trip[] trips, int routeIndex, boolean skipPassed) {
        matchedPoint = null;
        distanceAlong = 0;
        offset = 0;
        lastAnnounced = -1;
        stepIndex = 0;
        stepNotified = false;
        setRouteState(trips, routeIndex, null, 0);
        setCurrentSegment(findSegment(0));
        Trip currentTrip = routeState.getCurrentRoute();
        steps = collectSteps(currentTrip);
        if (lastLocation != null) {
            matchLocation(lastLocation);
            if (distanceAlong == 0 && currentTrip.isFerry()
                    && lastLocation.isOnRoad()) {
                // Moving off exactly 0 makes resetStepIndex treat steps whose point is at 0 as
                // passed.
                distanceAlong = 0.00001;
                resetStepIndex(distanceAlong);
            }
            setCurrentSegment(findSegment(distanceAlong));
            setTrafficStatus(classifyCurrentTraffic());
        }
        if (skipPassed) {
            double speed = lastLocation != null && lastLocation.hasSpeed() ? lastLocation
                    .getSpeed() : 0;
            // Skip the steps already passed according to distance
            while (isDue(this.distanceAlong, speed)) {
                stepIndex++;
            }
        }
        engine.notifyRouteUpdated();
        if ((lastLocation != null) && !skipPassed && offset < 20
                && (currentTrip.isTram() || !lastLocation.isOnRoad())) {
            update(0.0);
        }
    }

    public boolean hasRouteState() {
        return routeState.getCurrentStep() != null;
    }

    /**
     * Returns status 0 when no traffic distance was collected.
     */
    int classifyCurrentTraffic() {
        double[] trafficAhead = new double[6];
        double trafficLength = accumulateTraffic(trafficAhead);
        return trafficLength == 0 ? 0 : classifyTraffic(
                trafficAhead, trafficLength);
    }

}
