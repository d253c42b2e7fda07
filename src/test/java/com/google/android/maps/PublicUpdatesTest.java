package com.google.android.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import app.browser2.AbstractItemPanel;
import app.browser2.PublicUpdatesLayer;
import app.net.BaseRequest;
import app.net.EventBus;
import app.net.RequestListener;
import app.ui4.ComponentSpec;
import app.ui4.MapController;
import app.ui4.SettingsKeys;

import com.google.android.apps.maps.R;

import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.MapsServer;

@RunWith(RobolectricTestRunner.class)
public class PublicUpdatesTest {

  private MapsServer server;

  @After
  public void stop() {
    server.stop();
  }

  private static void idle(int times) throws Exception {
    for (int i = 0; i < times; i++) {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  private static String line(ListView list, int row) {
    return ((TextView) list.getChildAt(row).findViewById(R.id.list_line1)).getText().toString();
  }

  @Test
  public void publicUpdatesRowOpensThePublicUpdatesOfTheMap() throws Exception {
    server = new MapsServer(0);
    System.setProperty("maps.server.url", server.getUrl());
    MapsActivity activity = Robolectric.buildActivity(MapsActivity.class,
        new Intent(Intent.ACTION_VIEW, Uri.parse("geo:48.857,2.322?z=13"))).setup().get();
    for (int i = 0; i < 100 && activity.getMapView() == null; i++) {
      idle(1);
    }
    ShadowDialog.getLatestDialog().dispatchKeyEvent(
        new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    final Vector answered = new Vector();
    EventBus.getInstance().setRequestListener(new RequestListener() {
      public void onComplete(BaseRequest request) {
        answered.addElement(new Integer(request.getMessageType()));
      }

      public void onError(int cause, boolean wasRepeated) {
      }
    });
    // Layers, then its public updates row.
    List commands = activity.getState().getLayerList();
    RoboMenu menu = new RoboMenu(activity);
    activity.onCreateOptionsMenu(menu);
    activity.onOptionsItemSelected(menu.findItem(commands.indexOf(SettingsKeys.setting29)));
    idle(5);
    Dialog panel = ShadowDialog.getLatestDialog();
    ListView rows = (ListView) panel.findViewById(R.id.ModalItemList);
    for (int i = 0; i < rows.getCount(); i++) {
      if (((ComponentSpec) rows.getAdapter().getItem(i)).getActionId() == 1011) {
        rows.performItemClick(rows.getChildAt(i), i, i);
      }
    }
    idle(5);
    assertFalse(panel.isShowing());
    MapController map = activity.getState().getMapController();
    AbstractItemPanel layer = map.getMapDisplay().getTopLayer();
    assertTrue(layer instanceof PublicUpdatesLayer);
    // its own '#' key opens its list: the updates of the map's rectangle (82), newest first
    activity.getMapView().dispatchKeyEvent(
        new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_POUND));
    for (int i = 0; i < 50 && !answered.contains(new Integer(82)); i++) {
      idle(1);
    }
    idle(2);
    ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
    assertEquals(2, list.getCount());
    assertEquals("Long queue at the pyramid", line(list, 0));
    assertEquals("Sunset from the second floor", line(list, 1));
    assertEquals(layer, map.getMapDisplay().getFirstSearchLayer());
  }
}
