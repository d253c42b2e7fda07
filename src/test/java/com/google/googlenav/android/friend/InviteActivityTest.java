package com.google.googlenav.android.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import app.net.BaseRequest;
import app.net.EventBus;
import app.net.RequestListener;

import com.google.android.apps.maps.R;
import com.google.android.maps.MapsActivity;

import java.util.Vector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.MapsServer;

@RunWith(RobolectricTestRunner.class)
public class InviteActivityTest {

  private MapsServer server;

  @After
  public void stop() {
    server.stop();
  }

  @Test
  public void typedAddressesAreInvitedAndTheScreenCloses() throws Exception {
    server = new MapsServer(0);
    System.setProperty("maps.server.url", server.getUrl());
    MapsActivity maps = Robolectric.buildActivity(MapsActivity.class).setup().get();
    for (int i = 0; i < 100 && maps.getMapView() == null; i++) {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
    }
    final Vector invites = new Vector();
    EventBus.getInstance().setRequestListener(new RequestListener() {
      public void onComplete(BaseRequest request) {
        if (request instanceof InviteTask) {
          invites.addElement(request);
        }
      }

      public void onError(int cause, boolean wasRepeated) {
      }
    });
    // as the friends' invite menu starts it, for typed addresses
    InviteActivity invite = Robolectric.buildActivity(InviteActivity.class,
        new Intent(maps, InviteActivity.class).putExtra("inviteType", 1)).setup().get();
    ((TextView) invite.findViewById(R.id.tags)).setText("lea@example.com, paul@example.com");
    invite.findViewById(R.id.send).performClick();
    for (int i = 0; i < 100 && !invite.isFinishing(); i++) {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertEquals(1, invites.size());
    assertTrue(invite.isFinishing());
  }
}
