/*
 * Checks the invite screen, started from a running map with inviteType 1. The comma-separated
 * addresses typed into it must be sent as one InviteTask, and the screen must then finish.
 */
package com.google.googlenav.android.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.google.android.apps.maps.R;
import com.google.android.maps.MapStart;
import com.google.android.maps.MapsActivity;

import com.google.android.maps.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InviteActivityTest extends ServerTestBase {

  @Test
  public void typedAddressesAreInvitedAndTheScreenCloses() throws Exception {
    MapsActivity maps = (MapsActivity) MapStart.start(null).get();
    // as the friends' invite menu starts it, for typed addresses
    InviteActivity invite = Robolectric.buildActivity(InviteActivity.class,
        new Intent(maps, InviteActivity.class).putExtra("inviteType", 1)).setup().get();
    ((TextView) invite.findViewById(R.id.tags)).setText("lea@example.com, paul@example.com");
    invite.findViewById(R.id.send).performClick();
    // The loop calls MapStart.idle(1) at most 100 times and stops as soon as the activity is
    // finishing. If it never finishes, the assertions below fail.
    for (int i = 0; i < 100 && !invite.isFinishing(); i++) {
      MapStart.idle(1);
    }
    // Both addresses go out in one request, so exactly one answered InviteTask is expected.
    assertEquals(1, MapStart.answered(InviteTask.class).size());
    assertTrue(invite.isFinishing());
  }
}
