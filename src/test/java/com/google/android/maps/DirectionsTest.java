package com.google.android.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import app.ui3.ScreenFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.server.MapsServer;

@RunWith(RobolectricTestRunner.class)
public class DirectionsTest {

  private MapsServer server;

  @After
  public void stop() {
    server.stop();
  }

  @Test
  public void directionsLinkWithoutRouteReopensTheDirectionsForm() throws Exception {
    server = new MapsServer(0);
    System.setProperty("maps.server.url", server.getUrl());
    ActivityController controller = Robolectric.buildActivity(MapsActivity.class).setup();
    MapsActivity activity = (MapsActivity) controller.get();
    for (int i = 0; i < 100 && activity.getMapView() == null; i++) {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
    }
    controller.newIntent(new Intent(Intent.ACTION_VIEW,
        Uri.parse("http://maps.google.com/maps?saddr=Home&daddr=Work")));
    ScreenFactory screens = activity.getState().getMapController().getNavigator().getControllers();
    for (int i = 0; i < 100 && !screens.isTableActive(); i++) {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertTrue(screens.isTableActive());
    assertEquals("Home", screens.getTablePanel().getRequest().getHead().getQuery());
    assertEquals("Work", screens.getTablePanel().getRequest().getTail().getQuery());
  }
}
