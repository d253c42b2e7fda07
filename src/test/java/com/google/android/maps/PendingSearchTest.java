/*
 * Sends a geo:0,0 search before the device has a fix and checks that the search waits with no
 * request answered. Once a fix arrives, exactly one search is made around it, and its results
 * become the map's top layer.
 */
package com.google.android.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.browser2.QuizScreen;
import app.geo.GeoPoint;
import app.model.Route;
import app.model.RouteListRequest;
import app.ui4.MapController;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PendingSearchTest extends ServerTestBase {

  @Test
  public void searchWithoutAPlaceWaitsForTheFixAndShowsThePlacesAroundIt() throws Exception {
    ActivityController controller = MapStart.start(null);
    MapsActivity activity = (MapsActivity) controller.get();
    MapController map = activity.getState().getMapController();
    MapStart.view(controller, "geo:0,0?q=cafe");
    MapStart.idle(10);
    // no place and no fix yet: the search waits
    assertTrue(map.getActionController().isWaiting());
    assertTrue(MapStart.answered(RouteListRequest.class).isEmpty());
    // The search is held until this point, so no RouteListRequest was answered before it.
    MapStart.fix(activity, 48.8584, 2.2945, 20);
    Vector searches = MapStart.searched(map, 0);
    assertEquals(1, searches.size());
    RouteListRequest search = (RouteListRequest) searches.elementAt(0);
    assertEquals("cafe", search.getName());
    // GeoPoint takes microdegrees: 48.8584 times 1e6 gives 48858400, and 2.2945 gives 2294500, the
    // fix given above.
    assertEquals(new GeoPoint(48858400, 2294500), search.getLocation().getCenter());
    RouteListRequest shown = ((QuizScreen) map.getMapDisplay().getTopLayer()).getModel();
    assertEquals("Cafe du Marche", ((Route) shown.getItem(0)).getLabel());
  }
}
