package com.google.android.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;

import app.model.RouteDirections;
import app.ui3.DirectionsWizard;
import app.ui4.ItemInfo;
import app.ui4.MapController;

import com.google.android.apps.maps.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.MapsServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class PlaceCardTest {

  private MapsServer server;

  @After
  public void stop() {
    server.stop();
  }

  private static void idle() throws Exception {
    for (int i = 0; i < 5; i++) {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  /** Clicks the row of the open place card that runs the action. */
  private static void clickRow(int action) throws Exception {
    ListView rows = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
    for (int i = 0; i < rows.getAdapter().getCount(); i++) {
      Object row = rows.getAdapter().getItem(i);
      if (row instanceof ItemInfo && ((ItemInfo) row).getActionId() == action) {
        rows.performItemClick(rows.getChildAt(i), i, i);
      }
    }
    idle();
  }

  @Test
  public void placeCardCallsThePlaceAndOpensTheDirectionsToIt() throws Exception {
    server = new MapsServer(0);
    System.setProperty("maps.server.url", server.getUrl());
    ActivityController controller = Robolectric.buildActivity(MapsActivity.class).setup();
    MapsActivity activity = (MapsActivity) controller.get();
    for (int i = 0; i < 100 && activity.getMapView() == null; i++) {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
    }
    ShadowDialog.getLatestDialog().dispatchKeyEvent(
        new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    controller.newIntent(new Intent(Intent.ACTION_VIEW,
        Uri.parse("http://maps.google.com/maps?q=pizza+roma&sll=48.86,2.33&sspn=0.05,0.05")));
    MapController map = activity.getState().getMapController();
    for (int i = 0; i < 100 && map.getMapDisplay().getTopLayer().getModel().getCount() < 1; i++) {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
    }
    // the centre key opens the card of the place that the search selected
    activity.getMapView().dispatchKeyEvent(
        new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
    idle();
    clickRow(3);
    Intent call = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CALL, call.getAction());
    assertEquals("+33100000105", call.getData().getSchemeSpecificPart());
    clickRow(603);
    RouteDirections directions = ((DirectionsWizard) map.getActiveScreen()).getRequest();
    assertEquals("Pizza Roma", directions.getTail().getName());
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
  }
}
