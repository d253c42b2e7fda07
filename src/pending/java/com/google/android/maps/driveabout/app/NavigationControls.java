package com.google.android.maps.driveabout.app;

import android.location.Location;

import com.google.android.maps.driveabout.vector.CameraController;
import com.google.android.maps.driveabout.vector.InfoBubble;

import navigation2.Trip;
import navigation2.StopInfo;
import navigation2.RouteStep;

/**
 * Operations the controller and navigation states use to drive the navigation screen: camera and
 * view mode, route and waypoint display, overlays, messages, map flags and lifecycle.
 */
public interface NavigationControls {
    void resetView();

    void setViewMode(int viewMode);

    void setScrollOffset(int centerOffsetX, int centerOffsetY);

    void setLocation(Location location);

    void setLocationAnimated(Location location, boolean isGps);

    void setController(NavigationController controller);

    void setRouteState(NavigationController controller,
                       RouteStep currentStep,
                       boolean hasAlternativeRoutes,
                       boolean rerouted);

    void setDestinations(NamedTreeNode previousDestination,
                         NamedTreeNode nextDestination,
                         boolean isFirstDestination,
                         boolean isLastDestination,
                         NavigationStateListener stateListener);

    void setListener(NavArrowOverlay navArrowOverlay);

    void setOverlay(CameraController overlay);

    void addOverlay(InfoBubble overlay);

    void showMessage(CharSequence message);

    void showStatus(String message, int duration);

    void showFlag(String message, boolean visible);

    void setRoute(RouteStep route);

    void showRoutes(Trip current, Trip[] alternatives);

    void showRoutesAnimated(Trip current, Trip[] alternatives, boolean clearOverlays);

    void setNightMode(boolean nightMode);

    void setMapFlags(boolean autoZoomMode, boolean zoomInOnly, boolean preferSnap);

    void setWaypoints(StopInfo[] waypoints,
                      boolean addLabelBubble,
                      boolean editable,
                      NavigationCallbacks callback);

    boolean hasRoute(Trip route);

    void clearOverlays();

    void setTitle(CharSequence title);

    void setHeading(Location location);

    void removeController(NavigationController controller);

    void setTrafficVisible(boolean visible);

    void setZoom(int zoomLevel);

    void setCenter(int lat, int lng);

    void setRouteSelection(RouteStep currentStep);

    void setSelectedRoute(Trip route);

    void recenter();

    void setCompassVisible(boolean visible);

    void setTilt(int tiltLevel);

    void zoomIn();

    void setSatellite(boolean autoZoomMode);

    void setRotation(int rotation);

    void zoomOut();

    void setLabelsVisible(boolean visible);

    void setPitch(int pitch);

    void clearSelection();

    void setBuildingsVisible(boolean visible);

    void setMaxZoom(int maxZoomLevel);

    void showPanel();

    void setAutoMode(boolean autoZoomMode);

    void pause();

    void resume();

    void destroy();

    void refresh();

    void update();

    void invalidate2();

    void show();

    void hide();

    void enable();

    void disable();

    void reset();

    void prepare();

    void finish();

    void redraw();

}
