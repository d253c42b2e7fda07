package com.google.android.maps;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.MapsServer;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {

  private MapsServer server;

  @After
  public void stop() {
    server.stop();
  }

  @Test
  public void launcherLoadsItsStringsAndShowsTheMap() throws Exception {
    server = new MapsServer(0);
    System.setProperty("maps.server.url", server.getUrl());
    MapsActivity activity = Robolectric.buildActivity(MapsActivity.class).setup().get();
    for (int i = 0; i < 100 && activity.getMapView() == null; i++) {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertFalse(activity.isFinishing());
    assertNotNull(activity.getMapView());
    assertSame(activity.getMapView(), activity.findViewById(activity.getMapView().getId()));
  }
}
