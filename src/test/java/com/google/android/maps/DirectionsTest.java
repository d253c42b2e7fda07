/*
 * Checks directions links. A link with two known places shows the route with its steps and centres
 * the map on the start. A link whose destination the server doesn't know reopens the form with the
 * typed ends and leaves the earlier route in place.
 */
package com.google.android.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.geo.GeoPoint;
import app.model.RouteDirections;
import app.model.RouteItem;
import app.ui3.ScreenFactory;
import app.ui4.MapController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DirectionsTest extends ServerTestBase {

  private ActivityController controller;
  private MapController map;

  @Before
  public void start() throws Exception {
    // Each test starts the map activity and keeps its map controller for the link checks.
    controller = MapStart.start(null);
    map = ((MapsActivity) controller.get()).getState().getMapController();
  }

  @Test
  public void directionsLinkShowsTheRouteWithItsStepsOrReopensTheFormForAnUnknownPlace()
      throws Exception {
    MapStart.view(controller, "http://maps.google.com/maps?saddr=Eiffel+Tower&daddr=louvre");
    ScreenFactory screens = map.getNavigator().getControllers();
    // The route arrives asynchronously, so the looper is run up to 100 times until the info panel
    // holds it.
    for (int i = 0; i < 100 && screens.getInfoPanel().getCurrentRoute() == null; i++) {
      MapStart.idle(1);
    }
    RouteDirections route = screens.getInfoPanel().getCurrentRoute();
    assertEquals(0, route.getStage());
    // The server resolves the typed "louvre" to the full place name.
    assertEquals("Louvre Museum", route.getTail().getQuery());
    assertEquals(new GeoPoint(48858370, 2294481), route.getStartPoint());
    assertEquals(new GeoPoint(48860611, 2337644), route.getEndPoint());
    assertEquals(2, route.getCount());
    assertEquals("Head toward Louvre Museum", ((RouteItem) route.getItem(0)).getLabel());
    assertEquals("Arrive at Louvre Museum", ((RouteItem) route.getItem(1)).getLabel());
    // The map is centred on the route's start point.
    assertEquals(new GeoPoint(48858370, 2294481), map.getMapView().getCenter());

    MapStart.view(controller, "http://maps.google.com/maps?saddr=Eiffel+Tower&daddr=Work");
    // "Work" can't be resolved, so the test waits for the form table instead of a route.
    for (int i = 0; i < 100 && !screens.isTableActive(); i++) {
      MapStart.idle(1);
    }
    assertTrue(screens.isTableActive());
    RouteDirections request = screens.getTablePanel().getRequest();
    assertEquals("Eiffel Tower", request.getHead().getQuery());
    assertEquals("Work", request.getTail().getQuery());
    // The route shown before is kept while the form reopens.
    assertEquals("Louvre Museum", screens.getInfoPanel().getCurrentRoute().getTail().getQuery());
  }
}
