/*
 * Starts the map screen from a geo URI in a fresh process and checks that the map view's center
 * and zoom are the ones in that URI.
 */
package com.google.android.maps;

import static org.junit.Assert.assertEquals;

import app.map.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartIntentTest extends ServerTestBase {

  @Test
  public void coldGeoLinkLandsTheMapWhereItSays() throws Exception {
    MapsActivity activity =
        (MapsActivity) MapStart.start("geo:48.8584,2.2945?z=15").get();
    MapView map = activity.getState().getMapView();
    // Coordinates are held in millionths of a degree, so 48.8584 times 1,000,000 is 48858400.
    assertEquals(48858400, map.getCenter().getLatitude());
    assertEquals(2294500, map.getCenter().getLongitude());
    assertEquals(15, map.getZoom().getLevel());
  }
}
