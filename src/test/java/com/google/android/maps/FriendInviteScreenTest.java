package com.google.android.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import app.browser2.FriendsLayer;
import app.locationhistory.AbstractLocationSetting;
import app.locationhistory.TimelineSyncRequest;
import app.ui4.ComponentSpec;

import com.google.android.apps.maps.R;

import java.io.File;
import java.io.FileWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.MapsServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class FriendInviteScreenTest {

  private MapsServer server;

  @After
  public void stop() {
    server.stop();
  }

  @Test
  public void anIncomingInvitationIsAccepted() throws Exception {
    // a friend, and someone who invites the user to share locations
    File places = File.createTempFile("places", ".txt");
    places.deleteOnExit();
    FileWriter out = new FileWriter(places);
    out.write("[friends]\n201 | Anna Martin | 48.861,2.335\n204 | Marc Blanc | 48.85,2.35 | invites\n");
    out.close();
    System.setProperty("maps.server.places", places.getPath());
    server = new MapsServer(0);
    ActivityController controller = FriendsStart.signedIn(server);
    MapsActivity activity = (MapsActivity) controller.get();
    AbstractLocationSetting.writeFlag(true, "TERMS_ACCEPTED_SETTING");
    // as the friends notification sends it
    controller.newIntent(new Intent("action_new_friends"));
    FriendsLayer friends = FriendsStart.friendsShown(activity.getState().getMapController());
    assertEquals(1, friends.getItems().getVisible().size());
    // the friends list's invitations button opens the invitation
    ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_secondary).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    Dialog invitation = ShadowDialog.getLatestDialog();
    ListView choices = (ListView) invitation.findViewById(R.id.ModalItemList);
    // accept (330), then done
    for (int i = 0; i < choices.getCount(); i++) {
      Object choice = choices.getAdapter().getItem(i);
      if (choice instanceof ComponentSpec && ((ComponentSpec) choice).getActionId() == 330) {
        choices.performItemClick(choices.getChildAt(i), i, i);
      }
    }
    invitation.findViewById(R.id.button_top).performClick();
    assertEquals(1, FriendsStart.answered(TimelineSyncRequest.class));
    assertFalse(invitation.isShowing());
    assertEquals(0, friends.getItems().getVisible().size());
  }
}
