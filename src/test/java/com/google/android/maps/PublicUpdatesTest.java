/*
 * Starts the map on a geo URI and picks the public updates row of the layers panel. It checks that
 * the panel closes and a PublicUpdatesLayer goes on top. The layer's '#' key must then list two
 * updates by their first lines, and the same layer must be the map's first search layer.
 */
package com.google.android.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import app.browser2.AbstractItemPanel;
import app.browser2.PublicUpdatesLayer;
import app.ui4.MapController;
import app.ui4.SettingsKeys;

import com.google.android.apps.maps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PublicUpdatesTest extends ServerTestBase {

  /**
   * Reads the first text line of the laid-out child at row; the child index matches the row only
   * while the list starts at its top.
   */
  private static String line(ListView list, int row) {
    return ((TextView) list.getChildAt(row).findViewById(R.id.list_line1)).getText().toString();
  }

  @Test
  public void publicUpdatesRowOpensThePublicUpdatesOfTheMap() throws Exception {
    MapsActivity activity =
        (MapsActivity) MapStart.start("geo:48.857,2.322?z=13").get();
    // Back is pressed once before the menu is used.
    MapStart.back();
    // Layers, then its public updates row.
    MapStart.pick(activity, SettingsKeys.setting29);
    MapStart.idle(5);
    Dialog panel = ShadowDialog.getLatestDialog();
    // Row 1011 of the modal list is the public updates entry; its click dismisses the panel.
    MapStart.row(R.id.ModalItemList, 1011, true);
    MapStart.idle(5);
    assertFalse(panel.isShowing());
    MapController map = activity.getState().getMapController();
    AbstractItemPanel layer = map.getMapDisplay().getTopLayer();
    assertTrue(layer instanceof PublicUpdatesLayer);
    // its own '#' key opens its list: the updates of the map's rectangle (82), newest first
    MapStart.key(activity.getMapView(), KeyEvent.KEYCODE_POUND, false);
    MapStart.waitFor(82);
    MapStart.idle(2);
    ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
    assertEquals(2, list.getCount());
    assertEquals("Long queue at the pyramid", line(list, 0));
    assertEquals("Sunset from the second floor", line(list, 1));
    // The layer also counts as the map's first search layer.
    assertEquals(layer, map.getMapDisplay().getFirstSearchLayer());
  }
}
