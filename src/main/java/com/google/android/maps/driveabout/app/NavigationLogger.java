/*
 * Writes one log entry per qualifying stretch of a trip, measured across two consecutive location
 * updates. onLocationUpdate arms tracking when the fix is within 100 of the current step, the
 * snapped step's speed is at least 300 and both route offsets exceed 1000, storing the remaining
 * distance and the time. On the next update, if the steps still line up and the fix is again
 * within 100, logState writes the stored state. Any missing input or step mismatch disarms
 * tracking instead.
 */
package com.google.android.maps.driveabout.app;

import android.os.SystemClock;

import app.location.ExtendedLocation;
import navigation2.RouteStep;
import navigation2.Trip;

/**
 * Logs progress along route steps.  Entries are written under the category
 * "c" as key-value pairs separated by '|':  "|key=value|".
 */
public class NavigationLogger {
  /**
   * Snapped step from the last update; the next update keeps going only if its current step
   * matches this one by isSameStep.
   */
  private RouteStep previousStep;
  private boolean tracking;
  private long lastEventTime;
  private int remainingDistance;

  private void logState(Trip trip, RouteStep currentStep) {
    // Whole seconds since tracking was armed, e.g. 4500 ms gives 4.
    int latency = (int) ((elapsedRealtime() - lastEventTime) / 1000L);
    StringBuilder log = new StringBuilder();
    if (trip.getRouteId() != 0) {
      log.append("|M=").append(trip.getRouteId());
    }
    log.append("|T=").append(currentStep.getType());
    log.append("|m=").append((int) currentStep.getSpeed());
    log.append("|a=").append(latency);
    log.append("|p=").append(currentStep.getHeading());
    log.append("|t=").append(remainingDistance);
    log.append('|');
    log("c", log.toString());
  }

  /**
   * Two nulls are equal through the identity test; otherwise both must be non-null and agree on
   * location (by equals), heading and speed.
   */
  static boolean isSameStep(RouteStep a, RouteStep b) {
    if (a == b) {
      return true;
    } else {
      if (a == null && b != null || b == null && a != null) {
        return false;
      } else {
        return a.getLocation().equals(b.getLocation())
            && a.getHeading() == b.getHeading()
            && a.getSpeed() == b.getSpeed();
      }
    }
  }

  /**
   * Difference of the interpolated offsets at the next step's point and at this step's point; from
   * must have a next step.
   */
  private static int distanceBetween(Trip trip, RouteStep from) {
    RouteStep next = from.getNext();
    double next2TripOffset = trip.getCumulativeLength(next.getPoint());
    double from2TripOffset = trip.getCumulativeLength(from.getPoint());
    return trip.interpolateOffset(next2TripOffset)
        - trip.interpolateOffset(from2TripOffset);
  }

  /**
   * Clock and log sink go through these overridable instance methods.
   */
  long elapsedRealtime() {
    return SystemClock.elapsedRealtime();
  }

  void log(String category, String line) {
    DebugLog.log(category, line);
  }

  public void onLocationUpdate(Trip trip, RouteStep currentStep,
      RouteStep snapStep, ExtendedLocation fix) {
    if (trip == null || currentStep == null || snapStep == null || fix == null
        || !isSameStep(previousStep, currentStep)
        || snapStep.getNext() != currentStep
        || snapStep.getPoint() >= trip.getShape().size()) {
      tracking = false;
      previousStep = snapStep;
      return;
    }
    float offset = fix.distanceToPosition(currentStep.getLocation());
    boolean onRoute = offset <= 100;
    if (tracking && onRoute) {
      logState(trip, currentStep);
    }
    previousStep = snapStep;
    // Disarmed before the checks below, so an update that fails them leaves no pending entry.
    tracking = false;
    if (onRoute && snapStep.getSpeed() >= 300) {
      double startOffset = trip.getCumulativeLength(currentStep.getPoint());
      double destOffset = trip.getDirection() - trip.getCumulativeLength(
          snapStep.getPoint());
      if (startOffset > 1000 && destOffset > 1000) {
        tracking = true;
        remainingDistance = distanceBetween(trip, snapStep);
        lastEventTime = elapsedRealtime();
      }
    }
  }
}
