/*
 * Keeps the map following the user's location during navigation and manages the manual zoom, route
 * summary and image button around it. zoomLevel links the zoom methods to onRouteReady: it stays
 * negative until the user zooms, is passed to followLocation, and onStart and goBackToLocation
 * reset it to -1. Route, step and mute updates all end in onNavigationUpdate, and taps or stops
 * switch to InspectNavigationImageState only for a named step.
 */
package app.web;

import android.os.Handler;
import android.os.SystemClock;

import app.geo.proj.Vector2;
import navigation2.RouteStep;
import navigation2.Trip;

/**
 * NavState for when the user is navigating.
 */
public class FollowLocationState extends BaseNavState {

  public static final FollowLocationState INSTANCE = new FollowLocationState();

  /**
   * Negative means the user has not zoomed by hand in this state. adjustZoom, canGoBack and
   * setUpDisplay all branch on the sign.
   */
  private float zoomLevel = -1;

  /** True if it is the first time this has been used. */
  private static boolean firstRun = true;

  private FollowLocationState() { }

  /**
   * True once a trip exists and more than 30000 ms of uptime have passed since its start time;
   * with a start time of 1000 it turns true after 31000, and onNavigationUpdate then hides the
   * summary and alternates button.
   */
  private boolean reportCounters() {
    return navData.getTrip() != null &&
        SystemClock.uptimeMillis() > navData.getTrip().getStartTime() + 30000;
  }

  @Override
  protected void doZoomIn() {
    adjustZoom(1.0f);
  }

  @Override
  protected void doZoomOut() {
    adjustZoom(-1.0f);
  }

  /**
   * The first manual zoom goes through zoomBy, relative to the current map, and later ones through
   * setZoom with the stored level plus the step, so +1 from a stored 12 asks for 13; the returned
   * level is kept in zoomLevel.
   */
  private void adjustZoom(float amount) {
    display.showZoomControls();
    updateButtons();
    if (zoomLevel < 0) {
      zoomLevel = navView.getMapController().zoomBy(amount);
    } else {
      zoomLevel = navView.getMapController().setZoom(zoomLevel + amount);
    }
  }

  @Override
  protected boolean canGoBack() {
    // While the user has zoomed by hand, back restores following and is consumed; otherwise it is
    // left to the caller.
    if (zoomLevel >= 0.0f) {
      goBackToLocation();
      return true;
    }
    return false;
  }

  @Override
  protected void goBackToLocation() {
    zoomLevel = -1.0f;
    display.hideZoomControls();
    display.setRecenterButtonVisible(false);
    onRouteReady(false);
  }

  @Override
  protected void onOverview() {
    display.hideImageButton();
    onNavigationUpdate();
  }

  @Override
  protected void onStopped() {
    Trip trip = navData.getTrip();
    if (trip != null) {
      // Checks the trip's final stop; only a named one opens the image state.
      RouteStep lastStep = trip.getStop(trip.getStopCount() - 1);
      if (lastStep != null && lastStep.getName() != null) {
        stateManager.transitionTo(InspectNavigationImageState.INSTANCE, false);
      }
    }
  }

  @Override
  protected int getHeadingMode() {
    // 3 when navigating with a bearing while off route or rerouting, 1 when navigating with a
    // bearing on route, and 2 otherwise, including whenever navigation is disabled.
    return navData.isEnabled() && navData.getLastLocation().hasBearing() ?
        (navData.isOffRoute() || navData.isRerouting()) ? 3 : 1 : 2;
  }

  @Override
  protected void onNavigationUpdate() {
    Trip[] alternativeRoutes = navData.getAlternatives();
    // Route status 0, arrival or a trip older than 30000 ms hides both the alternates button and
    // the summary; status 3 or above shows the summary, and the button only with at least two
    // alternatives; for other statuses the button is hidden with fewer than two and otherwise left
    // as it was.
    if (navData.getRouteStatus() == 0 || navData.isArrived() || reportCounters()) {
      display.hideAlternatesButton();
      display.hideRouteSummary();
    } else if (navData.getRouteStatus() >= 3) {
      if (alternativeRoutes == null || alternativeRoutes.length <= 1) {
        display.hideAlternatesButton();
      } else {
        display.setAlternatesButtonVisible(true);
      }
      display.showRouteSummary(navData);
    } else if (alternativeRoutes == null || alternativeRoutes.length <= 1) {
      display.hideAlternatesButton();
    }
  }

  @Override
  protected void exitStreetView() {
    InspectNavigationImageState.INSTANCE.updateDisplay(true);
    stateManager.transitionTo(InspectNavigationImageState.INSTANCE, false);
  }

  @Override
  public String getStateName() {
    return "FOLLOW_LOCATION";
  }

  @Override
  protected void showRoute(Trip trip, Trip[] alternativeRoutes) {
    super.showRoute(trip, alternativeRoutes);
    updateImageButton(null);
    onNavigationUpdate();
  }

  @Override
  protected void onStepAdvanced(RouteStep previousStep, RouteStep newStep) {
    showStep(newStep);
    updateImageButton(newStep);
    onNavigationUpdate();
  }

  @Override
  protected void onInputEventHandler(Vector2 tap) {
    RouteStep step = navView.getDisplayedStep();
    // With no displayed step after arrival, the tap targets the trip's last stop.
    if (step == null && navData.isArrived()) {
      Trip trip = navData.getTrip();
      if (trip != null) {
        step = trip.getStop(trip.getStopCount() - 1);
      }
    }
    if (step != null && step.getName() != null) {
      InspectNavigationImageState.INSTANCE.updateDisplay(true);
      stateManager.transitionTo(InspectNavigationImageState.INSTANCE, false);
    }
  }

  @Override
  public void onStart() {
    // Every entry clears any manual zoom before the display is built.
    navData.resetFollowMode();
    zoomLevel = -1.0f;
    setUpDisplay();
  }

  @Override
  public void setUpDisplay() {
    display.setMode(1);
    if (zoomLevel >= 0) {
      display.showZoomControls();
      updateButtons();
    }
    if (navData.hasRoute()) {
      display.showRoutes(navData.getTrip(), new Trip[]{ navData.getTrip() }, false);
    } else {
      display.showRoutes(null, null, false);
    }
    showStep(navData.getCurrentStep());
    if (!navData.isEnabled()) {
      display.showOverviewButton();
    }
    updateImageButton(null);
    onNavigationUpdate();
    display.showNavigationPanel();
  }

  @Override
  public void onRouteResumed() {
    // firstRun is static, so the startup latency reporter is posted at most once per process, to
    // the looper of the calling thread through a new Handler.
    if (firstRun) {
      firstRun = false;
      new Handler().post(new StartupLatencyReporter(this));
    }
  }

  @Override
  protected void onMuteUpdated(boolean mute) {
    onNavigationUpdate();
  }

  @Override
  protected void onRouteReady(boolean force) {
    // A zoomLevel of -1 is passed when the user has not zoomed by hand.
    navView.getMapController().followLocation(navData, zoomLevel);
  }

  @Override
  public void tearDownDisplay() {
    display.hideZoomControls();
    display.hideImageButton();
    display.hideAlternatesButton();
    display.hideRouteSummary();
    display.setRecenterButtonVisible(false);
    display.hideFollowControls(true);
  }

  /**
   * Shows the image button for the given step, or for the current step
   * (the last step once arrived) when none is given. Only named steps of
   * type 16 get the button.
   */
  private void updateImageButton(RouteStep step) {
    RouteStep tapTarget = step;
    if (tapTarget == null) {
      if (!navData.isArrived()) {
        tapTarget = navView.getDisplayedStep();
      } else {
        Trip trip = navData.getTrip();
        if (trip != null) {
          tapTarget = trip.getStop(trip.getStopCount() - 1);
        }
      }
    }

    if (tapTarget == null || tapTarget.getName() == null ||
        tapTarget.getType() != 16) {
      display.hideImageButton();
    } else {
      display.setImageStep(tapTarget);
      display.showImageButton();
    }
  }

  @Override
  protected void updateLocationOverlay() {
    if (navData.isEnabled()) {
      navView.toggleFollowMode();
    }
  }

}
