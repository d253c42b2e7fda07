/*
 * Runs place searches, location displays and routes against the navigator and the map, and defers
 * any that need a location fix that has not arrived. A deferred request leaves a pending query, a
 * pending route or stored labels plus a deadline. tryPending runs the query or the route once a
 * fix exists or the deadline passes. clearPending and clearOrigin reset that shared state.
 */
package app.model;

import app.core.AppContext;
import app.map.MapView;
import app.settings.LocationManager2;
import app.ui3.BackStack;
import app.ui4.LocationOverlay;
import app.geo.CameraUpdate;
import app.geo.GeoPoint;
import app.geo.ZoomLevel;
import html.TextUtil;

public class PlaceRouteHandler {
  
  private final MainController navigator;
  private final LocationManager2 locationState;
  private final MapView mapController;
  private final LocationOverlay settings;
  
  /**
   * Category held back by searchBusiness until a fix arrives or the deadline passes.
   */
  private String pendingQuery;
  private RouteStore pendingRoute;
  /**
   * Set by searchBusiness when no span or zoom was given, so buildView chooses a zoom.
   */
  private boolean centerSpan = false;
  /**
   * origin, destination and waypoint are labels kept for a location still being searched or waited
   * for; navigateTo reads them.
   */
  private String origin;
  private String destination;
  private String waypoint;
  /**
   * Zero means nothing is waiting. Otherwise it is the clock time after which tryPending stops
   * waiting for a fix.
   */
  private long deadline;
  /**
   * Waiting limit in milliseconds: a request deferred at time t gives up at t + 12000.
   */
  public static long timeoutMs = 12000L;

  public PlaceRouteHandler(
      LocationManager2 locationState,
      MapView mapController,
      LocationOverlay settings,
      MainController navigator) {
    this.locationState = locationState;
    this.mapController = mapController;
    this.settings = settings;
    this.navigator = navigator;
  }
  
  
  private void rememberCategory(RequestSpec spec) {
    RecentItems categories = 
        RecentItems.getOrCreate("categoryMemory");
    if (spec.getName() != null) {
      categories.addByName(spec.getName());
    }
  }
  
  
  private void rememberLocation(Waypoint location) {
    // Only non-null generic waypoints are remembered.
    if (location != null && location.isGeneric()) {
      RecentList.open("locationMemory").add(location);
    }
  }
  
  
  private void search(String query, int source, CameraUpdate view,
      boolean addToHistory) {
    navigator.search(query, source, 2,
        -1, view, "100", null, 
        5,
        null, null, addToHistory);
  }
  
  
  /**
   * A span or zoom of -1 falls back to the map's getTileSpan or getRotationAngle value.
   */
  private void navigate(String address, String name, String phone, String geocode,
      GeoPoint location, int span, int zoom) {
    Route entry = new Route(location, address, name, phone, geocode, (byte) 10);
    RouteListRequest settings = new RouteListRequest(
        new Route[] { entry }, 
        mapController.getViewState().withCenter(
            entry.getLocation()),
        span == -1 ? mapController.getTileSpan() : span,
        zoom == -1 ? mapController.getRotationAngle() : zoom);
    app.browser2.QuizScreen screen = 
        navigator.openView(settings, true);
    screen.show();
  }
  
  /**
   * True when either end of the route is a point that still needs the current location.
   */
  private static boolean hasUnresolvedStop(RouteStore route) {
    return (route.getHead() != null && route.getHead().isPoint())
        || (route.getTail() != null && route.getTail().isPoint());
  }

  /**
   * Calculates the best view, centered on the current location.
   */
  private CameraUpdate buildView() {
    GeoPoint location = locationState.getBestLocation();
    CameraUpdate view = 
        mapController.getViewState().withCenter(location);
    if (centerSpan) {
      // No zoom level received, use current gps location zoom.
      ZoomLevel zoomLevel = settings.findBestZoom();
      // Without a best zoom from the overlay, a fixed ZoomLevel.of(22) is used.
      if (zoomLevel != null) {
        view = view.withZoom(zoomLevel);
      } else {
        view = view
            .withZoom(ZoomLevel.of(22));
      }
    }
    return view;
  }

  /**
   * Starts the pending route, using the current location for unresolved
   * stops.
   */
  private void startRoute() {
    RouteStore route = pendingRoute;
    // The route is captured first because clearPending nulls pendingRoute and the deadline, which
    // also keeps tryPending from starting it again.
    clearPending();
    
    navigator.start();
    
    Waypoint bestLocation = null;
    if (locationState.hasBestProvider() && locationState.hasBestCost()) {
      bestLocation = Waypoint.ofPoint(locationState.getBestLocation());
    }
    // Only one end is filled: when the head is a point, the tail is not checked. Without a fix a
    // message is shown and that end is set to null.
    if (route.getHead() != null && route.getHead().isPoint()) {
      if (bestLocation == null) {
        navigator.openKey(StringTable.getString(870));
      }
      route.setHead(bestLocation);
    } else if (route.getTail() != null && route.getTail().isPoint()) {
      if (bestLocation == null) {
        navigator.openKey(StringTable.getString(870));
      }
      route.setTail(bestLocation);
    }
    
    // Any other RouteStore is wrapped in a DirectionsRoute so the navigator gets a
    // RouteDirections.
    if ( !(route instanceof RouteDirections)) {
      route = new DirectionsRoute(route);
    }
    
    RouteDirections actualEntry = (RouteDirections) route;
    // With both ends present the route goes to removeItem; with an end missing it goes to
    // playItem.
    if (route.getHead() != null && route.getTail() != null) {
      navigator.removeItem(actualEntry);
    } else {
      navigator.playItem(actualEntry);
    }
  }

  public void route(RouteStore empty) {
    // A new route replaces any pending query, route and deadline.
    clearPending();
    // If directions are dropped at a GPS point, don't search for the route 
    // right away - delay it till the gps arrives.
    this.pendingRoute = empty;
    rememberLocation(empty.getHead());
    rememberLocation(empty.getTail());
    // It waits only when a provider exists, no fix is available yet and an end needs one; in every
    // other case it starts at once.
    if (locationState.hasBestProvider()
        && !locationState.hasBestCost()
        && hasUnresolvedStop(empty)) {
      // A stop needs a location fix that is not there yet, wait for it.
      deadline = AppContext.getInstance().getClock().now() + timeoutMs;
      navigator.showOverlay(
          StringTable.getString(506), 
          null, 
          BackStack.EMPTY, 
          0L);
    } else {
      startRoute();
    }
  }

  public void navigateTo(Route entry) {
    // With no stored destination the entry's own labels are used; origin and waypoint pass through
    // as stored.
    boolean defaults = TextUtil.isEmpty(destination);
    navigate(
        origin,
        defaults ? entry.getPrimaryLabel() : destination,
        defaults ? entry.getSecondaryLabel() : null,
        waypoint, entry.getLocation(), -1, -1);
  }
  
  
  /**
   * Searches for businesses of the given category.
   * 
   * @param category The business category to search nearby for.
   * @param target The center of the search request.
   */
  public void searchBusiness(String category, RequestSpec target, 
      int span, int zoom, boolean addToHistory) {
    rememberCategory(target);
    pendingQuery = null;
    // Remember the business category name.
    RecentItems categories = 
        RecentItems.getOrCreate("categoryMemory");
    categories.addByName(category);
    
    CameraUpdate view = null;
    // Only when both span and zoom are -1 does the view follow the current location.
    if (span == -1 && zoom == -1) {
      // No span was given, center on the current location.
      centerSpan = true;
    } else {
      mapController.zoomAt(span, zoom);
      centerSpan = false;
    }
    
    // For a named target the query becomes "category loc: name", so "pizza" with "Boston" gives
    // "pizza loc: Boston".
    String query = category;
    switch (target.getSource()) {
      case 0:
        String location = target.getName();
        query += " loc: " + location;
        rememberCategory(target);
        break;
      case 2:
        // Skipped when there is no provider or allSatisfied holds; the search then runs with no
        // view.
        if (locationState.hasBestProvider() && !locationState.allSatisfied()) {
          if (locationState.hasBestCost()) {
            view = buildView();
          } else {
            // Setting pendingQuery suppresses the search below until tryPending runs it.
            pendingQuery = category;
            deadline = AppContext.getInstance().getClock().now() + timeoutMs;
            navigator.openKey(StringTable.getString(506));
          }
        }
        break;
      // Source 1 selects a node on the navigator and still searches with no view.
      case 1:
        navigator.selectNode(target.getSize());
        break;
    }
    if (pendingQuery == null) {
      search(query, 2, view, addToHistory);
    }
  }
  
  
  public boolean showLocation(RequestSpec target, String origin, String destination,
      String waypoint, int span, int zoom) {
    if (span != -1 || zoom != -1) {
      mapController.zoomAt(span, zoom);
    }
    GeoPoint location = null;
    // Source 0 searches by name, 1 uses the spec's point, 2 the current fix, and 3 the map center.
    // Source 4 and unknown sources return false.
    switch (target.getSource()) {
      case 0:
        this.origin = origin;
        this.destination = destination;
        this.waypoint = waypoint;
        // The labels stay stored after this search so navigateTo can apply them to the result.
        search(target.getName(), 1, null, false);
        return true;
      case 1:
        location = target.getSize();
        break;
      case 2:
        if (locationState.hasBestProvider()) {
          if (locationState.hasBestCost()) {
            location = locationState.getBestLocation();
          } else {
            // Wait for a location fix.
            this.origin = origin;
            this.destination = destination;
            this.waypoint = waypoint;
            this.deadline = AppContext.getInstance().getClock().now() 
                + timeoutMs;
            // The labels and deadline are stored without a pending query or route, so isWaiting is
            // true but tryPending has nothing to run.
            return true;
          }
        } else {
          // Without a location provider there is no current position to show.
          return false;
        }
        break;
      case 3:
        location = mapController.getCenter();
        break;
      case 4:
        return false;
      default:
        return false;
    }
    navigate(origin, destination, null, waypoint,
        location, span, zoom);
    // Labels are cleared only after a direct navigation; the deferred paths keep them.
    clearOrigin();
    return true;
  }
  
  
  /**
   * True while a query, a route or the labels of a location wait for a fix.
   */
  public boolean isWaiting() {
    return (pendingQuery != null || pendingRoute != null || origin != null) && deadline != 0;
  }

  
  public boolean tryPending() {
    // A zero deadline means nothing was deferred, so the method returns false.
    if (deadline != 0) {
      long now = AppContext.getInstance().getClock().now();
      if (locationState.hasBestCost() || now > deadline) {
        // We either have a gps fix or we didn't get a fix in a reasonable time.
        // Perform the search for pending query
        if (pendingQuery != null) {
          // If the deadline passed without a fix, the search runs with no view.
          CameraUpdate view = null;
          if (locationState.hasBestCost()) {
            view = buildView();
          }
          search(pendingQuery, 2, view, false);
        } else if (pendingRoute != null) {
          // If there's a deferred route saved, initiate the search for it.
          startRoute();
        }
        // The query branch leaves pendingQuery and the deadline as they are; only startRoute
        // clears them through clearPending.
        return true; 
      }
    }
    return false;
  }
  
  public void clearPending() {
    pendingQuery = null;
    pendingRoute = null;
    deadline = 0;
  }
  
  public void clearOrigin() {
    origin = null;
    destination = null;
    waypoint = null;
  }
}
