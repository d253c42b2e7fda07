/*
 * Declares what a navigation screen must offer: showing and hiding buttons, panels, progress and
 * messages; setting the location, camera, overlays and map mode; and presenting trips, steps,
 * route choices and waypoints. Some methods take the NavigationController itself, so an
 * implementation can read remaining time, distance and waypoints from it rather than receiving
 * each value separately.
 */
package com.google.android.maps.driveabout.app;

import android.location.Location;

import com.google.android.maps.driveabout.vector.CameraController;
import com.google.android.maps.driveabout.vector.InfoBubble;

import navigation2.Trip;
import navigation2.StopInfo;
import navigation2.RouteStep;

public interface NavigationControls {
    void resetView();

    void showProgress(int messageId);

    void showAlert(int titleId, int messageId);

    void setLocation(Location location);

    /**
     * The location comes with a flag marking whether it is a GPS fix.
     */
    void setLocationAnimated(Location location, boolean isGps);

    void showTripSummary(NavigationController controller);

    /**
     * Receives the controller together with the step and flags, so implementations can read the
     * route figures through its getters.
     */
    void showStepInfo(NavigationController controller,
                       RouteStep currentStep,
                       boolean hasAlternativeRoutes,
                       boolean rerouted);

    /**
     * The listener receives the dialog's resulting events, such as reset, layer selection and
     * follow or mute changes.
     */
    void showRouteDialog(NamedTreeNode previousDestination,
                         NamedTreeNode nextDestination,
                         boolean isFirstDestination,
                         boolean isLastDestination,
                         NavigationStateListener stateListener);

    void setNavigationTarget(NavArrowOverlay navArrowOverlay);

    void setCamera(CameraController camera);

    void addOverlay(InfoBubble overlay);

    void showMessage(CharSequence message);

    void showStatus(String message, int duration);

    void showFlag(String message, boolean visible);

    void setListStep(RouteStep route);

    void showRouteChoices(Trip current, Trip[] alternatives);

    void showRoutes(Trip current, Trip[] alternatives, boolean clearOverlays);

    void setCompassHighlighted(boolean nightMode);

    void showIndicators(boolean first, boolean second, boolean showArrows);

    /**
     * The callback receives the chosen StopInfo, or a cancel or done event.
     */
    void showRouteOptions(StopInfo[] waypoints,
                      boolean addLabelBubble,
                      boolean editable,
                      NavigationCallbacks callback);

    /**
     * The only setter here that returns a value, a boolean result for the given trip.
     */
    boolean setListTrip(Trip route);

    void dismissProgress();

    void setTitle(CharSequence title);

    void setCurrentLocation(Location location);

    void showRouteSummary(NavigationController controller);

    void setAlternatesButtonVisible(boolean visible);

    void setMode(int zoomLevel);

    void showProgressToast(int progress, int max);

    void setImageStep(RouteStep currentStep);

    void highlightTrip(Trip route);

    void dismissOptions();

    void showSoundToggle(boolean muted);

    void showDistance(int distance);

    void showOverviewButton();

    void hideFollowControls(boolean autoZoomMode);

    void setMapVisibility(int visibility);

    void hideOverviewButton();

    void showDestinationButtons(boolean visible);

    void setMapStyle(int style);

    void hideAlternatesButton();

    void setRouteVisible(boolean visible);

    void setManeuverIcon(int maneuver);

    void hideSoundToggle();

    void setAutoMode(boolean autoZoomMode);

    void showTrafficButton();

    void hideTrafficButton();

    void showZoomControls();

    void hideZoomControls();

    void showZoomOutButton();

    void hideZoomOutButton();

    void clearListStep();

    void hideNavigationPanel();

    void showNavigationPanel();

    void setRecenterButtonVisible(boolean visible);

    void showImageButton();

    void hideImageButton();

    void showDetailsButton();

    void hideDetailsButton();

    void hideRouteSummary();

    void pauseMap();

    void resumeMap();

}
