/*
 * Scores one road segment as a possible match for the estimated position. The constructor projects
 * the cost model's mean position onto the segment and stores the emission likelihood and the
 * initial transition value. computeScore multiplies the two, and can also apply a speed factor
 * from the best route candidate. Transition updates are collected in pendingCost and added by
 * flushTransition. compareTo orders candidates by ascending score.
 */
package app.location;

import java.text.DecimalFormat;

import app.dataservice.TimingConfig;

import app.geo.proj.Vector2;

import app.geo.proj.RoadSegment;

import navigation2.TripLocation;

import tilecache.RoadNode;

class Candidate implements Comparable {
    double score;
    double onRouteLength;
    double pendingCost;
    TripLocation route;
    int id;
    RoadNode context;
    LocationModel costModel;
    Vector2 path;
    double position;
    double emitLength;
    double transLength;

    Candidate(int id, RoadNode context, LocationModel costModel, TimingConfig timing) {
        this.id = id;
        this.context = context;
        this.costModel = costModel;
        this.path = new Vector2();
        // path is created empty and passed to distanceToSegment as its output; the offset and
        // likelihood below then use whatever that call left in it.
        Vector2.distanceToSegment(context.getStart(), context.getEnd(), costModel.positionMean, this.path);

        RoadSegment segment = context.getSegment();
        this.position = Vector2.projectOffset(context.getStart(), context.getEnd(), this.path);
        this.emitLength = costModel.likelihood(this.path, context.getHeading(), segment);
        this.transLength = timing.getInitialTransitionLikelihood();
    }

    private String formatLog(DecimalFormat formatter, double value) {
        // Zero would give log10 negative infinity, so it prints "-inf". Otherwise 0.01 prints "-2"
        // under the "#.##" pattern.
        return value == 0.0 ? "-inf" : formatter.format(Math.log10(value));
    }

    double getScore() {
        return this.score;
    }

    double computeScore(boolean positionWeighted) {
        // The score is rebuilt from scratch, so any earlier divideScore result is discarded.
        this.score = this.emitLength * this.transLength;
        if (positionWeighted) {
            this.route = costModel.findBestCandidate(this.path, context.getHeading());
            // With no route the score stays the plain product, and onRouteLength keeps its value
            // from an earlier call.
            if (route != null) {
                onRouteLength = costModel.transitionLikelihood(route, this.path, context.getHeading());
                score *= costModel.getSpeedFactor(onRouteLength);
            }
        }
        return this.score;
    }

    public int compareScore(Candidate other) {
        // A NaN score compares as equal to every other score.
        return score < other.score ? -1 : score > other.score ? 1 : 0;
    }

    void divideScore(double div) {
        this.score = score / div;
    }

    void flushTransition() {
        this.transLength += pendingCost;
        pendingCost = 0.0;
    }

    void updatePendingCost(double cost) {
        // Only the largest cost since the last flush is kept, so several updates add a single cost
        // to transLength.
        if (cost > pendingCost) {
            pendingCost = cost;
        }
    }

    void resetTransition() {
        this.transLength = 1.0;
    }

    @Override
    public int compareTo(Object other) {
        return this.compareScore((Candidate) other);
    }

    @Override
    public String toString() {
        DecimalFormat log = new DecimalFormat("#.##");
        return "Candidate[id:" + id + ",L:" + formatLog(log, score) + ",OnRouteL:"
                + formatLog(log, onRouteLength) + ",EmitL:" + formatLog(log, emitLength)
                + ",TransL:" + formatLog(log, transLength) + ",Pos:" + position + ",B:"
                + context.getHeading() + ",P:" + path + "]";
    }
}
