/*
 * Extends the vector map view with the layers of a navigation screen: a location arrow, a marker
 * group, a heading overlay fed through a RouteMatcher, a group of tapped-location markers,
 * per-route overlays with a destination marker, an optional satellite layer and a step-marker
 * layer. Callers pass in routes, locations and mode changes, and each method adds or removes the
 * matching layers. mode decides which layers are present. Entering mode 3 adds the fill layer and
 * removes the location arrow and navigation target, and leaving it restores them. Mode 4 only adds
 * the fill layer; both modes raise the selected route's max distance.
 */
package com.google.android.maps.driveabout.app;

import com.google.android.apps.maps.R;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.location.Location;

import app.location.ExtendedLocation;
import app.geo.proj.CoordList;
import app.geo.proj.RoadSegment;
import app.geo.proj.Style;
import app.geo.proj.TriangleSlice;
import app.geo.proj.Vector2;
import com.google.android.maps.driveabout.vector.CameraController;
import com.google.android.maps.driveabout.vector.DisplayLayer;
import com.google.android.maps.driveabout.vector.InfoBubble;
import com.google.android.maps.driveabout.vector.LayerGroup;
import com.google.android.maps.driveabout.vector.LayerVisitor;
import com.google.android.maps.driveabout.vector.SolidFillLayer;
import com.google.android.maps.driveabout.vector.Texture;
import com.google.android.maps.driveabout.vector.VectorMapView;
import com.google.android.maps.driveabout.vector.ViewChangeListener;
import navigation2.RouteStep;
import navigation2.StepText;
import navigation2.Trip;

import java.util.ArrayList;
import java.util.Arrays;

public class NavigationMapView extends VectorMapView {

  /**
   * The last location handed to sensorAdapter; it is volatile, and setRouteVisible reuses it.
   */
  private volatile ExtendedLocation routeLayerRequest;
  private final RouteMatcher sensorAdapter;
  private final LayerGroup overlayGroup;
  private final DirectionArrowOverlay sensorSource;
  private InfoBubble destinationMarker;
  private final LayerGroup routeLayer;
  private final SolidFillLayer routeGroup;
  private ArrowOverlay locationOverlay;
  private LayerManager layerSource;
  private StepMarkerOverlay layerOverlay;
  private final Bitmap markerBitmap;
  /**
   * One overlay per entry of routes; selectedOverlay is the one built for selectedRoute.
   */
  private TrafficRouteOverlay[] routeOverlays; 
  private TrafficRouteOverlay selectedOverlay;
  private DisplayLayer satelliteOverlay;
  private Trip selectedRoute;
  private Trip[] routes;
  private GuidanceUpdateListener sizeListener;
  private NavArrowOverlay navigationTarget;
  /**
   * Starts at -1, so no "leaving a mode" branch in setMode runs on the first call.
   */
  private int mode = -1;
  private Bitmap arrowBitmap;
  private Bitmap dotBitmap;
  /**
   * Volatile; setRouteLayer copies it into a local so that one call works from a single value.
   */
  private volatile Location currentLocation;
  private DisplayLayer pendingOverlay;

  public NavigationMapView(Context context) {
    super(context);

    markerBitmap = Texture.decodeResource(context.getResources(),
        R.drawable.turn_waypoint);

    locationOverlay = new ArrowOverlay(getContext());

    overlayGroup = new LayerGroup();
    sensorSource = new DirectionArrowOverlay(getContext());
    sensorAdapter = new RouteMatcher(sensorSource);

    routeLayer = new LayerGroup();
    
    routeGroup = new SolidFillLayer(201000);
    routeGroup.fillColors(-2130706433);
    routeGroup.setColor(3, 0x60000000);

    // routeGroup is not added here; setMode adds it only for modes 3 and 4.
    addLayer(locationOverlay);
    addLayer(overlayGroup);
    addLayer(sensorSource);
    addLayer(routeLayer);
    setFocusable(true);
    setFocusableInTouchMode(true);
    setClickable(true);
    setEnabled(true);
    // Hidden until createNavigationView makes it visible.
    setVisibility(INVISIBLE);
    
    Resources res = context.getResources();
    setOverlayInset(
        res.getDimensionPixelSize(
            R.dimen.navigation_map_overlay_inset));

    // Replaces the arrow created above; with mode still -1 the new one is added again.
    resetLocationOverlay();
  }
  
  private RoadSegment createSegment(RouteStep start, RouteStep end, CoordList line) {
    // Returns null unless the start step has a secondary with a route number or text.
    StepText secondary = start.getFirstSecondary();
    if (secondary == null || (secondary.getRouteNumber() == null &&
        secondary.getText() == null)) {
      return null;
    }
    
    int startPoint = start.getPoint();
    int endPoint = end.getPoint();
    
    // The path covers the route shape between the two steps' points.
    CoordList path = (new TriangleSlice(line, startPoint, endPoint)).copy();
    String[] labels = new String[] { secondary.getText() };
    String[] buttons = new String[] { "" };
    // With a route number, the label becomes the route direction and the button the number;
    // otherwise the label is the text and the button is empty.
    if ( secondary.getRouteNumber() != null) {
      labels[0] = secondary.getRouteDirection();
      buttons[0] = secondary.getRouteNumber();
    }
    return new RoadSegment(
        path, labels, buttons, Style.getDefault(), 0, 0, 0);
  }

  /**
   * Remove the navigation target.
   */
  public void clearTarget() {
    if (navigationTarget != null) {
      removeLayer(navigationTarget);
      navigationTarget = null;
    }
  }

  /**
   * Handle a mode change.
   */
  public void setMode(int newMode) {
    boolean changed = false;
    // The branches combine; for example, going from 3 to 4 first restores the location arrow and
    // sets max distance 150000, then adds routeGroup back and sets 202000, with changed true.
    if (mode == 3 && newMode != 3) {
      removeLayer(routeGroup);
      addLayer(locationOverlay);
      setClickable(true);
      if (selectedOverlay != null) {
        selectedOverlay.setMaxDistance(150000);
        changed = true;
      }
      if (navigationTarget != null) {
        addLayer(navigationTarget);
      }
      if (pendingOverlay != null) {
        removeLayer(pendingOverlay);
        pendingOverlay = null;
      }
    }

    if (mode == 4 && newMode != 4) {
      removeLayer(routeGroup);
      if (selectedOverlay != null) {
        selectedOverlay.setMaxDistance(150000);
        changed = true;
      }
    }
    if (mode != 3 && newMode == 3) {
      addLayer(routeGroup);
      removeLayer(locationOverlay);
      if (selectedOverlay != null) {
        selectedOverlay.setMaxDistance(202000);
        changed = true;
      }
      setClickable(false);
      removeLayer(navigationTarget);
    }

    if (mode != 4 && newMode == 4) {
      addLayer(routeGroup);
      if (selectedOverlay != null) {
        selectedOverlay.setMaxDistance(202000);
        changed = true;
      }
    }

    if (changed) {
      // Reorder layers after depth has been modified.
      removeLayer(selectedOverlay);
      addLayer(selectedOverlay);
    }

    mode = newMode;
  }

  /**
   * Set the offset of the location overlay.
   */
  public void setPanOffset(int x, int y) {
    locationOverlay.setTouchPosition(x, y);
  }

  /**
   * Update the sensor location and draw the heading and location markers
   * around the current location.
   */
  public void setRouteLayer(ExtendedLocation location, boolean isHeadingUp) {
    // The heading flag is applied on every call, but sensorAdapter only sees a location object
    // different by reference from the last one.
    if (location != null) {
      sensorSource.setHeadingUp(isHeadingUp);
      if (location != routeLayerRequest) {
        sensorAdapter.onLocationChanged(location);
        routeLayerRequest = location;
      }
    }

    Location currentLoc = currentLocation;
    if (currentLoc != null) {
      // lat lng of the current location
      Vector2 touchLatLng = Vector2.fromLatLng(currentLoc.getLatitude(),
          currentLoc.getLongitude());

      // compute heading, where zero degrees is east
      float radians = (90.0F - currentLoc.getBearing()) * (float) Math.PI / 180.0F;

      // compute a point to place nav arrow, from degrees
      // and distance along the heading in the view
      int dist = 2000;
      Vector2 arrowVector = new Vector2((int) (Math.cos(radians) * dist),
          (int) (Math.sin(radians) * dist));

      // offset the current location by the heading vector
      Vector2 latLng = touchLatLng.plus(arrowVector);

      Resources res = getResources();

      // Clearing first leaves exactly the two markers added below after each call.
      routeLayer.removeAllItems();

      // Arrow offsets.
      int offsetX = res
          .getDimensionPixelOffset(R.dimen.map_tap_arrow_offset_x);
      int offsetY = res
          .getDimensionPixelOffset(R.dimen.map_tap_arrow_offset_y);

      // draw arrow at the point found above
      if (arrowBitmap == null) {
        arrowBitmap = Texture.decodeResource(
            this.getResources(), R.drawable.turn_map_press);
      }

      if (dotBitmap == null) {
        dotBitmap = Texture.decodeResource(
            this.getResources(), R.drawable.turn_current_location);
      }

      InfoBubble marker = new InfoBubble(getContext(),
          InfoBubble.createInfo(latLng, arrowBitmap, null,
              offsetX, offsetY, "", ""));

      routeLayer.addItem(marker);

      // Offsets of the location marker.
      offsetX = res.getDimensionPixelOffset(R.dimen.map_tap_location_offset_x);
      offsetY = res.getDimensionPixelOffset(R.dimen.map_tap_location_offset_y);

      // draw the location marker at the current location
      marker = new InfoBubble(getContext(),
          InfoBubble.createInfo(touchLatLng, dotBitmap, null, offsetX,
              offsetY, "", ""));

      routeLayer.addItem(marker);

      // A full redraw is requested only when the markers were rebuilt; invalidate runs every time.
      requestFullRedraw();
    }

    invalidate();
  } 
  
  public void setCurrentLocation(Location loc) {
    currentLocation = loc;
  }

  public void setSizeListener(GuidanceUpdateListener listener) {
    sizeListener = listener;
  }
  
  public void setLayerSource(LayerManager source) {
    // The same source is ignored; a new one replaces the old overlay and becomes its listener
    // target.
    if (source != layerSource) {
      if (layerOverlay != null) {
        removeLayer(layerOverlay);
      }
      layerOverlay =
          new StepMarkerOverlay(source, this, overlayGroup, "layers");

      source.setListener(layerOverlay);

      addLayer(layerOverlay);

      layerSource = source;
    }
  }

  public void setNavigationTarget(NavArrowOverlay navigationTarget) {
    this.navigationTarget = navigationTarget;
    // In mode 3 the target is added when that mode is left.
    if (mode != 3) {
      addLayer(this.navigationTarget);
    }
  }

  public void addOverlayListener(LayerVisitor overlayListener) {
    locationOverlay.setListener(overlayListener);
  }

  @Override
  public void setCamera(CameraController controller) {
    super.setCamera(controller);
    // Only a MapViewState controller is given the route matcher.
    if (controller instanceof MapViewState) {
      ((MapViewState) controller).setRouteMatcher(sensorAdapter);
    }
  }

  /** Add a ViewChangeListener to the overlay group. */
  public void addOverlayItem(ViewChangeListener listener) {
    overlayGroup.addListener(listener);
  }

  /** Add an infomarker to the overlay group. */
  public void addMarker(InfoBubble info) {
    overlayGroup.addItem(info);
  }

  /**
   * Set the currently active route.
   */
  public void setRoute(Trip trip) {
    // Segments are made only where the next stop's speed exceeds a tenth of trip.getDirection();
    // with a value of 500 the threshold is 50, so a next stop at 40 is skipped.
    float handMotionThreshold = trip.getDirection() * 0.1F;

    ArrayList<RoadSegment> routeSegments = new ArrayList<RoadSegment>();
    // Pairs stop i with stop i+1, so n stops give at most n-1 segments, and fewer than two stops
    // give an empty list.
    for (int i = 0; i < trip.getStopCount() - 1; ++i) {
      RouteStep currentStop = trip.getStop(i);
      RouteStep nextStop = trip.getStop(i + 1);

      if (nextStop.getSpeed() > handMotionThreshold) {
        RoadSegment segment = createSegment(currentStop, nextStop,
            trip.getShape());
        if (segment != null) {
          routeSegments.add(segment);
        }
      }
    }

    setSegments(routeSegments);
  }

  /**
   * Make the specified set of routes active.
   *
   * @param selected The route to visually highlight.
   * @param routes An array of routes to render on the map.
   * @param dim Whether or not to render the segments at full alpha or dim.
   */
  public void setRoutes(Trip selected, Trip[] routes, boolean dim) {
    // If we are trying to show an identical route, do nothing.
    if (selectedRoute == selected && Arrays.equals(routes, this.routes)) {
      // But a dim change can still occur.
      if (routeOverlays != null) {
        for (int i = 0; i < routeOverlays.length; ++i) {
          routeOverlays[i].setDimmed(dim);
        }
      }
      return;
    }

    clearRoutes(true);

    // A null routes array leaves the map with no routes and no destination marker.
    if (routes == null) {
      return;
    } else {
      routeOverlays = new TrafficRouteOverlay[routes.length];
      this.routes = routes;
      for (int i = 0; i < routes.length; ++i) {
        routeOverlays[i] = new TrafficRouteOverlay(getResources(),
            routes[i]);
        routeOverlays[i].setDimmed(dim);

        // The selected route in mode 3 or 4 gets the same raised max distance that setMode
        // applies.
        if ((mode == 3 || mode == 4) && routes[i] == selected) {
          routeOverlays[i].setMaxDistance(202000);
        }
        addLayer(routeOverlays[i]);
        // The selected route is matched by reference among routes.
        if (selected == routes[i]) {
          selectedOverlay = routeOverlays[i];
          selectedRoute = selected;
        }
      }

      Resources res = getContext().getResources();
      int bmpOffsetX = res.getDimensionPixelOffset(
          R.dimen.navigation_bitmap_marker_offset_x);
      int bmpOffsetY = res.getDimensionPixelOffset(
          R.dimen.navigation_bitmap_marker_offset_y);

      // The marker sits at the last stop of the selected trip, labeled with the destination string
      // and the trip's headsign.
      destinationMarker = new InfoBubble(getContext(),
          new BitmapMarker(
              selected.getLastStop().getPoint(),
              markerBitmap,
              bmpOffsetX,
              bmpOffsetY,
              getContext().getString(R.string.destination_label),
              selected.getDisplayHeadsign()));

      overlayGroup.addItem(destinationMarker);
    }
  }

  /**
   * Removes any currently rendered routes from the map. If dim is true, the
   * destination marker is removed from the overlay group as well.
   */
  public void clearRoutes(boolean dim) {
    if (routeOverlays != null) {
      for (int i = 0; i < routeOverlays.length; ++i) {
        removeLayer(routeOverlays[i]);
      }
      routeOverlays = null;
      selectedOverlay = null;
      routes = null;
      selectedRoute = null;
    }
    
    if (dim && destinationMarker != null) {
      overlayGroup.removeItem(destinationMarker);
    }
  }

  /**
   * Remove all markers from this view.
   */
  public void clearMarkers() {
    overlayGroup.removeAllItems();
  }

  @Override
  public void setStyle(int mapType) {
    // Map type 2 adds the satellite layer once; any other type removes it.
    if (mapType == 2) {
      if (satelliteOverlay == null) {
        satelliteOverlay = DisplayLayer.create("satellite");
        satelliteOverlay.setReleaseOnDestroy(true);
        addLayer(satelliteOverlay);
      }
    } else if (satelliteOverlay != null) {
      removeLayer(satelliteOverlay);
      satelliteOverlay = null;
    }

    super.setStyle(mapType);
  }

  public void setRouteVisible(boolean isHeadingUp) {
    // Redraws with the last location; when none has been given, only the markers built from
    // currentLocation change.
    setRouteLayer(routeLayerRequest, isHeadingUp);
  }

  public void resetLocationOverlay() {
    // The replacement arrow starts without the listener or pan offset given to the previous one,
    // and mode 3 keeps it off the map.
    removeLayer(locationOverlay);
    locationOverlay = new ArrowOverlay(getContext());
    if (mode != 3) {
      addLayer(locationOverlay);
    }
  }

  // VIEW EVENTS

  @Override
  public void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);

    // Reports the new size and the display density, with the navigation_width dimension as the
    // last argument and zeros in between.
    if (sizeListener != null) {
      Context context = getContext();
      int height = context.getResources()
          .getDimensionPixelOffset(R.dimen.navigation_width);
      float density = getResources().getDisplayMetrics().density;
      sizeListener.onNavigationUpdate(
          w, h, density, 0, 0, 0, height);
    }
  }
}
