package com.google.android.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import app.browser2.LayerManager;
import app.locationhistory.AbstractLocationSetting;
import app.ui4.ComponentSpec;
import app.ui4.SettingsKeys;

import com.google.android.apps.maps.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.MapsServer;

@RunWith(RobolectricTestRunner.class)
public class FriendsRowTest {

  private MapsServer server;

  @After
  public void stop() {
    server.stop();
  }

  private static void idle(int times) throws Exception {
    for (int i = 0; i < times; i++) {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  /** Opens Layers and returns its friends row, picked when pick is set. */
  private static ComponentSpec friendsRow(MapsActivity activity, boolean pick) throws Exception {
    RoboMenu menu = new RoboMenu(activity);
    activity.onCreateOptionsMenu(menu);
    activity.onOptionsItemSelected(menu.findItem(
        activity.getState().getLayerList().indexOf(SettingsKeys.setting29)));
    idle(2);
    ListView rows = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.ModalItemList);
    for (int i = 0; i < rows.getCount(); i++) {
      ComponentSpec row = (ComponentSpec) rows.getAdapter().getItem(i);
      if (row.getActionId() == 1009) {
        if (pick) {
          rows.performItemClick(rows.getChildAt(i), i, i);
        }
        return row;
      }
    }
    return null;
  }

  @Test
  public void friendsRowShowsAndHidesTheFriendsAndReflectsThem() throws Exception {
    server = new MapsServer(0);
    MapsActivity activity = (MapsActivity) FriendsStart.signedIn(server).get();
    AbstractLocationSetting.writeFlag(true, "TERMS_ACCEPTED_SETTING");
    LayerManager layers = activity.getState().getMapController().getMapDisplay();
    assertFalse(friendsRow(activity, true).hasRightEdge());
    for (int i = 0; i < 50 && layers.getFirstTransitLayer() == null; i++) {
      idle(1);
    }
    assertEquals(layers.getFirstTransitLayer(), layers.getTopLayer());
    assertEquals(4, layers.getFirstTransitLayer().getModel().getCount());
    // shown now: the row is checked, and picking it again hides the friends
    assertTrue(friendsRow(activity, true).hasRightEdge());
    idle(2);
    assertNull(layers.getFirstTransitLayer());
    assertFalse(friendsRow(activity, false).hasRightEdge());
  }
}
