package com.google.android.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.handlers.ReportPacket;
import app.handlers.TermsManager;
import app.locationhistory.AbstractLocationSetting;
import app.ui4.SettingsKeys;

import com.google.android.apps.maps.R;
import com.google.googlenav.android.AndroidLoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.MapsServer;

@RunWith(RobolectricTestRunner.class)
public class FriendsTermsTest {

  private MapsServer server;

  @After
  public void stop() {
    server.stop();
  }

  @Test
  public void aNewUserAcceptsTheFriendsTermsFromTheFriendsItem() throws Exception {
    server = new MapsServer(0);
    MapsActivity activity = (MapsActivity) FriendsStart.signedIn(server).get();
    RoboMenu menu = new RoboMenu(activity);
    activity.onCreateOptionsMenu(menu);
    activity.onOptionsItemSelected(
        menu.findItem(activity.getState().getLayerList().indexOf(SettingsKeys.setting31)));
    // the friends sign the user in, then the server tells the terms are not accepted yet
    Robolectric.buildActivity(AndroidLoginActivity.class,
        shadowOf(activity).getNextStartedActivity()).setup();
    assertEquals(1, FriendsStart.answered(TermsManager.class));
    shadowOf(Looper.getMainLooper()).idle();
    // the terms: accept
    ShadowDialog.getLatestDialog().findViewById(R.id.button_top).performClick();
    assertEquals(1, FriendsStart.answered(ReportPacket.class));
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(AbstractLocationSetting.readFlag("TERMS_ACCEPTED_SETTING"));
    assertTrue(TermsManager.isReady());
    // the user and the stand-in's three friends
    assertEquals(4,
        FriendsStart.friendsShown(activity.getState().getMapController()).getModel().getCount());
  }
}
