/*
 * Checks that the map follows GPS fixes until it is dragged. Two fixes each recentre it, a drag
 * moves it away, and a later fix leaves it where it was dragged. The fix helper is also used by
 * MapLinkFollowTest.
 */
package com.google.android.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.geo.GeoPoint;
import app.map.MapView;
import app.settings.LocationManager2;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapFollowTest extends ServerTestBase {

  @Test
  public void fixesKeepTheMapOnTheLocationUntilTheUserDragsIt() throws Exception {
    MapsActivity activity = (MapsActivity) MapStart.start(null).get();
    MapView map = activity.getState().getMapView();
    LocationManager2 location = activity.getState().getMapController().getLocationSource();
    fix(activity, location, 47377900, 8540200);
    assertEquals(new GeoPoint(47377900, 8540200), map.getCenter());
    fix(activity, location, 48858400, 2294500);
    assertEquals(new GeoPoint(48858400, 2294500), map.getCenter());
    // dragged away, the map stays where the user left it at the next fix
    MapStart.touch(activity.getMapView(), 100, 100, 160, 150);
    GeoPoint dragged = map.getCenter();
    assertNotEquals(new GeoPoint(48858400, 2294500), dragged);
    fix(activity, location, 47377900, 8540200);
    assertEquals(dragged, map.getCenter());
  }

  /** A second after the last, a GPS fix at the point; waits until the map's providers have it. */
  static void fix(MapsActivity activity, LocationManager2 location, int lat, int lng)
      throws Exception {
    // Moving the clock a second gives each fix a later time than the one before.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    // Micro-degrees back to degrees: 47377900 / 1e6 is 47.3779.
    MapStart.fix(activity, lat / 1e6, lng / 1e6, 10);
    // Waits at most 30 idle steps, about three seconds, and returns without failing if the point
    // never arrives; the caller's asserts catch that.
    for (int i = 0; i < 30 && !new GeoPoint(lat, lng).equals(location.getBestLocation()); i++) {
      MapStart.idle(1);
    }
  }
}
