package com.google.android.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import app.ui4.ComponentSpec;
import app.ui4.MapController;
import app.ui4.SettingsKeys;

import com.google.android.apps.maps.R;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.MapsServer;

@RunWith(RobolectricTestRunner.class)
public class ClearMapTest {

  private MapsServer server;

  @After
  public void stop() {
    server.stop();
  }

  @Test
  public void clearMapTurnsTheSatelliteViewOff() throws Exception {
    server = new MapsServer(0);
    System.setProperty("maps.server.url", server.getUrl());
    MapsActivity activity = Robolectric.buildActivity(MapsActivity.class).setup().get();
    for (int i = 0; i < 100 && activity.getMapView() == null; i++) {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
    }
    List commands = activity.getState().getLayerList();
    RoboMenu menu = new RoboMenu(activity);
    activity.onCreateOptionsMenu(menu);
    assertFalse(menu.findItem(commands.indexOf(SettingsKeys.setting38)).isEnabled());
    // Layers, then its satellite row.
    activity.onOptionsItemSelected(menu.findItem(commands.indexOf(SettingsKeys.setting29)));
    shadowOf(Looper.getMainLooper()).idle();
    ListView rows = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.ModalItemList);
    for (int i = 0; i < rows.getCount(); i++) {
      if (((ComponentSpec) rows.getAdapter().getItem(i)).getActionId() == 1012) {
        rows.performItemClick(rows.getChildAt(i), i, i);
      }
    }
    shadowOf(Looper.getMainLooper()).idle();
    MapController map = activity.getState().getMapController();
    assertEquals(1, map.getPosition());
    activity.onPrepareOptionsMenu(menu);
    assertTrue(menu.findItem(commands.indexOf(SettingsKeys.setting38)).isEnabled());
    activity.onOptionsItemSelected(menu.findItem(commands.indexOf(SettingsKeys.setting38)));
    assertEquals(0, map.getPosition());
  }
}
