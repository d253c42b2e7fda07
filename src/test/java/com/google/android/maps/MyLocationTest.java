package com.google.android.maps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.map.MapView;
import app.ui4.SettingsKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyLocationTest extends ServerTestBase {

  @Test
  public void myLocationCentresTheMapOnTheDevicesFix() throws Exception {
    MapsActivity activity = (MapsActivity) MapStart.start(null).get();
    MapStart.fix(activity, 51.5007, -0.1246, 10);
    shadowOf(Looper.getMainLooper()).idle();
    MapStart.pick(activity, SettingsKeys.setting37);
    MapView map = activity.getState().getTileCache();
    assertEquals(51500700, map.getCenter().getLatitude());
    assertEquals(-124600, map.getCenter().getLongitude());
  }
}
