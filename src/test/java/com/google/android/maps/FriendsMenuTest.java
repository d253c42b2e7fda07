/*
 * Checks that the friends menu command shows the friends layer and that the command replacing it
 * hides the layer again.
 */
package com.google.android.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.ui4.MapController;
import app.ui4.SettingsKeys;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class FriendsMenuTest extends ServerTestBase {

  @Test
  public void theFriendsItemShowsTheFriendsThenHidesThem() throws Exception {
    MapsActivity activity = (MapsActivity) MapStart.signedIn(true).get();
    RoboMenu menu = new RoboMenu(activity);
    activity.onCreateOptionsMenu(menu);
    List commands = activity.getState().getMenuItems();
    // While the friends are hidden, only the show command setting31 is in the menu.
    assertFalse(commands.contains(SettingsKeys.setting32));
    activity.onOptionsItemSelected(menu.findItem(commands.indexOf(SettingsKeys.setting31)));
    MapController map = activity.getState().getMapController();
    // The friends layer shows the four friends that the server knows.
    assertEquals(4, MapStart.friendsShown(map).getModel().getCount());
    // shown, the friends item hides them
    commands = activity.getState().getMenuItems();
    assertFalse(commands.contains(SettingsKeys.setting31));
    activity.onPrepareOptionsMenu(menu);
    activity.onOptionsItemSelected(menu.findItem(commands.indexOf(SettingsKeys.setting32)));
    // Hiding the friends removes the layer from the map display.
    assertNull(map.getMapDisplay().getFirstTransitLayer());
    assertTrue(activity.getState().getMenuItems().contains(SettingsKeys.setting31));
  }
}
