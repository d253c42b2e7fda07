package com.google.android.maps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import app.map.MapView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.MapsServer;

@RunWith(RobolectricTestRunner.class)
public class StartIntentTest {

  private MapsServer server;

  @After
  public void stop() {
    server.stop();
  }

  @Test
  public void coldGeoLinkLandsTheMapWhereItSays() throws Exception {
    server = new MapsServer(0);
    System.setProperty("maps.server.url", server.getUrl());
    Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:48.8584,2.2945?z=15"));
    MapsActivity activity = Robolectric.buildActivity(MapsActivity.class, view).setup().get();
    for (int i = 0; i < 100 && activity.getMapView() == null; i++) {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
    }
    MapView map = activity.getState().getTileCache();
    assertEquals(48858400, map.getCenter().getLatitude());
    assertEquals(2294500, map.getCenter().getLongitude());
    assertEquals(15, map.getZoom().getLevel());
  }
}
