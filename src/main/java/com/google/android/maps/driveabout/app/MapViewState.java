package com.google.android.maps.driveabout.app;

import com.google.android.apps.maps.R;

import android.content.Context;
import android.location.Location;
import com.google.android.maps.driveabout.vector.CameraController;
import com.google.android.maps.driveabout.vector.CameraState;
import com.google.android.maps.driveabout.vector.InfoBubble;
import com.google.android.maps.driveabout.vector.MapCamera;
import app.geo.proj.BoundingRect;
import app.geo.GeoPoint;
import app.geo.proj.TriangleSlice;
import app.geo.proj.Vector2;
import app.location.ExtendedLocation;
import navigation2.RouteStep;
import navigation2.Trip;
import navigation2.TripLocation;

/**
 * A {@link CameraController} that handles camera transformations appropriate to driving.
 */
public class MapViewState extends CameraController {
  private final Context context;

  // Camera policy to apply
  private CameraStrategy currentStrategy;

  private int cameraType;

  private final CameraStrategy freeStrategy;

  private final CameraStrategy followStrategy;

  private final CameraStrategy headingStrategy;

  private int mapWidth;

  private int mapHeight;

  private float screenDensity;

  private int drawMode;

  private RouteMatcher overlay;
  
  public MapViewState(Context context) {
    this.context = context;
    followStrategy = new FollowCameraPolicy(true);
    freeStrategy = new FollowCameraPolicy(false);
    headingStrategy = new CameraPolicy();
    // Type 2 matches freeStrategy, following the same mapping as setCameraType.
    cameraType = 2;
    currentStrategy = freeStrategy;
  }

  private BoundingRect insetBounds(BoundingRect bounds) {
    int margin = context.getResources().getDimensionPixelOffset(R.dimen.bubble_margin);
    int insetBottom = context.getResources().getDimensionPixelOffset(R.dimen.bottom_bar_height)
        - context.getResources().getDimensionPixelOffset(R.dimen.info_strip_height);
    int insetLeft = context.getResources().getDimensionPixelOffset(R.dimen.arrow_panel_width);
    int insetRight = context.getResources().getDimensionPixelOffset(R.dimen.overview_map_width);
    int insetTop;
    // Compares bounds units per free pixel horizontally and vertically (integer ratios).
    boolean isWide = bounds.getWidth() / (mapWidth - margin * 2 - insetLeft - insetRight)
        > bounds.getHeight() / (mapHeight - margin * 2 - insetBottom);

    if (isWide) {
      // A wide region is limited by width, so the side panel insets are dropped and the turn panel
      // height is reserved at the top instead.
      insetTop = context.getResources().getDimensionPixelOffset(R.dimen.turn_panel_height);
      insetRight = 0;
      insetLeft = 0;
    } else {
      insetTop = 0;
    }
    return applyInsets(bounds, insetLeft + margin, insetRight + margin, insetBottom + margin,
        insetTop + margin);
  }

  /**
   * Interpret pixel insets as a geographic offset to apply to {@code bounds}.
   *
   * @param bounds Bounding box to modify.
   * @param insetLeft number of px of padding to impose on the left hand side.
   * @param insetRight number of px of padding to impose on the right hand side.
   * @param insetBottom number of px of padding to impose on the bottom.
   * @param insetTop number of px of padding to impose on the top.
   *
   * @return a bounding box representing the effect of enforcing insets.
   */
  private BoundingRect applyInsets(BoundingRect bounds, int insetLeft, int insetRight,
      int insetBottom, int insetTop) {
    // How much additional range in bounds units gets taken up by the inset px.
    int extendedLonMax = bounds.getWidth() / (mapWidth - insetLeft - insetRight)
        * insetRight;
    int extendedLonMin = bounds.getWidth() / (mapWidth - insetLeft - insetRight)
        * insetLeft;
    int extendedLatMax = bounds.getHeight() / (mapHeight - insetBottom - insetTop)
        * insetBottom;
    int extendedLatMin = bounds.getHeight() / (mapHeight - insetBottom - insetTop)
        * insetTop;

    // Left and top insets extend the min corner, and right and bottom insets extend the max
    // corner.
    Vector2 min = bounds.getMin().minus(new Vector2(extendedLonMin, extendedLatMin));
    Vector2 max = bounds.getMax().plus(new Vector2 (extendedLonMax, extendedLatMax));
    return new BoundingRect(min, max);
  }

  /**
   * Extend a boundingRect so that a given Location is shown.
   *
   * @param baseBounds BoundingRect which describes the area in geo coordinates to aim at.
   * @param location Location to keep in view together with its accuracy radius.
   *
   * @return A new Bounding rect which includes the location.
   */
  private BoundingRect boundsForLocation(BoundingRect baseBounds, Location location) {
    if (location != null) {
      Vector2 locationGeoCoords = Vector2.fromLatLng(location.getLatitude(),
          location.getLongitude());
      // The accuracy radius is converted from meters to bounds units at the fix's latitude and
      // truncated to int before the point is inflated.
      BoundingRect extendedForAccuracy = baseBounds.union(
          BoundingRect.inflate(Vector2.fromLatLng(location.getLatitude(),
              location.getLongitude()), (int) (location.getAccuracy()
                  * Vector2.unitsPerMeter(location.getLatitude()))));
      int locationPinSize = context.getResources().getDimensionPixelOffset(
          R.dimen.location_indicator_inset);
      // The pin gets twice its size as padding on each axis, with one pin size as the left and top
      // inset.
      return boundsForPoint(extendedForAccuracy, locationGeoCoords, 2 * locationPinSize,
          2 * locationPinSize, locationPinSize, locationPinSize);
    } else {
      return baseBounds;
    }
  }

  /**
   * Helper that takes a bounding rectangle and apply enough insets to put a geo-point within it.
   *
   * @param baseBounds BoundingRect bounds describing the area to see in geo units.
   * @param location Vector2 describing the location in geo units.
   * @param requiredPaddingX number of x pixels of buffer to leave around the location.
   * @param requiredPaddingY number of y pixels of buffer to leave around the location.
   * @param insetFromLeft number of x pixels of buffer to leave on the left.
   * @param insetFromTop number of y pixels of buffer to leave towards the edge at mapHeight.
   */
  private BoundingRect boundsForPoint(BoundingRect baseBounds, Vector2 location,
      int requiredPaddingX, int requiredPaddingY, int insetFromLeft, int insetFromTop) {
    Vector2 progressOffset = location.minus(baseBounds.getMin());
    // The point is projected linearly from its offset within the bounds onto the map's pixel size.
    // This assumes the bounds have nonzero width and height.
    int xPx = (int) (((float) progressOffset.getX() / baseBounds.getWidth()) * mapWidth);
    int yPx = (int) (((float) progressOffset.getY() / baseBounds.getHeight()) * mapHeight);
    // exposedTop stays 0, so this helper never extends the top side.
    int exposedY = yPx;
    int exposedLeft = 0;
    int exposedRight = 0;
    int exposedBot = 0;
    int exposedTop = 0;

    if (xPx < insetFromLeft) {
      // Example: insetFromLeft 30 with the point at xPx 10 exposes 20 px on the left.
      exposedLeft = insetFromLeft - xPx;
    }
    // The right side needs requiredPaddingX minus insetFromLeft px between the point and the right
    // edge.
    if (mapWidth - xPx < requiredPaddingX - insetFromLeft) {
      exposedRight = (requiredPaddingX - insetFromLeft)
          - (mapWidth - xPx);
    }
    // The space below the point, mapHeight - yPx, must be at least insetFromTop.
    if (mapHeight - exposedY < insetFromTop) {
      exposedBot = insetFromTop - (mapHeight - yPx);
    }
    return applyInsets(baseBounds, exposedLeft, exposedRight, exposedBot,
        exposedTop);
  }

  /**
   * Extend a boundingRect so that a given point is shown.
   *
   * @param baseBounds BoundingRect which describes the area in geo coordinates to aim at.
   * @param extent GeoPoint to keep in view.
   *
   * @return a new BoundingRect to include a particular point.
   */
  private BoundingRect boundsForExtent(BoundingRect baseBounds, GeoPoint extent) {
    if (extent != null) {
      Vector2 waypointGeoCoords = Vector2.of(extent.getLatitude(), extent.getLongitude());
      int insetFromLeft =
          context.getResources().getDimensionPixelOffset(
              R.dimen.destination_indicator_inset_horizontal);
      int insetFromTop =
          context.getResources().getDimensionPixelOffset(
              R.dimen.destination_indicator_inset_vertical);
      return boundsForPoint(baseBounds, waypointGeoCoords,
          context.getResources().getDimensionPixelOffset(
              R.dimen.destination_flag_leftoffset_from_point),
          context.getResources().getDimensionPixelOffset(
              R.dimen.destination_flag_bottomoffset_from_point),
          insetFromLeft, insetFromTop);
    } else {
      return baseBounds;
    }
  }

  /**
   * Create a new camera transition appropriate to fitting a new region on screen.
   *
   * @param controller NavigationController with associated data
   * @param bounds A BoundingRect that describes a specific region to fit.
   */
  private void animateToBounds(NavigationController controller,
      BoundingRect bounds) {
    BoundingRect newBounds = bounds;
    // The waypoint and last location are folded in first, and the UI insets are applied last. This
    // way the panel padding covers the already-extended region.
    if (controller.getNextWaypoint() != null) {
      newBounds = boundsForExtent(bounds, controller.getNextWaypoint().getPoint());
    }
    if (controller.getLastLocation() != null) {
      newBounds = boundsForLocation(newBounds, controller.getLastLocation());
    }
    newBounds = insetBounds(newBounds);

    zoomToBounds(newBounds, mapWidth, mapHeight, screenDensity, 800);
  }

  public float setZoom(float degrees) {
    return setZoom(degrees, 500);
  }

  @Override
  public int getPriority(MapCamera v) {
    // Overlay flags are ORed into the base priority; without an overlay only the base value is
    // returned.
    return ((overlay != null) ? overlay.update() : 0) | super.getPriority(v);
  }

  /** Lists the fields that differ from {@code other}, one per line; empty when none differ. */
  public String diff(MapViewState other) {
    StringBuilder result = new StringBuilder();

    if (mapWidth != other.mapWidth) {
      result.append("\nMapWidth: " + mapWidth + " vs " + other.mapWidth);
    }

    if (mapHeight != other.mapHeight) {
      result.append("\nMapHeight: " + mapHeight + " vs " + other.mapHeight);
    }

    if (screenDensity != other.screenDensity) {
      result.append("\nScreenDensity: " + screenDensity + " vs " + other.screenDensity);
    }

    if (drawMode != other.drawMode) {
      result.append("\nDrawMode: " + drawMode + " vs " + other.drawMode);
    }

    if (cameraType != other.cameraType) {
      result.append("\nCameraType: " + cameraType + " vs " + other.cameraType);
    }

    if (!getViewState().equals(other.getViewState())) {
      result.append("\nCameraType: " + getViewState() + " vs " + other.getViewState());
    }
    return result.toString();
  }

  /**
   * Pass the primary inset to all configured policies.
   *
   * @param primaryInset Inset handed to each policy.
   */
  public void setRotation(int primaryInset) {
    // All three policies get the inset, so switching camera type keeps the same primary index.
    freeStrategy.setPrimaryIndex(primaryInset);
    followStrategy.setPrimaryIndex(primaryInset);
    headingStrategy.setPrimaryIndex(primaryInset);
  }

  /**
   * Store values on the size of the screen for decisions about the camera.
   * 
   * @param mapWidth Width of the view in px.
   * @param mapHeight Height of the view in px.
   * @param screenDensity Density of the screen.
   */
  public void moveCamera(int mapWidth, int mapHeight, float screenDensity) {
    this.mapWidth = mapWidth;
    this.mapHeight = mapHeight;
    this.screenDensity = screenDensity;
  }

  public void showArea(final Location loc, TriangleSlice zone) {
    // A zero size means setMapSize has not supplied dimensions yet, so no animation is started.
    if (mapWidth != 0 && mapHeight != 0) {
      CameraState start = getViewState();
      CameraState end = currentStrategy.applyLocationHeading(start, drawMode, loc, zone,
          mapWidth, mapHeight, screenDensity);
      animateTo(end, 500);
    }
  }

  public void trackLocation(NavigationController controller) {
    CameraState start = getViewState();
    CameraState end;
    if (controller.getLastLocation() != null) {
      end = currentStrategy.transform(start, drawMode, controller
          .getLastLocation().getBearing());
    } else {
      end = currentStrategy.transform(start, drawMode, 0);
    }
    animateTo(end, 800);
  }

  /**
   * Produce a camera transition to the controller's last location, optionally limiting the
   * zoom by the location accuracy and the distance to the road reference.
   */
  public void followLocation(NavigationController controller, float lookaheadMeters) {
    if (controller.getLastLocation() == null || (mapWidth == 0 || mapHeight == 0)) {
      return;
    }
    ExtendedLocation loc = controller.getLastLocation();
    CameraState start = getViewState();
    CameraState end = currentStrategy.applyLocation(start, drawMode, loc,
        controller.getCurrentStep(), lookaheadMeters, mapWidth, mapHeight, screenDensity);
    // Camera type 1 selects the heading strategy.
    if (cameraType != 1
        && lookaheadMeters == -1) {
      if (!controller.isOffRoute() && loc.hasAccuracy()) {
        // Zoom is first capped at 15. It is then limited so a span 2.2 times the accuracy radius,
        // converted to bounds units, fits on screen.
        if (end.getZoom() > 15.0f) {
          end = new CameraState(end.getTarget(), 15.0f, end.getTilt(),
              end.getBearing(), end.getFieldOfView(), end.getOffset());
        }
        end = currentStrategy.clampZoom(end,
            loc.getAccuracy() * 1.1f * (float) Vector2.unitsPerMeter(loc.getLatitude()),
            mapWidth, mapHeight, screenDensity);
      }
      // Without a road reference this stays 0, and clampZoom then returns end unchanged.
      float roadRefDistance = 0;
      if (loc instanceof ExtendedLocation) {
        TripLocation roadRef = loc.getRoadRef();
        if (roadRef != null) {
          roadRefDistance = (float) roadRef.getDistance();
        }
      }
      // The road reference distance is passed as is, scaled by 1.5, as the half-span to keep
      // visible.
      end = currentStrategy.clampZoom(end, roadRefDistance * 1.5f, mapWidth, mapHeight,
          screenDensity);
    }
    setLayer(new SmoothCameraTransition(getViewState(), end, overlay));
  }

  public void setRouteMatcher(RouteMatcher matcher) {
    overlay = matcher;
  }

  public void selectMarker(InfoBubble position) {
    setCenter(position.getPosition(), 800);
  }

  public void focusStep(RouteStep currentStep, boolean now, boolean routeSelected) {
    if (mapWidth == 0 || mapHeight == 0) {
      return;
    }
    CameraState start = getViewState();
    CameraState end = currentStrategy.applyRoute(start, drawMode, currentStep,
        routeSelected);
    // When now is true the transition takes 800 ms; otherwise the duration is 0.
    animateTo(end, (now) ? 800 : 0);
  }

  public float zoomBy(float ratio) {
    return zoomBy(ratio, 500);
  }

  /**
   * Update internal state values to reflect the new drawing mode.
   *
   * @param mode The new drawing mode.
   */
  public void setDrawMode(int mode) {
    drawMode = mode;
  }

 /**
  * Create a new camera transition appropriate to fitting all routes on screen.
  *
  * @param controller NavigationController with associated data
  */
  public void showAllRoutes(NavigationController controller) {
    // A missing or empty alternatives array leaves the camera as it is.
    if (mapWidth == 0 || mapHeight == 0 || controller.getAlternatives() == null
        || controller.getAlternatives().length == 0) {
      return;
    }

    Trip[] routes = controller.getAlternatives();
    // The frame covers the union of every alternative route's bounds, not just the first.
    BoundingRect routeBounds = routes[0].getShape().getBounds();
    for (int i = 1; i < routes.length; i++) {
      routeBounds = routeBounds.union(routes[i].getShape().getBounds());
    }
    animateToBounds(controller, routeBounds);
  }

  public void setCameraState(CameraState start) {
    animateTo(start, 800);
  }

  public void setCameraMode(int type) {
    // This runs only on a change. An unrecognised type still updates cameraType but keeps the
    // previous strategy, which receives the secondary index again.
    if (cameraType != type) {
      cameraType = type;
      if (cameraType == 2) {
        currentStrategy = freeStrategy;
      } else if (cameraType == 3) {
        currentStrategy = followStrategy;
      } else if (cameraType == 1) {
        currentStrategy = headingStrategy;
      }
      // Only the strategy switched to gets the secondary index, so the initial free strategy has
      // none until a switch happens.
      currentStrategy.setSecondaryIndex(context.getResources().getDimensionPixelOffset(
          R.dimen.location_indicator_inset));
    }
  }

  /**
   * Create a new camera transition framing the current guidance step, or the whole route.
   *
   * @param controller NavigationController with associated data
   */
  public void showSelectedRoute(NavigationController controller) {
    if (mapWidth == 0 || mapHeight == 0 || controller.getTrip() == null) {
      return;
    }

    // If there is a guidance step, then frame that.  Otherwise frame the whole trip.
    TriangleSlice zone = controller.getStepAtDistance(-1.0f);
    BoundingRect bounds = (zone != null) ?
        zone.bounds() : controller.getTrip().getShape().getBounds();
    animateToBounds(controller, bounds);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o instanceof MapViewState) {
      MapViewState that = (MapViewState) o;
      // Equality compares size, density, draw mode, camera type and view state through diff.
      return diff(that).length() == 0;
    }
    return false;
  }

  @Override
  public int hashCode() {
    // The hash uses a subset of the fields compared by equals, so equal objects always hash alike.
    int result = 1;
    result = 31 * result + cameraType;
    result = 31 * result + mapHeight;
    result = 31 * result + mapWidth;
    result = 31 * result + drawMode;
    return result;
  }
}
