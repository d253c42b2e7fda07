package com.google.android.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.ui4.MapController;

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
public class AcceptedFriendTest extends ServerTestBase {

  @Test
  public void theAcceptedFriendShowsInTheFriendsList() throws Exception {
    // someone who invites the user to share locations
    File places = File.createTempFile("places", ".txt");
    places.deleteOnExit();
    FileWriter out = new FileWriter(places);
    out.write("[friends]\n201 | Anna Martin | 48.861,2.335\n204 | Marc Blanc | 48.85,2.35 | invites\n");
    out.close();
    System.setProperty("maps.server.places", places.getPath());
    stopServer();
    startServer();
    ActivityController controller = MapStart.signedIn(true);
    MapController map = ((MapsActivity) controller.get()).getState().getMapController();
    controller.newIntent(new Intent("action_new_friends"));
    MapStart.friendsShown(map);
    // the invitation from the friends list, accepted (330), then done
    ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_secondary).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    MapStart.row(R.id.ModalItemList, 330, true);
    ShadowDialog.getLatestDialog().findViewById(R.id.button_top).performClick();
    // the friends are searched again, and the reopened list shows the new friend
    assertEquals(2, MapStart.searched(map, 1).size());
    controller.newIntent(new Intent("action_new_friends"));
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(MapStart.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
        "Marc Blanc"));
  }
}
