/*
 * Checks how my-location picks its zoom from the fix's accuracy. With a 10 m fix it goes to level
 * 15. With a 3000 m fix it steps out to the first level whose scale for 3000 fits in half the
 * view's shorter side, while the next closer level's does not.
 */
package com.google.android.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import app.geo.ZoomLevel;
import app.map.MapView;
import app.settings.LocationManager2;
import app.ui4.SettingsKeys;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapFixZoomTest extends ServerTestBase {

  @Test
  public void myLocationZoomsSoThatTheFixCircleFitsHalfTheMap() throws Exception {
    MapsActivity activity = (MapsActivity) MapStart.start(null).get();
    MapView map = activity.getState().getMapView();
    LocationManager2 location = activity.getState().getMapController().getLocationSource();
    MapStart.fix(activity, 45.7578, 4.8320, 10);
    shadowOf(Looper.getMainLooper()).idle();
    MapStart.pick(activity, SettingsKeys.setting37);
    assertEquals(15, map.getZoom().getLevel());
    // a fix of 3 km a minute later: the first level out from 15 whose circle fits half the map
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
    MapStart.fix(activity, 45.7578, 4.8320, 3000);
    for (int i = 0; i < 30 && location.getBestCost() != 3000; i++) {
      MapStart.idle(1);
    }
    MapStart.pick(activity, SettingsKeys.setting37);
    View view = activity.getMapView();
    // Half the shorter side: for a 480 by 800 view this is 240 pixels.
    int half = Math.min(view.getWidth(), view.getHeight()) / 2;
    int level = map.getZoom().getLevel();
    assertTrue(level < 15 && map.getZoomScale(3000) <= half);
    assertTrue(ZoomLevel.of(level + 1).scaleFor(3000) > half);
  }
}
