/*
 * Builds the options menu and checks that it holds one item per command of the activity's state,
 * including four given SettingsKeys. It then selects the layers command and follows the chooser's
 * bottom button to a second dialog. There, picking row 1 must put the public updates layer on top
 * of the map. Each click is followed by an idle of the main looper so that dialogs open and close
 * before they are read.
 */
package com.google.android.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import android.widget.ListView;

import app.browser2.LayerView;
import app.ui4.SettingsKeys;

import com.google.android.apps.maps.R;

import com.google.googlenav.ui.view.android.ChoiceDialog;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OptionsMenuTest extends ServerTestBase {

  @Test
  public void menuListsTheMapCommandsAndLayersOpensTheLayersPanel() throws Exception {
    MapsActivity activity = (MapsActivity) MapStart.start(null).get();
    RoboMenu menu = new RoboMenu(activity);
    activity.onCreateOptionsMenu(menu);
    List commands = activity.getState().getMenuItems();
    // A menu item is added for each command, so the sizes match.
    assertEquals(commands.size(), menu.size());
    assertTrue(commands.contains(SettingsKeys.setting29));
    assertTrue(commands.contains(SettingsKeys.setting30));
    assertTrue(commands.contains(SettingsKeys.setting37));
    assertTrue(commands.contains(SettingsKeys.setting45));
    // Item ids are the commands' indexes in getMenuItems, which is how findItem locates the layers
    // command.
    activity.onOptionsItemSelected(menu.findItem(commands.indexOf(SettingsKeys.setting29)));
    shadowOf(Looper.getMainLooper()).idle();
    Dialog layers = ShadowDialog.getLatestDialog();
    assertTrue(layers instanceof ChoiceDialog);
    assertTrue(layers.isShowing());
    // its more layers button opens the catalog's layers
    layers.findViewById(R.id.button_bottom).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(layers.isShowing());
    // The bottom button replaced the chooser with a new dialog instead of refilling it.
    assertNotSame(layers, ShadowDialog.getLatestDialog());
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    // its rows are the close-layers row and the catalog's layer; the picked layer shows on the map
    ListView rows = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.ModalItemList);
    assertEquals(2, rows.getCount());
    // Position 1 is the catalog's layer; position 0 would close layers. getChildAt(1) needs the
    // list to have laid out both rows.
    rows.performItemClick(rows.getChildAt(1), 1, 1);
    shadowOf(Looper.getMainLooper()).idle();
    Object top = activity.getState().getMapController().getMapDisplay().getTopLayer();
    assertEquals("Public updates", ((LayerView) top).getTitle());
  }
}
