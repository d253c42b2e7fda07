/*
 * Checks that a directions link asking to start from my location uses the device's fix. After a
 * fix at 48.8584, 2.2945, the link's route starts at that point in micro-degrees. Its second item
 * is the arrival step.
 */
package com.google.android.maps;

import static org.junit.Assert.assertEquals;

import app.geo.GeoPoint;
import app.model.RouteDirections;
import app.model.RouteItem;
import app.ui3.ScreenFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MyLocationLinkTest extends ServerTestBase {

  @Test
  public void myLocationLinkRoutesFromTheFix() throws Exception {
    ActivityController controller = MapStart.start(null);
    ScreenFactory screens = ((MapsActivity) controller.get()).getState().getMapController()
        .getNavigator().getControllers();
    MapStart.fix((MapsActivity) controller.get(), 48.8584, 2.2945, 10);
    // Ten idle steps, about a second, let the fix reach the app before the link needs it.
    MapStart.idle(10);
    MapStart.view(controller, "http://maps.google.com/maps?myl=saddr&daddr=louvre&dirflg=w");
    for (int i = 0; i < 100 && screens.getInfoPanel().getCurrentRoute() == null; i++) {
      MapStart.idle(1);
    }
    RouteDirections route = screens.getInfoPanel().getCurrentRoute();
    assertEquals(new GeoPoint(48858400, 2294500), route.getStartPoint());
    assertEquals("Arrive at Louvre Museum", ((RouteItem) route.getItem(1)).getLabel());
  }
}
