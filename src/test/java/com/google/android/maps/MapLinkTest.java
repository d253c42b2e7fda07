/*
 * Opens two map links on a started map. The first asks for satellite view with traffic. Drawing
 * the map leads to an answered request of message type 68, tiles of type 3, and a ready centre
 * tile. The second is a search near a place, checked through the answered RouteListRequest of
 * message type 46.
 */
package com.google.android.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import app.geo.GeoPoint;
import app.map.MapView;
import app.model.RouteListRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MapLinkTest extends ServerTestBase {

  @Test
  public void linksShowSatelliteAndTrafficAndSearchNearAPlace() throws Exception {
    ActivityController controller = MapStart.start(null);
    MapsActivity activity = (MapsActivity) controller.get();
    MapStart.view(controller, "http://maps.google.com/maps?ll=40.7,-74.0&z=12&t=k&layer=t");
    // the drawn map asks for the tiles of its type and for the traffic over them
    View view = activity.getMapView();
    view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(),
        Bitmap.Config.ARGB_8888)));
    assertNotNull(MapStart.waitFor(68));
    MapView map = activity.getState().getMapView();
    assertEquals(3, map.getTileArray()[0].getType());
    for (int i = 0; i < 100 && !map.isTileReady(map.getCenter(), false); i++) {
      MapStart.idle(1);
    }
    assertTrue(map.isTileReady(map.getCenter(), false));

    MapStart.view(controller,
        "http://maps.google.com/maps?q=pizza&near=Boston&sll=42.36,-71.06&sspn=0.1,0.1");
    RouteListRequest search = (RouteListRequest) MapStart.waitFor(46);
    assertEquals("pizza near Boston", search.getName());
    // The link's sll 42.36,-71.06 in micro-degrees.
    assertEquals(new GeoPoint(42360000, -71060000), search.getLocation().getCenter());
    // The link's sspn of 0.1 degrees is 100000 in micro-degrees.
    assertEquals(100000, search.getOriginX());
  }
}
