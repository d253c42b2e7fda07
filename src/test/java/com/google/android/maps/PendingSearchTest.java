package com.google.android.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;

import app.browser2.QuizScreen;
import app.geo.GeoPoint;
import app.model.Route;
import app.model.RouteRequest2;
import app.net.BaseRequest;
import app.net.EventBus;
import app.net.RequestListener;
import app.ui4.MapController;

import java.util.Vector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.server.MapsServer;

@RunWith(RobolectricTestRunner.class)
public class PendingSearchTest {

  private MapsServer server;

  @After
  public void stop() {
    server.stop();
  }

  @Test
  public void searchWithoutAPlaceWaitsForTheFixAndShowsThePlacesAroundIt() throws Exception {
    server = new MapsServer(0);
    System.setProperty("maps.server.url", server.getUrl());
    ActivityController controller = Robolectric.buildActivity(MapsActivity.class).setup();
    MapsActivity activity = (MapsActivity) controller.get();
    for (int i = 0; i < 100 && activity.getMapView() == null; i++) {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
    }
    final Vector searches = new Vector();
    EventBus.getInstance().setRequestListener(new RequestListener() {
      public void onComplete(BaseRequest request) {
        if (request instanceof RouteRequest2) {
          searches.addElement(request);
        }
      }

      public void onError(int cause, boolean wasRepeated) {
      }
    });
    MapController map = activity.getState().getMapController();
    controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=cafe")));
    for (int i = 0; i < 10; i++) {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
    }
    // no place and no fix yet: the search waits
    assertTrue(map.getActionController().isWaiting());
    assertTrue(searches.isEmpty());
    Location fix = new Location(LocationManager.GPS_PROVIDER);
    fix.setLatitude(48.8584);
    fix.setLongitude(2.2945);
    fix.setAccuracy(20);
    fix.setTime(System.currentTimeMillis());
    shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
        .simulateLocation(fix);
    for (int i = 0; i < 100 && (searches.isEmpty() || map.isLoading()); i++) {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertEquals(1, searches.size());
    RouteRequest2 search = (RouteRequest2) searches.elementAt(0);
    assertEquals("cafe", search.getName());
    assertEquals(new GeoPoint(48858400, 2294500), search.getLocation().getCenter());
    RouteRequest2 shown = ((QuizScreen) map.getMapDisplay().getTopLayer()).getModel();
    assertEquals("Cafe du Marche", ((Route) shown.getItem(0)).getLabel());
  }
}
