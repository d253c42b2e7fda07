package app.web;

import com.google.android.maps.driveabout.app.NavigationView;

/**
 * This state waits until the display is a NavigationView and then
 * starts following the location.
 */
public class WaitForActivityState extends NoOpNavState {

  public static final WaitForActivityState INSTANCE =
    new WaitForActivityState();

  private WaitForActivityState() {
    super();
  }

  @Override
  public String getStateName() {
    return "WAIT_FOR_ACTIVITY_STATE";
  }

  @Override
  public void onStart() {
    // The view is activated once on start, while setUpDisplay resets views on every resume.
    navView.setActive(true);
    setUpDisplay();
  }

  @Override
  public void setUpDisplay() {
    navView.clearProgressMessage();
    display.setMapVisibility(0);
  }

  @Override
  public void onRouteResumed() {
    // Only a NavigationView display moves on. Any other display stays here until a later resume.
    if (display instanceof NavigationView) {
      stateManager.transitionTo(FollowLocationState.INSTANCE, true);
    }
  }

  @Override
  public void tearDownDisplay() {
    display.showRouteSummary(navData);
  }

}
