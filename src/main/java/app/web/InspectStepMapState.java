/*
 * Shows one route step on the map and lets the user step through it, offering the image button for
 * named steps. mapStepPending marks that the map has not yet focused the displayed step;
 * setUpDisplay, step advances and overlay toggles set it, and onRouteReady focuses and clears it.
 * Taps on a named step or arrival at a named last stop open InspectNavigationImageState with
 * updateDisplay(false), so it stays open as steps advance.
 */
package app.web;

import android.os.Bundle;

import app.geo.proj.Shape;
import app.geo.proj.Vector2;
import com.google.android.maps.driveabout.app.SearchActivity;
import navigation2.RouteStep;
import navigation2.Trip;

/**
 * NavState for when the user is looking at step detail on the map.
 */
public class InspectStepMapState extends RouteState {

  public static final InspectStepMapState INSTANCE = new InspectStepMapState();

  /**
   * When true, the map has not yet been told which step is displayed.
   */
  private boolean mapStepPending;

  private InspectStepMapState() {
    super();
  }

  private void showMapStep(RouteStep step, boolean pan) {
    showStep(step);
    updateButtons();
    navView.getMapController().focusStep(step, pan, false);
    if (step == null || step.getName() == null) {
      display.hideImageButton();
    } else {
      display.showImageButton();
    }
  }

  @Override
  protected void openSearch(Bundle arguments, Shape viewport) {
    SearchActivity.putViewport(arguments, navData, viewport);
  }

  @Override
  public String getStateName() {
    return "INSPECT_STEP_MAP";
  }

  @Override
  protected void onStepAdvanced(RouteStep previousStep, RouteStep newStep) {
    // Only follows the advance while the previous step was on screen; either way the map refocuses
    // on the next route-ready call.
    if (previousStep == navView.getDisplayedStep()) {
      showMapStep(newStep, true);
    }
    mapStepPending = true;
  }

  @Override
  protected void onStepNavigated(RouteStep step, boolean stepChanged) {
    showMapStep(step, !stepChanged);
  }

  @Override
  protected void onStopped() {
    Trip trip = navData.getTrip();
    if (trip != null) {
      RouteStep lastStep = trip.getStop(trip.getStopCount() - 1);
      if (lastStep == null || lastStep.getName() == null) {
        stateManager.transitionTo(FollowLocationState.INSTANCE, true);
      } else {
        InspectNavigationImageState.INSTANCE.updateDisplay(false);
        stateManager.transitionTo(InspectNavigationImageState.INSTANCE, false);
      }
    }
  }

  @Override
  protected void onInputEventHandler(Vector2 tap) {
    RouteStep step = navView.getDisplayedStep();
    if (step != null && step.getName() != null) {
      InspectNavigationImageState.INSTANCE.updateDisplay(false);
      stateManager.transitionTo(InspectNavigationImageState.INSTANCE, false);
    }
  }

  @Override
  public void setUpDisplay() {
    display.setMode(1);
    display.showZoomControls();
    display.showNavigationPanel();
    display.showOverviewButton();
    updateButtons();
    mapStepPending = true;
    if (navData.hasRoute()) {
      display.showRoutes(navData.getTrip(), new Trip[] { navData.getTrip() }, false);
    }
  }

  @Override
  protected void onRouteReady(boolean forced) {
    RouteStep step = navView.getDisplayedStep();
    // Focuses the displayed step at most once per pending flag, so later route-ready calls keep
    // the user's view.
    if (step != null && mapStepPending) {
      navView.getMapController().focusStep(step, true, false);
      mapStepPending = false;
    }
  }

  @Override
  protected void updateLocationOverlay() {
    super.updateLocationOverlay();
    mapStepPending = true;
  }

}
