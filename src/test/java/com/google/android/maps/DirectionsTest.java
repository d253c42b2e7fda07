package com.google.android.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import app.geo.GeoPoint;
import app.model.RouteDirections;
import app.model.RouteItem;
import app.ui3.ScreenFactory;
import app.ui4.MapController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.server.MapsServer;

@RunWith(RobolectricTestRunner.class)
public class DirectionsTest {

  private MapsServer server;
  private ActivityController controller;
  private MapController map;

  @Before
  public void start() throws Exception {
    server = new MapsServer(0);
    System.setProperty("maps.server.url", server.getUrl());
    controller = Robolectric.buildActivity(MapsActivity.class).setup();
    MapsActivity activity = (MapsActivity) controller.get();
    for (int i = 0; i < 100 && activity.getMapView() == null; i++) {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
    }
    map = activity.getState().getMapController();
  }

  @After
  public void stop() {
    server.stop();
  }

  @Test
  public void directionsLinkShowsTheRouteWithItsStepsOrReopensTheFormForAnUnknownPlace()
      throws Exception {
    controller.newIntent(new Intent(Intent.ACTION_VIEW,
        Uri.parse("http://maps.google.com/maps?saddr=Eiffel+Tower&daddr=louvre")));
    ScreenFactory screens = map.getNavigator().getControllers();
    for (int i = 0; i < 100 && screens.getInfoPanel().getCurrentRoute() == null; i++) {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
    }
    RouteDirections route = screens.getInfoPanel().getCurrentRoute();
    assertEquals(0, route.getStage());
    assertEquals("Louvre Museum", route.getTail().getQuery());
    assertEquals(new GeoPoint(48858370, 2294481), route.getStartPoint());
    assertEquals(new GeoPoint(48860611, 2337644), route.getEndPoint());
    assertEquals(2, route.getCount());
    assertEquals("Head toward Louvre Museum", ((RouteItem) route.getItem(0)).getLabel());
    assertEquals("Arrive at Louvre Museum", ((RouteItem) route.getItem(1)).getLabel());
    assertEquals(new GeoPoint(48858370, 2294481), map.getMapView().getCenter());

    controller.newIntent(new Intent(Intent.ACTION_VIEW,
        Uri.parse("http://maps.google.com/maps?saddr=Eiffel+Tower&daddr=Work")));
    for (int i = 0; i < 100 && !screens.isTableActive(); i++) {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertTrue(screens.isTableActive());
    RouteDirections request = screens.getTablePanel().getRequest();
    assertEquals("Eiffel Tower", request.getHead().getQuery());
    assertEquals("Work", request.getTail().getQuery());
    assertEquals("Louvre Museum", screens.getInfoPanel().getCurrentRoute().getTail().getQuery());
  }
}
