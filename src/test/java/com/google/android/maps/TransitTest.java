/*
 * Drives the map screen with a transit directions link, then checks the dialog that lists the
 * route's legs and the steps of a leg picked from that list. The screen starts with no URI and the
 * link is viewed afterwards through MapStart. The test then polls the info panel until it holds a
 * route, and only after that reads the latest dialog.
 */
package com.google.android.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import app.model.RouteDirections;
import app.model.RouteItem;
import app.ui3.ScreenFactory;
import app.ui4.MapController;

import com.google.android.apps.maps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TransitTest extends ServerTestBase {

  @Test
  public void transitLinkListsItsLegsBetweenTheLinksEndsAndAPickedLegHasItsSteps()
      throws Exception {
    ActivityController controller = MapStart.start(null);
    MapController map = ((MapsActivity) controller.get()).getState().getMapController();
    MapStart.view(controller,
        "http://maps.google.com/maps?saddr=Eiffel+Tower&daddr=louvre&dirflg=r");
    ScreenFactory screens = map.getNavigator().getControllers();
    // Calls MapStart.idle(1) up to 100 times and stops as soon as the info panel has a route; the
    // idle after the loop gives the dialog time to show.
    for (int i = 0; i < 100 && screens.getInfoPanel().getCurrentRoute() == null; i++) {
      MapStart.idle(1);
    }
    MapStart.idle(5);
    View legs = ShadowDialog.getLatestDialog().getWindow().getDecorView();
    assertTrue(MapStart.shows(legs, "Eiffel Tower"));
    assertTrue(MapStart.shows(legs, "Louvre Museum"));

    MapStart.row(R.id.listview, 217, true);
    MapStart.idle(5);
    RouteDirections route = screens.getInfoPanel().getCurrentRoute();
    assertEquals(2, route.getCount());
    assertEquals("Arrive at Louvre Museum", ((RouteItem) route.getItem(1)).getLabel());
  }
}
