package com.google.android.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import app.browser2.FriendsLayer;
import app.locationhistory.TimelineSyncRequest;

import com.google.android.apps.maps.R;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class FriendInviteScreenTest extends ServerTestBase {

  @Test
  public void anIncomingInvitationIsAccepted() throws Exception {
    // a friend, and someone who invites the user to share locations
    File places = File.createTempFile("places", ".txt");
    places.deleteOnExit();
    FileWriter out = new FileWriter(places);
    out.write("[friends]\n201 | Anna Martin | 48.861,2.335\n204 | Marc Blanc | 48.85,2.35 | invites\n");
    out.close();
    // the server again, which reads them at its start
    System.setProperty("maps.server.places", places.getPath());
    stopServer();
    startServer();
    ActivityController controller = MapStart.signedIn(true);
    MapsActivity activity = (MapsActivity) controller.get();
    // as the friends notification sends it
    controller.newIntent(new Intent("action_new_friends"));
    FriendsLayer friends = MapStart.friendsShown(activity.getState().getMapController());
    assertEquals(1, friends.getItems().getVisible().size());
    // the friends list's invitations button opens the invitation
    ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_secondary).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    Dialog invitation = ShadowDialog.getLatestDialog();
    // accept (330), then done
    MapStart.row(R.id.ModalItemList, 330, true);
    invitation.findViewById(R.id.button_top).performClick();
    assertEquals(1, MapStart.waitFor(TimelineSyncRequest.class));
    assertFalse(invitation.isShowing());
    // the friends are searched again, and the reopened list shows the new friend
    assertEquals(2, MapStart.searched(activity.getState().getMapController(), 1).size());
    controller.newIntent(new Intent("action_new_friends"));
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(MapStart.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
        "Marc Blanc"));
  }
}
