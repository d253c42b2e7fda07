package com.google.android.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.browser2.AbstractItemPanel;
import app.ui3.EntryListPage;
import app.ui4.MapController;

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
public class MapKeysTest {

  private MapsServer server;
  private View mapView;

  @After
  public void stop() {
    server.stop();
  }

  private void press(int keyCode) throws Exception {
    mapView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    mapView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    for (int i = 0; i < 5; i++) {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  private static boolean shows(View view, String text) {
    if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
      return view.isShown();
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      if (shows(((ViewGroup) view).getChildAt(i), text)) {
        return true;
      }
    }
    return false;
  }

  @Test
  public void keysStepTheResultsOpenThePlaceCardAndTheStarredList() throws Exception {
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
        Uri.parse("http://maps.google.com/maps?q=pizza&sll=48.86,2.33&sspn=0.05,0.05")));
    MapController map = activity.getState().getMapController();
    for (int i = 0; i < 100 && map.getMapDisplay().getTopLayer().getModel().getCount() < 2; i++) {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
    }
    AbstractItemPanel results = map.getMapDisplay().getTopLayer();
    mapView = activity.getMapView();
    // the next key of the results, '6'
    press(KeyEvent.KEYCODE_6);
    assertEquals(1, results.getModel().getIndex());
    press(KeyEvent.KEYCODE_DPAD_CENTER);
    Dialog card = ShadowDialog.getLatestDialog();
    assertTrue(card.isShowing());
    assertTrue(shows(card.getWindow().getDecorView(), "Pizza Cler"));
    // back closes the card; '*' opens the starred list, as the starred places item does
    card.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    press(KeyEvent.KEYCODE_STAR);
    assertTrue(map.getActiveScreen() instanceof EntryListPage);
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
  }
}
