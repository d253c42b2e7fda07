/*
 * Captures the matcher's per-fix state: the position mean and spread, the bearing mean and spread,
 * and the expected travel distance since the previous model. The bearing and travel distance are
 * carried forward and widened from the previous model when the fix lacks them. Its likelihood
 * methods score a candidate position, a travelled distance or a transition between trip points.
 * findBestCandidate uses the transition score to pick a trip point. Projected distances are
 * divided by projectedY to give meters.
 */
package app.location;

import android.location.Location;

import app.dataservice.TimingConfig;
import app.geo.proj.RoadSegment;
import app.geo.proj.Vector2;
import navigation2.Trip;
import navigation2.TripLocation;

class LocationModel {

    /**
     * Holds the fix time in seconds. timeSinceLastUpdate is the gap from the previous model, 2.0
     * when there is none; it is not clamped, so equal timestamps give 0.
     */
    double timeSeconds;
    double timeSinceLastUpdate;

    final TimingConfig settings;

    double positionStdMeters;
    boolean hasBearing;
    double bearingMeanDeg;
    double bearingStdDeg;
    boolean hasSpeed;
    double distanceMeanMeters;
    double distanceStdMeters;

    /**
     * Projected units per meter at the fix latitude; it converts meters to and from map units.
     */
    double projectedY;
    Vector2 positionMean;

    final Trip roadModel;

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("LocationModel[");
        buffer.append("mTimeSinceLastUpdate:");
        buffer.append(this.timeSinceLastUpdate);
        buffer.append(",mPositionMean:");
        buffer.append(this.positionMean);
        buffer.append(",mPositionStdMeters:");
        buffer.append(this.positionStdMeters);
        buffer.append(",mDistanceMeanMeters:");
        buffer.append(this.hasSpeed ? Double.valueOf(this.distanceMeanMeters) : "--");
        buffer.append(",mDistanceStdMeters:");
        buffer.append(this.hasSpeed ? Double.valueOf(this.distanceStdMeters) : "--");
        buffer.append(",mBearingMeanDeg:");
        buffer.append(this.bearingMeanDeg);
        buffer.append(",mBearingStdDeg:");
        buffer.append(this.bearingStdDeg);
        buffer.append("]");
        return buffer.toString();
    }

    /**
     * Example: accuracy 30, bearing difference 20, speed 0 with speed known and a bearing std of
     * 10 give 28.45 + 5 + 20 + 10 = 63.45. The constructor caps the result at 100.
     */
    static double combineStd(boolean hasSpeed, double speed, double accuracy, double bearingDiff,
            double bearingStd) {

        double score = 45.0 * (1.0 - Math.exp(-accuracy / 30.0));
        score += bearingDiff / 4.0;
        if (hasSpeed) {
            score += 20.0 * Math.exp(-speed / 2.0);
        }
        return score + bearingStd;
    }

    double getProjectedY() {
        return this.projectedY;
    }

    double getSpeedFactor(double speed) {
        return 1.0 + this.settings.getSpeedWeight() * speed;
    }

    LocationModel(Location location, LocationModel previous, TimingConfig settings,
            Trip roadModel) {
        this.settings = settings;
        this.roadModel = roadModel;

        this.projectedY = Vector2.unitsPerMeter(location.getLatitude());
        this.timeSeconds = (double) location.getTime() / 1000;
        this.timeSinceLastUpdate = previous == null ? 2.0 : timeSeconds - previous.timeSeconds;

        // A fix without accuracy is treated as having the drift threshold as its accuracy.
        double accuracy = location.hasAccuracy() ?
                location.getAccuracy() : LocationEngine.getDriftThreshold();

        positionMean = Vector2.fromLatLng(location.getLatitude(), location.getLongitude());

        positionStdMeters = settings.getBasePositionStd() + accuracy;

        if (location.hasBearing()) {
            bearingMeanDeg = (double) location.getBearing();
            // On the first model, the bearing is compared with itself, so the difference term is
            // 0.
            double recentBearingMean = previous == null ? bearingMeanDeg : previous.bearingMeanDeg;
            bearingStdDeg = combineStd(location.hasSpeed(), (double) location.getSpeed(),
                    accuracy,
                    HmmLocationProvider.angularDifference(recentBearingMean, bearingMeanDeg),
                    settings.getBearingStdDeg());
            bearingStdDeg = bearingStdDeg < 100.0 ? bearingStdDeg : 100.0;
            hasBearing = true;
        } else if (previous != null && previous.hasBearing) {
            // Keep the previous bearing, widening its spread with the distance moved.
            bearingMeanDeg = previous.bearingMeanDeg;
            double scale = 0.5;
            // Moving 40 m, for example, adds 20 degrees to the previous spread, up to the cap of
            // 100.
            bearingStdDeg = previous.positionMean.distanceTo(this.positionMean) / this.projectedY
                            * scale + previous.bearingStdDeg;
            bearingStdDeg = bearingStdDeg < 100.0 ? bearingStdDeg : 100.0;
            hasBearing = true;
        } else {
            hasBearing = false;
        }

        if (location.hasSpeed()) {
            // Example: 15 m/s over a 2 s gap gives a mean of 30 m. The std is 15, clamped up to
            // 20; the clamp range is 20..50.
            distanceMeanMeters = location.getSpeed() * timeSinceLastUpdate;
            distanceStdMeters = Math.max(20.0, Math.min(50.0, this.distanceMeanMeters / 2.0));
            hasSpeed = true;
        } else if (previous != null && previous.hasSpeed) {
            distanceMeanMeters = previous.distanceMeanMeters;
            // Without speed, the previous mean is kept and the std widens by half the mean, capped
            // at 50. A mean of 30 and a previous std of 20 give 35.
            distanceStdMeters = Math.min(50.0, this.distanceMeanMeters / 2.0 +
                    previous.distanceStdMeters);
            hasSpeed = true;
        } else {
            hasSpeed = false;
        }
    }

    /**
     * An unnormalised Gaussian that peaks at 1 at the mean distance and falls to about 0.607 one
     * std away. It is meaningful only when hasSpeed is set, since the distance fields are
     * otherwise left at zero.
     */
    double distanceLikelihood(double distance) {
        double x = (distance - this.distanceMeanMeters) / this.distanceStdMeters;
        return Math.exp((-x * x) / 2.0);
    }

    double transitionLikelihood(TripLocation sourcePoint, Vector2 targetPoint, double angle) {
        return Math.exp(transitionScore(sourcePoint, targetPoint, angle));
    }

    /**
     * Distance in meters beyond a free margin counts against the position. The margin is 1.8 m,
     * raised by 3.6 for flags of 64 or more and by another 3.6 for 128 or more, unless flag 4 is
     * set. Flags of 130 without flag 4 give 9.0 m. The bearing term is a Gaussian in the angular
     * difference.
     */
    double likelihood(Vector2 position, double bearingDegrees, RoadSegment segment) {
        double normalizedDistance = position.distanceTo(this.positionMean) / this.projectedY;
        double threshold = 1.8;
        if (!segment.hasFlag(4)) {
            if (segment.getFlags() >= 64) {
                threshold += 3.6;
            }
            if (segment.getFlags() >= 128) {
                threshold += 3.6;
            }
        }
        double excessDistance = Math.max(0.0, normalizedDistance - threshold) / this.positionStdMeters;
        double positionLikelihood = Math.exp((-excessDistance * excessDistance) / 2.0);
        double bearingLikelihood = 1.0;
        if (this.hasBearing) {
            double bearingDiff =
                    HmmLocationProvider.angularDifference(bearingDegrees, this.bearingMeanDeg) /
                            this.bearingStdDeg;
            bearingLikelihood = Math.exp((-bearingDiff * bearingDiff) / 2.0);
        }
        return positionLikelihood * bearingLikelihood;
    }

    /**
     * Returns minus half the sum of squared distance and bearing terms, each normalised by the
     * configured std, so 0 is a perfect match. A distance of one base std with the same bearing
     * gives -0.5.
     */
    double transitionScore(TripLocation sourcePoint, Vector2 targetPoint, double targetBearingDegrees) {
        double distanceFactor = sourcePoint.getPoint().distanceTo(targetPoint) /
                (this.projectedY * this.settings.getBasePositionStd());
        double bearingFactor = HmmLocationProvider.angularDifference(sourcePoint.getBearing(),
                targetBearingDegrees) / this.settings.getBearingStdDeg();
        return ((distanceFactor * distanceFactor) + (bearingFactor * bearingFactor)) * -0.5f;
    }

    /**
     * Searches within 3 distance stds plus the base position std, in meters, and returns the point
     * with the highest transition score. It returns null with no road model or no nearby points.
     */
    TripLocation findBestCandidate(Vector2 target, double bearingDegrees) {
        if (this.roadModel == null) {
            return null;
        }
        double searchRadius =
                (this.projectedY * (3.0 * this.distanceStdMeters +
                        this.settings.getBasePositionStd()));
        TripLocation[] nearby = this.roadModel.findPointsNear(target, searchRadius, false);
        double bestScore = Double.NEGATIVE_INFINITY;
        TripLocation bestMatch = null;
        for (int i = 0; i < nearby.length; i++) {
            double score = transitionScore(nearby[i], target, bearingDegrees);
            if (score > bestScore) {
                bestMatch = nearby[i];
                bestScore = score;
            }
        }
        return bestMatch;
    }

    /**
     * Returns the road model's route id, or 0 without a road model.
     */
    public int getCandidateCount() {
        if (this.roadModel != null) {
            return this.roadModel.getRouteId();
        }
        return 0;
    }
}
