/*
 * Checks that the clear-map command turns satellite view off. Menu item ids are positions in the
 * state's command list, so items are looked up with indexOf on that list.
 */
package com.google.android.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.ui4.MapController;
import app.ui4.SettingsKeys;

import com.google.android.apps.maps.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class ClearMapTest extends ServerTestBase {

  @Test
  public void clearMapTurnsTheSatelliteViewOff() throws Exception {
    MapsActivity activity = (MapsActivity) MapStart.start(null).get();
    List commands = activity.getState().getMenuItems();
    RoboMenu menu = new RoboMenu(activity);
    activity.onCreateOptionsMenu(menu);
    // Before any layer is switched on, the setting38 command is present but disabled.
    assertFalse(menu.findItem(commands.indexOf(SettingsKeys.setting38)).isEnabled());
    // Layers, then its satellite row.
    activity.onOptionsItemSelected(menu.findItem(commands.indexOf(SettingsKeys.setting29)));
    // Lets the main looper run the posted work that opens the layers list before a row is picked.
    shadowOf(Looper.getMainLooper()).idle();
    // Picks row 1012 in the modal list, which switches the map to type 1.
    MapStart.row(R.id.ModalItemList, 1012, true);
    shadowOf(Looper.getMainLooper()).idle();
    MapController map = activity.getState().getMapController();
    assertEquals(1, map.getMapType());
    // The menu has to be prepared again for setting38 to reflect the new map type.
    activity.onPrepareOptionsMenu(menu);
    assertTrue(menu.findItem(commands.indexOf(SettingsKeys.setting38)).isEnabled());
    activity.onOptionsItemSelected(menu.findItem(commands.indexOf(SettingsKeys.setting38)));
    assertEquals(0, map.getMapType());
  }
}
