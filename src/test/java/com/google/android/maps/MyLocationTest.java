package com.google.android.maps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import app.map.MapView;
import app.ui4.SettingsKeys;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import stubs.server.MapsServer;

@RunWith(RobolectricTestRunner.class)
public class MyLocationTest {

  private MapsServer server;

  @After
  public void stop() {
    server.stop();
  }

  @Test
  public void myLocationCentresTheMapOnTheDevicesFix() throws Exception {
    server = new MapsServer(0);
    System.setProperty("maps.server.url", server.getUrl());
    MapsActivity activity = Robolectric.buildActivity(MapsActivity.class).setup().get();
    for (int i = 0; i < 100 && activity.getMapView() == null; i++) {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
    }
    Location fix = new Location(LocationManager.GPS_PROVIDER);
    fix.setLatitude(51.5007);
    fix.setLongitude(-0.1246);
    fix.setAccuracy(10);
    fix.setTime(System.currentTimeMillis());
    shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
        .simulateLocation(fix);
    shadowOf(Looper.getMainLooper()).idle();
    RoboMenu menu = new RoboMenu(activity);
    activity.onCreateOptionsMenu(menu);
    activity.onOptionsItemSelected(
        menu.findItem(activity.getState().getLayerList().indexOf(SettingsKeys.setting37)));
    MapView map = activity.getState().getTileCache();
    assertEquals(51500700, map.getCenter().getLatitude());
    assertEquals(-124600, map.getCenter().getLongitude());
  }
}
