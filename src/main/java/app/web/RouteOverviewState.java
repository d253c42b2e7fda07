/*
 * Shows the whole route, or all alternative routes, in overview mode and lets the user pick one
 * before returning to navigation. requestRoute either asks for new directions, setting
 * awaitingRoute until showRoute arrives, or switches straight to the list of alternatives.
 * needsRefresh links the display methods to onRouteReady, which redraws the map once per refresh.
 * While the chosen route is frequency based, transitions are held in pendingTransition and applied
 * when a non-frequency route arrives; onExit hands the chosen route back through callbacks and
 * re-enables them.
 */
package app.web;

import android.os.Bundle;

import app.geo.proj.Shape;
import com.google.android.maps.driveabout.app.SearchActivity;
import navigation2.DirectionsRequest;
import navigation2.Trip;
import navigation2.SnappedWaypoint;

/**
 * State class for when the user is looking at the route in the overview
 * mode.
 */
public class RouteOverviewState extends BaseNavState {

  public static final RouteOverviewState INSTANCE = new RouteOverviewState();

  // Transition held back until a route that is not frequency based arrives.
  private StateTransition pendingTransition;

  // When true, we will display the list of routes. When false, we
  // display the current route only.
  private boolean useAlternateRoutes;

  // When true, the map must reload the route.
  private boolean needsRefresh;

  // True while waiting for directions.
  private boolean awaitingRoute;

  // Value of useAlternateRoutes saved by saveState().
  private boolean savedAlternates;

  private Trip currentRoute;
  private Trip[] routeList;

  private RouteOverviewState() { }

  private void showArrivalMap() {
    // In list mode all alternatives are drawn; otherwise only the chosen route, which is
    // highlighted in both cases.
    Trip[] routes = useAlternateRoutes ? routeList : new Trip[] { currentRoute };
    display.showRoutes(currentRoute, routes, true);
    display.highlightTrip(currentRoute);
  }

  /**
   * Two trips match when they have the same number of stop events and each pair matches in order.
   */
  private boolean hasSameWaypoints(Trip trip, Trip other) {
    SnappedWaypoint[] waypoints = trip.getStopEvents();
    SnappedWaypoint[] otherWaypoints = other.getStopEvents();
    if (waypoints.length == otherWaypoints.length) {
      for (int i = 0; i < waypoints.length; i++) {
        if (!waypoints[i].matches(otherWaypoints[i])) {
          return false;
        }
      }
      return true;
    }
    return false;
  }

  /**
   * Returns the first trip in trips whose stops match, or null; an empty array gives null.
   */
  private Trip findMatchingRoute(Trip trip, Trip[] trips) {
    for (int i = 0; i < trips.length; i++) {
      if (hasSameWaypoints(trip, trips[i])) {
        return trips[i];
      }
    }
    return null;
  }

  @Override
  protected void goBackToLocation() {
  }

  @Override
  protected void updateRouteMessage() {
    if (useAlternateRoutes) {
      display.showRouteChoices(currentRoute, routeList);
    } else {
      display.showTripSummary(navData);
    }
  }

  @Override
  protected void updateStatusSubtitle() {
    display.setTitle((CharSequence) null);
  }

  @Override
  protected void onNavigationUpdate() {
    // The button shows only outside list mode, when not waiting for directions, and when
    // directions are needed or there are at least two alternatives.
    display.setAlternatesButtonVisible(!useAlternateRoutes && !awaitingRoute &&
        (navData.needsDirections() || (routeList != null && routeList.length > 1)));
  }

  @Override
  public void requestRoute() {
    // When directions are needed a request is sent from the last location and the reply comes back
    // through showRoute; otherwise the existing alternatives are shown as a list, callbacks are
    // disabled and the route is cleared.
    if (navData.needsDirections()) {
      awaitingRoute = true;
      display.showStatus(context.getString(2131296324), 1);
      callbacks.addRoute(navData.getLastLocation(), navData.getTrip());
    } else {
      callbacks.setEnabled(false);
      useAlternateRoutes = true;
      needsRefresh = true;
      updateRouteMessage();
      onRouteReady(false);
      currentRoute = navData.getTrip();
      routeList = navData.getAlternatives();
      showArrivalMap();
      callbacks.clearRoute();
    }
    onNavigationUpdate();
  }

  @Override
  public boolean canSwitchMode() {
    // Cancels a held transition first, then a pending directions request, which also leaves list
    // mode; returns false when neither is waiting.
    if (pendingTransition != null) {
      refreshDisplay();
      pendingTransition = null;
      return true;
    } else if (awaitingRoute) {
      refreshDisplay();
      useAlternateRoutes = false;
      display.setAlternatesButtonVisible(true);
      awaitingRoute = false;
      return true;
    }
    return false;
  }

  @Override
  public String getStateName() {
    return "ROUTE_OVERVIEW";
  }

  @Override
  protected void openSearch(Bundle arguments, Shape viewport) {
    SearchActivity.putViewport(arguments, navData, viewport);
  }

  @Override
  protected void showStatusError(DirectionsRequest request) {
    super.showStatusError(request);
    refreshDisplay();
  }

  @Override
  public void onRouteUpdated(Trip trip) {
    currentRoute = trip;
    showArrivalMap();
    updateRouteMessage();
  }

  @Override
  public void showRoute(Trip trip, Trip[] alternates) {
    refreshDisplay();
    if (awaitingRoute) {
      awaitingRoute = false;
      // A reply with two or more alternatives enters list mode; a single route keeps the current
      // mode.
      if (alternates.length > 1) {
        useAlternateRoutes = true;
        callbacks.setEnabled(false);
      }
    }
    needsRefresh = true;
    // Keeps the previously chosen route if one of the new alternatives has the same stops,
    // otherwise falls back to the given trip.
    currentRoute = currentRoute != null ?
        findMatchingRoute(currentRoute, alternates) : null;
    if (currentRoute == null) {
      currentRoute = trip;
    }
    routeList = alternates;
    showArrivalMap();

    onNavigationUpdate();
    if (useAlternateRoutes) {
      callbacks.clearRoute();
    }
    // A held transition is applied once the chosen route is not frequency based.
    if (!currentRoute.isFrequencyBased() &&
        pendingTransition != null) {
      stateManager.applyTransition(pendingTransition);
      pendingTransition = null;
    }
  }

  @Override
  public boolean isEnabled(StateTransition transition) {
    // A frequency-based route blocks every transition and remembers the last one asked for,
    // showing a status message.
    if (currentRoute != null && currentRoute.isFrequencyBased()) {
      display.showStatus(context.getString(2131296322), 1);
      pendingTransition = transition;
      return false;
    }
    return true;
  }

  @Override
  public void onStart() {
    useAlternateRoutes = false;
    setUpDisplay();
  }

  @Override
  public void setUpDisplay() {
    needsRefresh = true;
    display.setMode(3);
    display.hideNavigationPanel();
    display.showOverviewButton();
    display.showZoomControls();
    display.showTrafficButton();
    routeList = navData.getAlternatives();
    currentRoute = navData.getTrip();
    onNavigationUpdate();
    if (navData.hasRoute()) {
      showArrivalMap();
    }
  }

  @Override
  public void saveState() {
    // Kept across a push so restoreState can restore list mode when this state is popped back.
    savedAlternates = useAlternateRoutes;
  }

  @Override
  public void restoreState() {
    // On return, need to reload the route.
    needsRefresh = true;
    useAlternateRoutes = savedAlternates;
    if (useAlternateRoutes) {
      onNavigationUpdate();
      callbacks.clearRoute();
      callbacks.setEnabled(false);
    }
    showArrivalMap();
    updateRouteMessage();
  }

  @Override
  protected void onRouteReady(boolean force) {
    if (navData.getTrip() == null) {
      return;
    }
    // force redraws even when nothing marked the map stale.
    if (needsRefresh || force) {
      needsRefresh = false;
      if (useAlternateRoutes) {
        navView.getMapController().showAllRoutes(navData);
      } else {
        navView.getMapController().showSelectedRoute(navData);
      }
    }
  }

  @Override
  public void onExit() {
    // Hands the chosen route back only when it differs from the active trip, then re-enables
    // callbacks before the base exit runs.
    if (currentRoute != navData.getTrip()) {
      callbacks.setRoute(currentRoute);
    }
    callbacks.setEnabled(true);
    super.onExit();
    currentRoute = null;
    routeList = null;
  }

  @Override
  public void tearDownDisplay() {
    display.hideOverviewButton();
    display.hideZoomControls();
    display.hideTrafficButton();
    display.hideAlternatesButton();
  }

}
