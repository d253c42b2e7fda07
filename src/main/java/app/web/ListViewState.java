/*
 * Shows the route as a list, hiding the map panel and overview button, and keeps the list's trip
 * and highlighted step in sync with new routes and step advances. Back to location returns to
 * FollowLocationState, and the title is cleared while the trip summary shows as the route message.
 */
package app.web;

import com.google.android.maps.driveabout.app.MenuHelper;
import navigation2.RouteStep;
import navigation2.Trip;

/**
 * State for the list view of the route.
 */
public class ListViewState extends BaseNavState {

  public static final ListViewState INSTANCE = new ListViewState();

  private ListViewState() { }

  @Override
  protected void goBackToLocation() {
    stateManager.transitionTo(FollowLocationState.INSTANCE, true);
  }

  @Override
  protected void updateRouteMessage() {
    display.showTripSummary(navData);
  }

  @Override
  protected void updateStatusSubtitle() {
    display.setTitle((CharSequence) null);
  }

  @Override
  public String getStateName() {
    return "LIST_VIEW";
  }

  @Override
  protected void showRoute(Trip trip, Trip[] alternates) {
    super.showRoute(trip, alternates);
    display.setListTrip(navData.getTrip());
    // A new route clears the highlighted step until the next advance sets one.
    display.clearListStep();
  }

  @Override
  protected void addMenuItems(MenuHelper menu) {
    super.addMenuItems(menu);
    menu.hideItem(2131558713);
  }

  @Override
  protected void onStepAdvanced(RouteStep previousStep, RouteStep newStep) {
    display.setListStep(newStep);
  }

  @Override
  public void setUpDisplay() {
    display.hideOverviewButton();
    display.hideNavigationPanel();
    display.setListTrip(navData.getTrip());
    // Highlights the current step or, with none, clears the highlight before switching the mode.
    if (navData.getCurrentStep() != null) {
      display.setListStep(navData.getCurrentStep());
    } else {
      display.clearListStep();
    }
    display.setMode(2);
  }

  @Override
  protected void onRouteReady(boolean force) {
  }

}
