/*
 * Lets the user pan the map freely during navigation with zoom controls shown, and returns to
 * FollowLocationState when asked to recenter or update. The camera is saved and restored around
 * pushed states, and updateLocationOverlay sets restorePending so the next onRouteReady tracks the
 * location once.
 */
package app.web;

import android.os.Bundle;

import app.geo.proj.Shape;
import com.google.android.maps.driveabout.app.SearchActivity;
import com.google.android.maps.driveabout.vector.CameraState;
import navigation2.RouteStep;
import navigation2.Trip;

/**
 * NavState for when the user is panning around in the navigation UI.
 */
public class FreeMovementState extends BaseNavState {

  public static final FreeMovementState INSTANCE = new FreeMovementState();

  /**
   * Saved when a state is pushed on top, and restored through restoreState when that state is
   * popped.
   */
  private CameraState savedMapState;

  /** True when the map must be recentered after the view was toggled. */
  private boolean restorePending;

  private FreeMovementState() {
    super();
  }

  @Override
  protected void goBackToLocation() {
    display.hideOverviewButton();
    stateManager.transitionTo(FollowLocationState.INSTANCE, true);
  }

  @Override
  protected void onUpdateRequested() {
    stateManager.transitionTo(FollowLocationState.INSTANCE, true);
  }

  @Override
  public String getStateName() {
    return "FREE_MOVEMENT";
  }

  @Override
  protected void openSearch(Bundle arguments, Shape viewport) {
    SearchActivity.putViewport(arguments, navData, viewport);
  }

  @Override
  protected void handlePan(float deltaX, float deltaY) {
    updateButtons();
  }

  @Override
  protected void onStepAdvanced(RouteStep previousStep, RouteStep newStep) {
    // The new step is only shown when the user was looking at the previous step, or when there was
    // none, so a step picked by hand stays on screen.
    if (previousStep == null || previousStep == navView.getDisplayedStep()) {
      showStep(newStep);
    }
  }

  @Override
  public void setUpDisplay() {
    display.setMode(1);
    display.showZoomControls();
    display.showNavigationPanel();
    if (!navData.isEnabled()) {
      display.showOverviewButton();
    }
    if (navData.hasRoute()) {
      display.showRoutes(navData.getTrip(), new Trip[] { navData.getTrip() }, false);
    }
    // Keeps the step the view already shows instead of the current route step.
    showStep(navView.getDisplayedStep());
    updateButtons();
  }

  @Override
  public void saveState() {
    savedMapState = navView.getMapController().getViewState();
  }

  @Override
  public void restoreState() {
    navView.getMapController().setCameraState(savedMapState);
  }

  @Override
  protected void onRouteReady(boolean force) {
    // Tracks the location once after the view toggle, then clears the flag so later route-ready
    // calls leave the camera where the user put it.
    if (restorePending) {
      navView.getMapController().trackLocation(navData);
      restorePending = false;
    }
  }

  @Override
  public void tearDownDisplay() {
    display.hideZoomControls();
    display.setRecenterButtonVisible(false);
  }

  @Override
  protected void updateLocationOverlay() {
    navView.toggleFollowMode();
    restorePending = true;
  }

}
