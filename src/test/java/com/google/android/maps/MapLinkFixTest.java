/*
 * Checks that after a start from a geo link, the first GPS fix updates the location source but
 * does not move the map off the link's point.
 */
package com.google.android.maps;

import static org.junit.Assert.assertEquals;

import app.geo.GeoPoint;
import app.settings.LocationManager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapLinkFixTest extends ServerTestBase {

  @Test
  public void theFirstFixLeavesTheMapAtTheLinksPlace() throws Exception {
    MapsActivity activity = (MapsActivity) MapStart.start("geo:48.8584,2.2945?z=15").get();
    LocationManager2 location = activity.getState().getMapController().getLocationSource();
    MapStart.fix(activity, 47.3779, 8.5402, 10);
    // Allows up to 30 idle steps for the fix to reach the source; the assert below fails if it
    // never did.
    for (int i = 0; i < 30 && !new GeoPoint(47377900, 8540200).equals(location.getBestLocation());
        i++) {
      MapStart.idle(1);
    }
    assertEquals(new GeoPoint(47377900, 8540200), location.getBestLocation());
    assertEquals(new GeoPoint(48858400, 2294500), activity.getState().getMapView().getCenter());
  }
}
