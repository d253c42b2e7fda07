/*
 * Matches fixes to roads. For each fix, onLocationChanged builds a LocationModel from the fix and
 * the previous model. matchLocation then looks up nearby road candidates in the tile store, seeds
 * their transitions from the candidates selected on the previous fix, scores them, ranks them and
 * selects them. Depending on a running confidence value, it either annotates the reported position
 * or snaps it onto the best candidate. previousModel, confidence and selectedCandidates carry
 * state from one fix to the next. A fix left without a road reference falls back to the nearest
 * point of the trip set through setRoadModel.
 */
package app.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collections;

import app.dataservice.ParameterManager;
import app.dataservice.TimingConfig;
import app.geo.proj.BoundingRect;
import app.geo.proj.Vector2;
import app.maps.util.MapsUtils;
import navigation2.Trip;
import navigation2.TripLocation;
import tilecache.RoadCandidates;
import tilecache.RoadEdge;
import tilecache.RoadNode;
import tilecache.TileSearcher;
import tilecache.TileStoreRegistry;

public class HmmLocationProvider extends LocationFilter {

    private static final String[] INDENTS =
            {"", "  ", "    ", "      ", "        ", "          ", "            "};

    private LocationModel previousModel;
    /**
     * Starts at the configured confidence threshold and moves as an exponential moving average
     * over matched fixes.
     */
    private double confidence;

    private Trip roadModel;

    final private TileSearcher searcher;
    /**
     * Rebuilt for every matched fix. After each sort, the code treats the last entry as the best
     * candidate.
     */
    ArrayList candidates;
    /**
     * Holds the top candidates of the last matched fix. They seed the next fix's transitions and
     * widen its search area.
     */
    private final ArrayList selectedCandidates;

    public HmmLocationProvider(LocationListener listener) {
        this(listener, new TileSearcher(TileStoreRegistry.get("map")));
    }

    HmmLocationProvider(LocationListener listener, TileSearcher searcher) {
        super("driveabout_hmm", listener);
        this.confidence = ParameterManager.getInstance().getConfidenceThreshold();
        this.searcher = searcher;
        this.candidates = new ArrayList();
        this.selectedCandidates = new ArrayList();
    }

    /**
     * Multiplies by a fixed factor. A 90-degree difference gives about 5.65 and a 180-degree
     * difference about 11.31; propagateTransition adds this to the distance it accumulates.
     */
    static double scaleToRadians(double angle) {
        return 0.06283185307179587 * angle;
    }

    /**
     * For bearings in 0..360 the result falls in 0..180. For example, 350 and 10 give 340, which
     * folds to 20.
     */
    static double angularDifference(double bearing1, double bearing2) {
        double difference = Math.abs(bearing1 - bearing2);
        if (difference > 180.0) {
            difference = 360.0 - difference;
        }
        return difference;
    }

    /**
     * Used when no road candidates are found. It returns a copy carrying the model's bearing only
     * when the fix has no bearing and the model has one. Otherwise it returns null, and the caller
     * uses the raw fix.
     */
    private ExtendedLocation withBearingFallback(Location location, LocationModel model) {
        if (!location.hasBearing() && model.hasBearing) {
            ExtendedLocation extended = new ExtendedLocation(location);
            extended.setBearing((float) model.bearingMeanDeg);
            return extended;
        }
        return null;
    }

    private ExtendedLocation matchLocation(Location location, LocationModel model,
            TimingConfig settings) {
        // Only ExtendedLocation fixes flagged as GPS-accurate are matched. Because previousModel
        // is set only here, the next model's time gap is measured from the last accurate fix.
        if ((location instanceof ExtendedLocation)
                && ((ExtendedLocation) location).getGpsAccurate()) {
            this.previousModel = model;
            // The result is null when the search is interrupted; the fallback then keeps the fix
            // unmatched.
            ArrayList tileResult = searchCandidates(location, settings, model.projectedY);
            if (tileResult == null) {
                return withBearingFallback(location, model);
            }
            RoadCandidates tileCandidates =
                    new RoadCandidates(tileResult, settings.getCandidateLimit(),
                            model.getCandidateCount());
            this.candidates.clear();
            int count = tileCandidates.size();
            if (count == 0) {
                return withBearingFallback(location, model);
            }
            for (int index = 0; index < count; index++) {
                Candidate candidate = new Candidate(index, tileCandidates.get(index), model, settings);
                // Links each road candidate back to its Candidate, so that propagateTransition can
                // reach it through node.getCandidate().
                tileCandidates.get(index).setCandidate(candidate);
                this.candidates.add(candidate);
            }
            // Transitions are seeded from the previous selection only when speed is known, the gap
            // is under 10 seconds and a selection exists. A 12-second gap, for example, resets
            // every candidate instead.
            if (model.hasSpeed && model.timeSinceLastUpdate < 10.0 &&
                    this.selectedCandidates.size() > 0) {
                for (int index = 0; index < this.selectedCandidates.size(); index++) {
                    propagateRecentCandidate(
                            (Candidate) this.selectedCandidates.get(index),
                            tileCandidates, model);
                }
            } else {
                for (int index = 0; index < count; index++) {
                    ((Candidate) this.candidates.get(index)).resetTransition();
                }
            }
            // The first pass scores every candidate with false so that the sort below can rank
            // them. The second pass passes true for the last getSelectCount entries. With 8
            // candidates and a select count of 3, those are indices 5, 6 and 7.
            for (int index = 0; index < count; index++) {
                ((Candidate) this.candidates.get(index)).computeScore(false);
            }
            Collections.sort(this.candidates);
            double scoreSum = 0.0;
            double weightedLengthSum = 0.0;
            for (int index = 0; index < count; index++) {
                Candidate candidate = (Candidate) this.candidates.get(index);
                double score =
                        candidate.computeScore(index >= count - settings.getSelectCount());
                scoreSum += score;
                weightedLengthSum += score * candidate.onRouteLength;
            }
            // For example, a confidence of 0.5 and a score sum of 0.3 give 0.4 + 0.14 = 0.54. A
            // score sum of 1 or more adds nothing, so confidence decays by a factor of 0.8.
            this.confidence = this.confidence * 0.8 + 0.2 * Math.max(0.0, 1.0 - scoreSum);
            // The list is sorted again because the second scoring pass changed the scores.
            Collections.sort(this.candidates);
            this.selectedCandidates.clear();
            // Walks down from the best candidate and normalises each by the score sum. It stops at
            // the first candidate at or below the minimum score, so the selection is always a top
            // prefix of the ranking.
            int selectCount = Math.min(count, settings.getSelectCount());
            for (int index = 0; index < selectCount; index++) {
                Candidate candidate = (Candidate) this.candidates.get(count - index - 1);
                candidate.divideScore(scoreSum);
                if (candidate.getScore() <= settings.getMinScore()) {
                    break;
                }
                this.selectedCandidates.add(candidate);
            }
            Candidate best = (Candidate) this.candidates.get(count - 1);
            ExtendedLocation output = new ExtendedLocation(location);
            // Above the threshold, the reported position is kept and only the segment, the
            // fallback bearing and the road reference are attached. The road reference distance is
            // measured from the model's mean position to the route point.
            if (this.confidence > settings.getConfidenceThreshold()) {
                output.setRoadSegment(best.context.getSegment(), best.path);
                if (!location.hasBearing() && model.hasBearing) {
                    output.setBearing((float) model.bearingMeanDeg);
                }
                if (best.route != null) {
                    double distance = model.positionMean.distanceTo(best.route.getPoint());
                    output.setRoadRef(best.route.withDistance(distance));
                }
            } else {
                // Snap the reported position onto the best candidate.
                output.setLatitude(best.path.getLatitude());
                output.setLongitude(best.path.getLongitude());
                output.setOnRoad(true);
                output.setRoadSegment(best.context.getSegment(), best.path);
                output.setRoadRef(best.route);
                if (model.hasBearing) {
                    output.setBearing((float) best.context.getHeading());
                }
                // Gives the score-weighted mean of the candidates' onRouteLength. It is set only
                // when there is a road model and the score sum is positive.
                if (roadModel != null && scoreSum > 0.0) {
                    output.setOnRouteConfidence(weightedLengthSum / scoreSum);
                }
            }
            return output;
        }
        return null;
    }

    /**
     * A source with no matching node among the new road candidates contributes nothing. The path
     * array of 7 holds depths 0 through 6. Every candidate flushes its pending transition after
     * each source has been propagated.
     */
    private void propagateRecentCandidate(Candidate source, RoadCandidates tileCandidates,
            LocationModel model) {
        RoadNode node = tileCandidates.findNode(source.context);
        if (node != null) {
            double offset =
                    Vector2.projectOffset(node.getStart(), node.getEnd(), source.path);
            RoadNode[] path = new RoadNode[7];
            propagateTransition(node, offset, 0, source.getScore(), model, 0, path);
            int size = this.candidates.size();
            for (int index = 0; index < size; index++) {
                ((Candidate) this.candidates.get(index)).flushTransition();
            }
        }
    }

    // Walks the road graph from the given node, at most six edges deep, spreading the score
    // to candidates reachable within the expected travel distance.
    private void propagateTransition(RoadNode current, double startOffset, double distance,
            double score, LocationModel model, int depth, RoadNode[] path) {
        // path holds the nodes on the current branch. isVisited reads only indices below depth, so
        // stale entries from earlier branches are harmless.
        path[depth] = current;
        double nodeLength = current.getStart().distanceTo(current.getEnd());
        // A candidate slightly behind the start offset still counts. The slack is one position
        // standard deviation, converted to this node's offset units.
        double minOffset = startOffset - model.positionStdMeters * model.projectedY / nodeLength;
        Candidate candidate = (Candidate) current.getCandidate();
        // The distance from the start offset to the candidate is converted back to meters. The
        // candidate then receives the likelihood of the total distance, multiplied by the source
        // score.
        if (candidate.position >= minOffset) {
            double traveled =
                    Math.abs(candidate.position - startOffset) * nodeLength / model.projectedY;
            double newScore = model.distanceLikelihood(distance + traveled) * score;
            candidate.updatePendingCost(newScore);
        }
        // At the root node, an edge is followed when its length exceeds minOffset. Deeper in the
        // graph, its length must exceed the start offset.
        double threshold = depth == 0 ? minOffset : startOffset;
        ArrayList edges = current.getEdges();
        for (int i = 0; i < edges.size(); i++) {
            RoadEdge edge = (RoadEdge) edges.get(i);
            double edgeLength = edge.getLength();
            if (edgeLength > threshold) {
                RoadNode next = edge.getTarget();
                double bearingDelta =
                        scaleToRadians(angularDifference(current.getHeading(), next.getHeading()));
                // Adds the rest of the node converted to meters, plus the scaled heading change. A
                // 90-degree turn therefore adds about 5.65.
                double traveled = distance +
                        (edgeLength - startOffset) * nodeLength / model.projectedY + bearingDelta;
                double maxAllowed =
                        model.distanceMeanMeters + 4.0 * model.distanceStdMeters;
                // Recursion stops at depth 6, when the accumulated distance reaches mean + 4 std
                // (30 and 20 give 110, for example), or when the next node is already on the
                // branch.
                if (depth < 6 && traveled < maxAllowed && !isVisited(next, path, depth)) {
                    propagateTransition(next, edge.getOffset(), traveled, score, model, depth + 1,
                            path);
                }
            }
        }
    }

    private static boolean isVisited(RoadNode node, RoadNode[] path, int depth) {
        for (int index = 0; index < depth; index++) {
            if (path[index] == node) {
                return true;
            }
        }
        return false;
    }

    /**
     * The area is a box reaching 50 m from the fix, joined with the bounds of the selected
     * candidates widened by 5 m. It is then clipped to the configured search radius around the
     * fix. Multiplying by projectedY turns meters into projected units. The search waits up to
     * 1500 ms; an interruption returns null and restores the thread's interrupt flag.
     */
    ArrayList searchCandidates(Location location, TimingConfig settings, double projectedY) {
        Vector2 center = Vector2.fromLatLng(location.getLatitude(), location.getLongitude());
        BoundingRect area = BoundingRect.inflate(center, (int) (50.0 * projectedY));
        int selectedSize = this.selectedCandidates.size();
        if (selectedSize > 0) {
            Vector2[] points = new Vector2[selectedSize];
            for (int index = 0; index < selectedSize; index++) {
                points[index] = ((Candidate) this.selectedCandidates.get(index)).path;
            }
            area = area.union(BoundingRect.fromPoints(points).expand((int) (5.0 * projectedY)));
        }
        BoundingRect searchRect = BoundingRect.inflate(center,
                (int) (projectedY * settings.getSearchRadius()));
        ArrayList tileResult = null;
        try {
            tileResult = this.searcher.search(searchRect.intersection(area), 1500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return tileResult;
    }

    public void setRoadModel(Trip roadTree) {
        this.roadModel = roadTree;
    }

    @Override
    public void onLocationChanged(Location rawLocation) {
        // Wall time and thread CPU time are measured so that slow fixes, over 200 ms of uptime,
        // can be logged with the candidate count.
        long startWallMillis = SystemClock.uptimeMillis();
        long startThreadMillis = SystemClock.currentThreadTimeMillis();
        TimingConfig settings = ParameterManager.getInstance();
        LocationModel model = new LocationModel(rawLocation, this.previousModel, settings,
                this.roadModel);
        ExtendedLocation result = matchLocation(rawLocation, model, settings);
        // Fixes that were not matched are still forwarded, as plain ExtendedLocation copies.
        if (result == null) {
            result = new ExtendedLocation(rawLocation);
        }
        // Runs when matching produced no road reference. That covers unmatched fixes and the
        // high-confidence branch when the best candidate has no route.
        if (result.getRoadRef() == null) {
            snapToRoad(result, model);
        }
        long elapsedMillis = SystemClock.uptimeMillis() - startWallMillis;
        if (elapsedMillis > 200) {
            long threadElapsed = SystemClock.currentThreadTimeMillis() - startThreadMillis;
            MapsUtils.logNavigation("HMMLocationProvider: " + elapsedMillis + "ms" +
                    ", thread: " + threadElapsed + "ms" +
                    ", candidates: " + this.candidates.size());
        }
        super.onLocationChanged(result);
    }

    /**
     * Does nothing without a road model. The search radius is 100000 meters expressed in projected
     * units.
     */
    private void snapToRoad(ExtendedLocation location, LocationModel model) {
        if (this.roadModel != null) {
            Vector2 point = Vector2.fromLatLng(location.getLatitude(), location.getLongitude());
            double searchRadius = 100000.0 * model.getProjectedY();
            TripLocation nearest = this.roadModel.findNearestPoint(point, searchRadius);
            location.setRoadRef(nearest);
        }
    }
}
