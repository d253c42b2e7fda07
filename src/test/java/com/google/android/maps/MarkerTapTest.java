package com.google.android.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.browser2.AbstractItemPanel;
import app.geo.GeoPoint;
import app.model.LocationInfo;
import app.ui4.MapController;

import com.google.android.apps.maps.R;

import geometry.Point;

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
public class MarkerTapTest {

  private MapsServer server;
  private View mapView;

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

  /** A pointer put down on the map at one point, moved and lifted at another. */
  private void touch(int x, int y, int toX, int toY) throws Exception {
    long time = SystemClock.uptimeMillis();
    mapView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
    mapView.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, toX, toY, 0));
    mapView.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, toX, toY, 0));
    idle();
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
  public void dragPansTheMapAndTapsOnAMarkerAndItsBubbleOpenThePlaceCard() throws Exception {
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
    GeoPoint centre = map.getMapView().getCenter();
    touch(100, 100, 160, 150);
    assertNotEquals(centre, map.getMapView().getCenter());
    assertEquals(0, results.getModel().getIndex());
    // Pizza Cler, the second result
    Point marker = map.getMapView().toScreenPoint(((LocationInfo) results.getModel().getItem(1)).getLocation());
    touch(marker.x, marker.y, marker.x, marker.y);
    assertEquals(1, results.getModel().getIndex());
    // the map is drawn: the bubble of the selected place stands at its marker
    View window = activity.getWindow().getDecorView();
    window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
    View bubble = activity.findViewById(R.id.gl_root_view);
    assertTrue(bubble.isShown());
    int x = bubble.getLeft() + bubble.getWidth() / 2;
    int y = bubble.getTop() + bubble.getHeight() / 2;
    touch(x, y, x, y);
    Dialog card = ShadowDialog.getLatestDialog();
    assertTrue(card.isShowing());
    assertTrue(shows(card.getWindow().getDecorView(), "Pizza Cler"));
  }
}
