package com.google.android.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import app.browser2.AbstractItemPanel;
import app.model.Route;
import app.ui4.MapController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.server.MapsServer;

@RunWith(RobolectricTestRunner.class)
public class LayerItemTest {

  private MapsServer server;

  @After
  public void stop() {
    server.stop();
  }

  @Test
  public void layerItemLinkOpensTheFeatureWithItsDetails() throws Exception {
    server = new MapsServer(0);
    System.setProperty("maps.server.url", server.getUrl());
    ActivityController controller = Robolectric.buildActivity(MapsActivity.class).setup();
    MapsActivity activity = (MapsActivity) controller.get();
    for (int i = 0; i < 100 && activity.getMapView() == null; i++) {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
    }
    // as navigation sends it for a marker of a layer: layer, feature, point, title
    controller.newIntent(new Intent(Intent.ACTION_VIEW,
        Uri.parse("google.layeritemdetails:paris,101,48.85837,2.294481,Eiffel%20Tower")));
    MapController map = activity.getState().getMapController();
    AbstractItemPanel layer = map.getMapDisplay().getTopLayer();
    for (int i = 0; i < 100 && ((Route) layer.getCurrentItem()).isCollapsed(); i++) {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
      layer = map.getMapDisplay().getTopLayer();
    }
    Route place = (Route) layer.getCurrentItem();
    assertFalse(place.isCollapsed());
    assertEquals("Eiffel Tower", place.getLabel());
    assertEquals("5 Avenue Anatole France, 75007 Paris", place.getLabels());
    assertEquals("+33 1 00 00 01 01", place.getRouteId());
    assertEquals(48858370, map.getMapView().getCenter().getLatitude());
  }
}
