/*
 * Checks that the Layers menu's friends row switches the friends layer and shows its state, for a
 * signed-in user who has joined the friends. Picking the row puts the friends layer on top with
 * four entries and marks the row. Picking it again removes the layer and clears the mark.
 * friendsRow picks the menu item before every row lookup, because row reads whichever dialog is
 * latest.
 */
package com.google.android.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.browser2.LayerManager;
import app.ui4.ComponentSpec;
import app.ui4.SettingsKeys;

import com.google.android.apps.maps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FriendsRowTest extends ServerTestBase {

  /** Opens Layers and returns its friends row, picked when pick is set. */
  private static ComponentSpec friendsRow(MapsActivity activity, boolean pick) throws Exception {
    // row searches the latest dialog, so the menu item must be picked first; the two idle steps
    // let that dialog show.
    MapStart.pick(activity, SettingsKeys.setting29);
    MapStart.idle(2);
    return (ComponentSpec) MapStart.row(R.id.ModalItemList, 1009, pick);
  }

  @Test
  public void friendsRowShowsAndHidesTheFriendsAndReflectsThem() throws Exception {
    MapsActivity activity = (MapsActivity) MapStart.signedIn(true).get();
    LayerManager layers = activity.getState().getMapController().getMapDisplay();
    assertFalse(friendsRow(activity, true).hasRightEdge());
    // The layer only appears after a server answer, so this polls up to 50 idle steps, about five
    // seconds, before the asserts.
    for (int i = 0; i < 50 && layers.getFirstTransitLayer() == null; i++) {
      MapStart.idle(1);
    }
    assertEquals(layers.getFirstTransitLayer(), layers.getTopLayer());
    assertEquals(4, layers.getFirstTransitLayer().getModel().getCount());
    // shown now: the row is checked, and picking it again hides the friends
    assertTrue(friendsRow(activity, true).hasRightEdge());
    MapStart.idle(2);
    assertNull(layers.getFirstTransitLayer());
    assertFalse(friendsRow(activity, false).hasRightEdge());
  }
}
