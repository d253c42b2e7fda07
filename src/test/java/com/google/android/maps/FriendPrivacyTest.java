package com.google.android.maps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import app.locationhistory.AbstractLocationSetting;
import app.locationhistory.LocationPrivacySettings;
import app.locationhistory.PrivacyUpdateMessage;
import app.ui4.ComponentSpec;

import com.google.android.apps.maps.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.MapsServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class FriendPrivacyTest {

  private MapsServer server;

  @After
  public void stop() {
    server.stop();
  }

  @Test
  public void hidingTheUsersLocationInTheFriendsListTellsTheServer() throws Exception {
    server = new MapsServer(0);
    ActivityController controller = FriendsStart.signedIn(server);
    MapsActivity activity = (MapsActivity) controller.get();
    AbstractLocationSetting.writeFlag(true, "TERMS_ACCEPTED_SETTING");
    controller.newIntent(new Intent("action_new_friends"));
    FriendsStart.friendsShown(activity.getState().getMapController());
    // the friends list's menu: its third item (setting18) offers the privacy choices
    RoboMenu menu = new RoboMenu(activity);
    ShadowDialog.getLatestDialog().onPrepareOptionsMenu(menu);
    ((RoboMenuItem) menu.findItem(2)).click();
    shadowOf(Looper.getMainLooper()).idle();
    ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
    for (int i = 0; i < choices.getCount(); i++) {
      // hide the location (304)
      if (((ComponentSpec) choices.getAdapter().getItem(i)).getActionId() == 304) {
        choices.performItemClick(choices.getChildAt(i), i, i);
      }
    }
    assertEquals(1, FriendsStart.answered(PrivacyUpdateMessage.class));
    assertEquals(2, LocationPrivacySettings.getPrivacyMode());
  }
}
