/*
 * Implements NavigationControls so that nearly every call returns at once, drops its arguments and
 * keeps no state. Calls can therefore come in any order and any number of times without one
 * affecting the next. Two methods differ from a bare no-op: setListTrip returns a fixed value, and
 * setCamera acts on the controller it is given.
 */
package com.google.android.maps.driveabout.app;

import android.location.Location;
import com.google.android.maps.driveabout.vector.CameraController;
import com.google.android.maps.driveabout.vector.InfoBubble;
import com.google.android.maps.driveabout.vector.ReadyListener;
import navigation2.RouteStep;
import navigation2.StopInfo;
import navigation2.Trip;

/**
 * NavigationControls where every call does nothing. Arguments are ignored, and setListTrip always
 * reports false.
 */
public class EmptyNavigationListener implements NavigationControls {
  @Override
  public void showTripSummary(NavigationController controller) { }

  @Override
  public void resumeMap() { }

  @Override
  public void setNavigationTarget(NavArrowOverlay listener) { }

  @Override
  public void setLocation(Location loc) { }

  @Override
  public void setCurrentLocation(Location head) { }

  @Override
  public void showRouteDialog(NamedTreeNode lNode, NamedTreeNode rNode, 
      boolean longInfo, boolean animate, NavigationStateListener listener) { }

  @Override
  public void showStepInfo(NavigationController ctrlr, RouteStep state, 
      boolean zoomToLocation, boolean animate) { }

  @Override
  public void setListStep(RouteStep route) { }

  @Override
  public void showRouteChoices(Trip origin, Trip[] path) { }

  @Override
  public void showRoutes(Trip trip, Trip[] paths, boolean animate) { }

  @Override
  public void showMessage(CharSequence text) { }

  @Override
  public void showStatus(String text, int option) { }

  @Override
  public void showFlag(String text, boolean enabled) { }

  @Override
  public void hideFollowControls(boolean enable) { }
  
  @Override
  public void showRouteOptions(StopInfo[] stops, boolean ipFirst, 
      boolean ipLast, NavigationCallbacks callbacks) { }

  @Override
  public void setCompassHighlighted(boolean night) { }

  /**
   * The result never depends on the trip passed, so a caller that branches on the return value
   * always takes its false path.
   */
  @Override
  public boolean setListTrip(Trip origin) { return false; }

  @Override
  public void hideAlternatesButton() { }

  @Override
  public void highlightTrip(Trip path) { }

  @Override
  public void setMode(int level) { }

  @Override
  public void setManeuverIcon(int maneuver) { }

  @Override
  public void showProgressToast(int progress, int max) { }

  /**
   * This is the one method that changes its argument. It replaces any callback set on the camera
   * controller with null, and a null map throws NullPointerException because it is used without a
   * check.
   */
  @Override
  public void setCamera(CameraController map) {
    // The cast picks the setCallback overload that takes a ReadyListener, which a bare null could
    // not do if more than one overload accepts a reference.
    map.setCallback((ReadyListener)null);  
  }

  @Override
  public void addOverlay(InfoBubble bubble) { }

  @Override
  public void setRouteVisible(boolean visible) { }

  @Override
  public void showSoundToggle(boolean enabled) { }

  @Override
  public void showDistance(int distance) { }

  @Override
  public void showOverviewButton() { }

  @Override
  public void hideOverviewButton() { }

  @Override
  public void showDestinationButtons(boolean visible) { }

  @Override
  public void showIndicators(boolean first, boolean second, boolean showArrows) { }

  @Override
  public void dismissProgress() { }

  @Override
  public void setMapStyle(int style) { }

  @Override
  public void resetView() { }

  @Override
  public void setAutoMode(boolean enable) { }

  @Override
  public void showProgress(int messageId) { }

  @Override
  public void showAlert(int titleId, int messageId) { }

  @Override
  public void showTrafficButton() { }

  @Override
  public void hideTrafficButton() { }

  @Override
  public void showZoomControls() { }

  @Override
  public void pauseMap() { }

  @Override
  public void hideRouteSummary() { }

  @Override
  public void setRecenterButtonVisible(boolean visible) { }

  @Override
  public void showImageButton() { }

  @Override
  public void hideImageButton() { }

  @Override
  public void showDetailsButton() { }

  @Override
  public void hideDetailsButton() { }

  @Override
  public void showNavigationPanel() { }

  @Override
  public void showRouteSummary(NavigationController controller) { }

  @Override
  public void setMapVisibility(int visibility) { }

  @Override
  public void setTitle(CharSequence title) { }

  @Override
  public void dismissOptions() { }

  @Override
  public void showZoomOutButton() { }

  @Override
  public void setLocationAnimated(Location loc, boolean enabled) { }

  @Override
  public void setImageStep(RouteStep route) { }

  @Override
  public void setAlternatesButtonVisible(boolean enable) { }

  @Override
  public void hideSoundToggle() { }
  @Override
  public void hideNavigationPanel() { }
  @Override
  public void hideZoomOutButton() { }
  @Override
  public void hideZoomControls() { }
  @Override
  public void clearListStep() { }
}
