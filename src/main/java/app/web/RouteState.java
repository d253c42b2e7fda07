package app.web;

import navigation2.RouteStep;
import navigation2.Trip;

/**
 * Base state for inspecting single steps of the route.
 */
public abstract class RouteState extends BaseNavState {

  /** The step shown when this state was last saved. */
  private RouteStep currentStep;

  /** The trip shown when this state was last saved. */
  private Trip currentRoute;

  /**
   * True if the trip or step could not be restored, so the next resume
   * returns to FollowLocationState.
   */
  private boolean routeChanged;

  @Override
  protected int getHeadingMode() {
    // Every step inspection state uses heading mode 1.
    return 1;
  }

  @Override
  protected void updateRouteMessage() {
    RouteStep step = navView.getDisplayedStep();
    if (step == null) {
      display.showFlag("", false);
    } else {
      display.showStepInfo(navData, step, false, true);
    }
  }

  @Override
  protected void showRoute(Trip trip, Trip[] alternates) {
    super.showRoute(trip, alternates);
    // Any route that is not a subway trip ends step inspection and replaces this state with
    // following.
    if (!trip.isSubway()) {
      stateManager.transitionTo(FollowLocationState.INSTANCE, true);
    }
  }

  @Override
  public void onRouteResumed() {
    // Leaves when there is no trip or restoreState could not restore the step. The flag is cleared
    // first so the exit happens only once.
    if (navData.getTrip() == null || routeChanged) {
      routeChanged = false;
      stateManager.transitionTo(FollowLocationState.INSTANCE, true);
    }
  }

  @Override
  public void saveState() {
    // Saved when another state is pushed on top. restoreState restores it when that state is
    // popped.
    currentStep = navView.getDisplayedStep();
    currentRoute = navData.getTrip();
  }

  @Override
  public void restoreState() {
    // Identity check: the step is restored only if the very same Trip object is still current.
    if (currentRoute == navData.getTrip() && currentStep != null) {
      onStepNavigated(currentStep, false);
    } else {
      routeChanged = true;
    }
  }

  @Override
  public void tearDownDisplay() {
    display.hideZoomControls();
    display.hideOverviewButton();
    display.hideImageButton();
    display.setRecenterButtonVisible(false);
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

}
