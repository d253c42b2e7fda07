package com.google.android.maps.driveabout.app;

import navigation2.DirectionsListener;
import navigation2.DirectionsRequest;
import navigation2.GuidanceStep;
import navigation2.RouteProgress;

/**
 * Every callback is turned into a runnable and handed to host.postRunnable, so no listener work
 * runs inside the callback itself. Each runnable gets this forwarder and the callback arguments
 * unchanged.
 */
class EventForwarder implements DirectionsListener {
  final NavigationController host;

  EventForwarder(NavigationController host) {
    this.host = host;
  }

  @Override
  public void onDirectionsResponse(DirectionsRequest request, RouteProgress response) {
    host.postRunnable(new ItemPairRunnable(this, request, response));
  }

  @Override
  public void onPointReached(GuidanceStep step, int pointIndex) {
    host.postRunnable(new AddItemRunnable(this, step, pointIndex));
  }

  @Override
  public void onRouteReady(RouteProgress progress) {
    host.postRunnable(new LocationUpdateRunnable(this, progress));
  }

  @Override
  public void onPointChanged(GuidanceStep step, int pointIndex) {
    host.postRunnable(new RemoveItemRunnable(this, step, pointIndex));
  }

  @Override
  public void onRouteChanged(RouteProgress progress) {
    host.postRunnable(new ItemRemoveRunnable(this, progress));
  }

  @Override
  public void onRouteSelected(RouteProgress progress) {
    host.postRunnable(new ItemUpdateRunnable(this, progress));
  }

  @Override
  public void onRouteRemoved(RouteProgress trip) {
    host.postRunnable(new ItemAddRunnable(this, trip));
  }

  @Override
  public void onRouteShown(RouteProgress trip) {
    host.postRunnable(new ItemHideRunnable(this, trip));
  }

  @Override
  public void onRouteHidden(RouteProgress trip) {
    host.postRunnable(new ItemRefreshRunnable(this, trip));
  }
}
