/*
 * Checks that a geo link opened while the map follows the location stops the following. The next
 * fix updates the location source, but the map stays at the link's point, 47.3700, 8.5390.
 */
package com.google.android.maps;

import static org.junit.Assert.assertEquals;

import app.geo.GeoPoint;
import app.map.MapView;
import app.settings.LocationManager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MapLinkFollowTest extends ServerTestBase {

  @Test
  public void aLinkOnAMapThatFollowsTheLocationKeepsItsPlaceAtLaterFixes() throws Exception {
    ActivityController controller = MapStart.start(null);
    MapsActivity activity = (MapsActivity) controller.get();
    MapView map = activity.getState().getMapView();
    LocationManager2 location = activity.getState().getMapController().getLocationSource();
    MapFollowTest.fix(activity, location, 47377900, 8540200);
    assertEquals(new GeoPoint(47377900, 8540200), map.getCenter());
    MapStart.view(controller, "geo:47.3700,8.5390?z=15");
    assertEquals(new GeoPoint(47370000, 8539000), map.getCenter());
    // This fix is 100 micro-degrees from the first on each axis, so the best location changes
    // while the centre must not.
    MapFollowTest.fix(activity, location, 47378000, 8540300);
    assertEquals(new GeoPoint(47378000, 8540300), location.getBestLocation());
    assertEquals(new GeoPoint(47370000, 8539000), map.getCenter());
  }
}
