/*
 * Follows a signed-in user who has not joined the friends yet, starting from the friends menu
 * item. The item starts the sign-in activity, the answered TermsManager request brings up the
 * terms dialog, and accepting it sends a ReportPacket. Afterwards the accepted-terms flag is
 * stored, TermsManager reports ready, and the friends layer opens with four entries.
 */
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FriendsTermsTest extends ServerTestBase {

  @Test
  public void aNewUserAcceptsTheFriendsTermsFromTheFriendsItem() throws Exception {
    MapsActivity activity = (MapsActivity) MapStart.signedIn(false).get();
    MapStart.pick(activity, SettingsKeys.setting31);
    // the friends sign the user in, then the server tells the terms are not accepted yet
    Robolectric.buildActivity(AndroidLoginActivity.class,
        shadowOf(activity).getNextStartedActivity()).setup();
    // Exactly one TermsManager request must be answered; waitFor polls up to 100 idle steps, and
    // idling the looper next lets the terms dialog appear.
    assertEquals(1, MapStart.waitFor(TermsManager.class));
    shadowOf(Looper.getMainLooper()).idle();
    // the terms: accept
    ShadowDialog.getLatestDialog().findViewById(R.id.button_top).performClick();
    assertEquals(1, MapStart.waitFor(ReportPacket.class));
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(AbstractLocationSetting.readFlag("TERMS_ACCEPTED_SETTING"));
    assertTrue(TermsManager.isReady());
    // the user and the stand-in's three friends
    assertEquals(4,
        MapStart.friendsShown(activity.getState().getMapController()).getModel().getCount());
  }
}
