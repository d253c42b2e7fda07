/*
 * Signs in, delivers the new-friends intent twice, and checks that the friends layer becomes the
 * map's top layer with the server's friends. It also checks that no progress dialog is left
 * showing and that the friends dialog lists four rows. The progressShown helper is read only after
 * the main looper has idled.
 */
package com.google.android.maps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import app.browser2.FriendsLayer;
import app.model.ListSelection;
import app.model.Route;
import app.ui4.MapController;

import com.google.android.apps.maps.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class NewFriendsTest extends ServerTestBase {

  // Counts progress dialogs that are still up. ShadowDialog lists every dialog ever shown, so
  // dismissed ones are filtered out by isShowing.
  private static int progressShown() {
    List dialogs = ShadowDialog.getShownDialogs();
    int showing = 0;
    for (int i = 0; i < dialogs.size(); i++) {
      Dialog dialog = (Dialog) dialogs.get(i);
      if (dialog instanceof ProgressDialog && dialog.isShowing()) {
        showing++;
      }
    }
    return showing;
  }

  @Test
  public void newFriendsShowTheFriendsLayerWithTheServersFriends() throws Exception {
    // Starts the activity already signed in, so the friends request can be answered.
    ActivityController controller = MapStart.signedIn(true);
    MapsActivity activity = (MapsActivity) controller.get();
    // as the friends notification sends it, twice before the friends are in
    controller.newIntent(new Intent("action_new_friends"));
    controller.newIntent(new Intent("action_new_friends"));
    MapController map = activity.getState().getMapController();
    FriendsLayer friends = MapStart.friendsShown(map);
    assertEquals(friends, map.getMapDisplay().getTopLayer());
    ListSelection shown = friends.getModel();
    // Four items, of which only rows 1 to 3 are checked by label; row 0 is left unchecked.
    assertEquals(4, shown.getCount());
    assertEquals("Anna Martin", ((Route) shown.getItem(1)).getLabel());
    assertEquals("Paul Durand", ((Route) shown.getItem(2)).getLabel());
    assertEquals("Lea Petit", ((Route) shown.getItem(3)).getLabel());
    // the friends' result closed the progress dialog, and no first one stays behind it
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(0, progressShown());
    // the friends list: the user and the three friends
    ListView rows = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
    assertEquals(4, rows.getCount());
  }
}
