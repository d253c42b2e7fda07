package com.google.android.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import app.geo.GeoPoint;
import app.map.MapView;
import app.model.RouteRequest2;
import app.net.BaseRequest;
import app.net.EventBus;
import app.net.RequestListener;

import java.util.Vector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.server.MapsServer;

@RunWith(RobolectricTestRunner.class)
public class MapLinkTest {

  private MapsServer server;
  private final Vector requests = new Vector();

  @After
  public void stop() {
    server.stop();
  }

  /** The first answered request of the message type, waiting for it a while. */
  private BaseRequest answered(int type) throws Exception {
    for (int i = 0; i < 100; i++) {
      for (int j = 0; j < requests.size(); j++) {
        if (((BaseRequest) requests.elementAt(j)).getMessageType() == type) {
          return (BaseRequest) requests.elementAt(j);
        }
      }
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
    }
    return null;
  }

  @Test
  public void linksShowSatelliteAndTrafficAndSearchNearAPlace() throws Exception {
    server = new MapsServer(0);
    System.setProperty("maps.server.url", server.getUrl());
    ActivityController controller = Robolectric.buildActivity(MapsActivity.class).setup();
    MapsActivity activity = (MapsActivity) controller.get();
    for (int i = 0; i < 100 && activity.getMapView() == null; i++) {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
    }
    EventBus.getInstance().setRequestListener(new RequestListener() {
      public void onComplete(BaseRequest request) {
        requests.addElement(request);
      }

      public void onError(int cause, boolean wasRepeated) {
      }
    });
    controller.newIntent(new Intent(Intent.ACTION_VIEW,
        Uri.parse("http://maps.google.com/maps?ll=40.7,-74.0&z=12&t=k&layer=t")));
    // the drawn map asks for the tiles of its type and for the traffic over them
    View view = activity.getMapView();
    view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(),
        Bitmap.Config.ARGB_8888)));
    assertNotNull(answered(68));
    MapView map = activity.getState().getTileCache();
    assertEquals(3, map.getTileArray()[0].getType());
    for (int i = 0; i < 100 && !map.isTileReady(map.getCenter(), false); i++) {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertTrue(map.isTileReady(map.getCenter(), false));

    controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(
        "http://maps.google.com/maps?q=pizza&near=Boston&sll=42.36,-71.06&sspn=0.1,0.1")));
    RouteRequest2 search = (RouteRequest2) answered(46);
    assertEquals("pizza near Boston", search.getName());
    assertEquals(new GeoPoint(42360000, -71060000), search.getLocation().getCenter());
    assertEquals(100000, search.getOriginX());
  }
}
