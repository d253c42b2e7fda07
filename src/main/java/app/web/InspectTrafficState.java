/*
 * Shows traffic over the active trip in display mode 4 and pops back to the previous state when
 * traffic is switched off. Each route-ready call frames the area from the last location to the
 * step returned for distance 50000.
 */
package app.web;

import navigation2.Trip;

/**
 * The state for traffic viewing mode.
 */
public class InspectTrafficState extends BaseNavState {

  public static final InspectTrafficState INSTANCE = new InspectTrafficState();

  private InspectTrafficState() {
    super();
  }

  @Override
  public String getStateName() {
    return "INSPECT_TRAFFIC";
  }

  @Override
  public void setUpDisplay() {
    display.setMode(4);
    display.highlightTrip(navData.getTrip());
    display.showZoomControls();
    if (navData.getCurrentStep() != null) {
      showStep(navData.getCurrentStep());
    }
    display.setAlternatesButtonVisible(true);
    if (navData.hasRoute()) {
      display.showRoutes(navData.getTrip(), new Trip[] { navData.getTrip() }, true);
    }
    display.showNavigationPanel();
  }

  @Override
  protected void onTrafficToggled(boolean on) {
    // Turning traffic on is ignored; only turning it off leaves.
    if (!on) {
      stateManager.popState();
    }
  }

  @Override
  protected void onRouteReady(boolean force) {
    navView.getMapController().showArea(navData.getLastLocation(), navData.getStepAtDistance(50000.0f));
  }

  @Override
  public void tearDownDisplay() {
    display.hideZoomControls();
    display.hideTrafficButton();
    // Hides the traffic layer that setUpDisplay turned on.
    display.setAlternatesButtonVisible(false);
    display.setRecenterButtonVisible(false);
  }

}
