/*
 * Checks that choosing to hide the user's location from the friends list sends exactly one privacy
 * update to the server and leaves privacy mode 2 in effect. The test signs in, opens the friends
 * list through its notification intent, and then works through that dialog's menu.
 */
package com.google.android.maps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.locationhistory.LocationPrivacySettings;
import app.locationhistory.PrivacyUpdateMessage;

import com.google.android.apps.maps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class FriendPrivacyTest extends ServerTestBase {

  @Test
  public void hidingTheUsersLocationInTheFriendsListTellsTheServer() throws Exception {
    ActivityController controller = MapStart.signedIn(true);
    MapsActivity activity = (MapsActivity) controller.get();
    controller.newIntent(new Intent("action_new_friends"));
    MapStart.friendsShown(activity.getState().getMapController());
    // the friends list's menu: its third item (setting18) offers the privacy choices
    RoboMenu menu = new RoboMenu(activity);
    // The dialog's options menu must be prepared before item 2 can be found and clicked.
    ShadowDialog.getLatestDialog().onPrepareOptionsMenu(menu);
    ((RoboMenuItem) menu.findItem(2)).click();
    // Runs the posted work that opens the privacy choices list.
    shadowOf(Looper.getMainLooper()).idle();
    // hide the location (304)
    MapStart.row(R.id.listview, 304, true);
    // Exactly one PrivacyUpdateMessage must have reached the server.
    assertEquals(1, MapStart.waitFor(PrivacyUpdateMessage.class));
    assertEquals(2, LocationPrivacySettings.getPrivacyMode());
  }
}
