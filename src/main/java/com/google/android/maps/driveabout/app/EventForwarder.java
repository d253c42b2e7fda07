/*
 * Receives directions and route callbacks and hands each one to the NavigationController as a
 * runnable built from the callback's arguments plus this forwarder, so none of the callbacks does
 * its work inline. The runnable class chosen for each callback is fixed here, and each runnable
 * can reach the controller through this forwarder's host field.
 */
package com.google.android.maps.driveabout.app;

import navigation2.DirectionsListener;
import navigation2.DirectionsRequest;
import navigation2.GuidanceStep;
import navigation2.RouteProgress;

class EventForwarder implements DirectionsListener {
  /**
   * Controller that gets every posted runnable; it is set once in the constructor and never
   * replaced.
   */
  final NavigationController host;

  EventForwarder(NavigationController host) {
    this.host = host;
  }

  @Override
  public void onDirectionsResponse(DirectionsRequest request, RouteProgress response) {
    // The request travels with the response, so the runnable sees both.
    host.postRunnable(new RouteUpdateRunnable(this, request, response));
  }

  @Override
  public void onPointReached(GuidanceStep step, int pointIndex) {
    host.postRunnable(new PointReachedRunnable(this, step, pointIndex));
  }

  @Override
  public void onRouteReady(RouteProgress progress) {
    host.postRunnable(new LocationUpdateRunnable(this, progress));
  }

  @Override
  public void onPointChanged(GuidanceStep step, int pointIndex) {
    host.postRunnable(new PointChangedRunnable(this, step, pointIndex));
  }

  @Override
  public void onRouteChanged(RouteProgress progress) {
    host.postRunnable(new NewRouteRunnable(this, progress));
  }

  @Override
  public void onRouteSelected(RouteProgress progress) {
    host.postRunnable(new RouteChangedRunnable(this, progress));
  }

  @Override
  public void onRouteRemoved(RouteProgress trip) {
    host.postRunnable(new RouteProgressRunnable(this, trip));
  }

  @Override
  public void onRouteShown(RouteProgress trip) {
    host.postRunnable(new RouteArrivedRunnable(this, trip));
  }

  @Override
  public void onRouteHidden(RouteProgress trip) {
    host.postRunnable(new RouteNotificationRunnable(this, trip));
  }
}
