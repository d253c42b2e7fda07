package com.google.android.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.ui3.HelpPageController;
import app.ui3.WhatsNewScreen;
import app.ui4.SettingsKeys;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import stubs.server.MapsServer;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

  private MapsServer server;

  @After
  public void stop() {
    server.stop();
  }

  @Test
  public void helpOpensItsPageOverTheFirstRunScreen() throws Exception {
    server = new MapsServer(0);
    System.setProperty("maps.server.url", server.getUrl());
    MapsActivity activity = Robolectric.buildActivity(MapsActivity.class).setup().get();
    for (int i = 0; i < 100 && activity.getMapView() == null; i++) {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertTrue(activity.getState().getMapController().getActiveScreen() instanceof WhatsNewScreen);
    RoboMenu menu = new RoboMenu(activity);
    activity.onCreateOptionsMenu(menu);
    activity.onOptionsItemSelected(
        menu.findItem(activity.getState().getLayerList().indexOf(SettingsKeys.setting45)));
    Intent help = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, help.getAction());
    assertEquals(HelpPageController.getTopicUrl(), help.getDataString());
  }
}
