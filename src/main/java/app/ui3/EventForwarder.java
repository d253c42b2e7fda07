/*
 * Turns each route delivered to this RouteListener into a waypoint from its route step and adds it
 * to the LocationWizard.
 */
package app.ui3;

import app.model.Route;
import app.model.RouteListener;
import app.model.Waypoint;

final class EventForwarder implements RouteListener {
  final LocationWizard wizard;

  @Override
  public void onRoute(final Route route) {
    wizard.addWaypoint(
        Waypoint.ofRouteStep(route));
  }

  EventForwarder(final LocationWizard store) {
    wizard = store;
  }
}
