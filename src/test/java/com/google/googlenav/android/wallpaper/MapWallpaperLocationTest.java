package com.google.googlenav.android.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import app.map.MapView;

import com.google.android.maps.MapStart;
import com.google.android.maps.ServerTestBase;
import com.google.googlenav.android.AndroidGmmDelegate;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapWallpaperLocationTest extends ServerTestBase {

  @Test
  public void shownEngineCentresOnTheDevicesFix() throws Exception {
    MapWallpaperTest.shown();
    // the device gets a GPS fix after the engine's start-up redraws
    shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
    MapView map = AndroidGmmDelegate.getInstance().getState().getMapView();
    assertEquals(36149777, map.getCenter().getLatitude());
    // each redraw without a fix restarts the location providers, whose thread listens again in
    // real time; the device gives its fix to a listener
    LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.LOCATION_SERVICE);
    for (int i = 0; i < 30 && shadowOf(locations).getLocationUpdateListeners().isEmpty(); i++) {
      MapStart.idle(1);
    }
    MapStart.fix(RuntimeEnvironment.getApplication(), 47.3779, 8.5402, 10);
    // the listener takes the fix on the main looper
    for (int i = 0; i < 30 && map.getCenter().getLatitude() == 36149777; i++) {
      MapStart.idle(1);
    }
    assertEquals(47377900, map.getCenter().getLatitude());
    assertEquals(8540200, map.getCenter().getLongitude());
  }
}
