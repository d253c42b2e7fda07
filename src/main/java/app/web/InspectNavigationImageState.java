/*
 * Shows the image of one route step, focusing the map on it and offering a details button when the
 * step has an instruction. FollowLocationState calls updateDisplay(true) before switching here, so
 * the next step advance pops back; browsing steps or InspectStepMapState's updateDisplay(false)
 * keeps the user here, following advances only while the previous step was on screen.
 */
package app.web;

import com.google.android.maps.driveabout.app.DebugLog;
import navigation2.RouteStep;
import navigation2.Trip;

/**
 * NavState for when the user is looking at the image of a step.
 */
public class InspectNavigationImageState extends RouteState {

  public static final InspectNavigationImageState INSTANCE =
      new InspectNavigationImageState();

  /**
   * When true, advancing to another step returns to the previous state.
   */
  private boolean imageVisible;

  private InspectNavigationImageState() {
    super();
    imageVisible = false;
  }

  private void updateImageControls(RouteStep step) {
    // After arrival a missing step falls back to the trip's last stop.
    if (step == null && navData.isArrived()) {
      Trip trip = navData.getTrip();
      if (trip != null) {
        step = trip.getStop(trip.getStopCount() - 1);
      }
    }
    if (step == null || step.getInstruction() == null) {
      display.hideDetailsButton();
    } else {
      display.showDetailsButton();
    }
  }

  private void showImageStep(RouteStep step, boolean pan) {
    showStep(step);
    updateButtons();
    navView.getMapController().focusStep(step, pan, true);
    updateImageControls(step);
  }

  @Override
  public String getStateName() {
    return "INSPECT_NAVIGATION_IMAGE";
  }

  @Override
  protected void handlePan(float deltaX, float deltaY) {
  }

  @Override
  protected void onStepNavigated(RouteStep step, boolean stepChanged) {
    navView.getDisplayedStep();
    // Passes pan as the inverse of stepChanged, and clears imageVisible so later advances no
    // longer pop this state.
    showImageStep(step, !stepChanged);
    display.setImageStep(step);
    imageVisible = false;
  }

  @Override
  protected void onStepAdvanced(RouteStep previousStep, RouteStep newStep) {
    if (imageVisible) {
      stateManager.popState();
    } else {
      if (previousStep == navView.getDisplayedStep()) {
        showImageStep(newStep, true);
        display.setImageStep(newStep);
      }
    }
  }

  @Override
  public void setUpDisplay() {
    display.setMode(5);
    display.showZoomControls();
    display.showNavigationPanel();
    display.hideImageButton();
    RouteStep step = navView.getDisplayedStep();
    if (step != null) {
      display.setImageStep(step);
      // Logs whether the step is of type 16.
      DebugLog.log("w", step.getType() == 16);
    } else if (navData.isArrived() && navData.getTrip() != null) {
      Trip trip = navData.getTrip();
      RouteStep lastStep = trip.getStop(trip.getStopCount() - 1);
      display.setImageStep(lastStep);
      DebugLog.log("w", lastStep.getType() == 16);
    }
    // Passes the displayed step, which may be null; updateImageControls then uses the last stop
    // after arrival.
    updateImageControls(step);
  }

  @Override
  protected void onRouteReady(boolean forced) {
    RouteStep step = navView.getDisplayedStep();
    if (step != null) {
      // Refocuses with pan on every route-ready call.
      navView.getMapController().focusStep(step, true, true);
    }
  }

  public void updateDisplay(boolean v) {
    imageVisible = v;
  }

  @Override
  public void tearDownDisplay() {
    super.tearDownDisplay();
    display.hideDetailsButton();
    display.setImageStep((RouteStep) null);
  }

}
