package app.web;

/**
 * This state is used when the navigation UI is first requested. It waits
 * for the first location and then moves on to WaitForDirectionsState.
 */
public class WaitForLocationState extends NoOpNavState {

  public static final WaitForLocationState INSTANCE =
      new WaitForLocationState();

  private WaitForLocationState() {
    super();
  }

  /**
   * Left empty, so the map is not updated before the first location exists.
   */
  @Override
  protected void onRouteReady(boolean force) {
  }

  @Override
  protected void updateRouteStatusPlaceholder() {
    // Replaces itself once a location exists. onRouteResumed repeats the check for a location that
    // arrived before this state started.
    if (navData.getLastLocation() != null) {
      stateManager.transitionTo(WaitForDirectionsState.INSTANCE, true);
    }
  }

  @Override
  public String getStateName() {
    return "WAIT_FOR_LOCATION";
  }

  @Override
  public void setUpDisplay() {
    navView.setProgressMessage(2131296320);
  }

  @Override
  public void onRouteResumed() {
    if (navData.getLastLocation() != null) {
      stateManager.transitionTo(WaitForDirectionsState.INSTANCE, true);
    }
  }

}
