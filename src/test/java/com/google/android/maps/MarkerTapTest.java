/*
 * Works a two-result pizza search by touch. A drag pans the map without changing the selection,
 * and a tap on the second result's marker selects it. Once the window is drawn, a tap in the
 * middle of the bubble opens the place card with that result's name.
 */
package com.google.android.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import app.browser2.AbstractItemPanel;
import app.geo.GeoPoint;
import app.model.LocationInfo;
import app.ui4.MapController;

import com.google.android.apps.maps.R;

import geometry.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class MarkerTapTest extends ServerTestBase {

  @Test
  public void dragPansTheMapAndTapsOnAMarkerAndItsBubbleOpenThePlaceCard() throws Exception {
    MapsActivity activity = (MapsActivity) MapStart.results(
        "http://maps.google.com/maps?q=pizza&sll=48.86,2.33&sspn=0.05,0.05", 2).get();
    MapController map = activity.getState().getMapController();
    AbstractItemPanel results = map.getMapDisplay().getTopLayer();
    View mapView = activity.getMapView();
    GeoPoint centre = map.getMapView().getCenter();
    // A 60 by 50 pixel drag; the selection staying at 0 shows that the drag was not taken as a
    // tap.
    MapStart.touch(mapView, 100, 100, 160, 150);
    assertNotEquals(centre, map.getMapView().getCenter());
    assertEquals(0, results.getModel().getIndex());
    // Pizza Cler, the second result
    Point marker = map.getMapView().toScreenPoint(((LocationInfo) results.getModel().getItem(1)).getLocation());
    // Down, move and up at the same point act as a tap on the marker's screen point.
    MapStart.touch(mapView, marker.x, marker.y, marker.x, marker.y);
    assertEquals(1, results.getModel().getIndex());
    // the map is drawn: the bubble of the selected place stands at its marker
    View window = activity.getWindow().getDecorView();
    window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
    View bubble = activity.findViewById(R.id.gl_root_view);
    assertTrue(bubble.isShown());
    // The tap goes to the bubble view's centre: its left edge plus half its width, and its top
    // edge plus half its height.
    int x = bubble.getLeft() + bubble.getWidth() / 2;
    int y = bubble.getTop() + bubble.getHeight() / 2;
    MapStart.touch(mapView, x, y, x, y);
    Dialog card = ShadowDialog.getLatestDialog();
    assertTrue(card.isShowing());
    assertTrue(MapStart.shows(card.getWindow().getDecorView(), "Pizza Cler"));
  }
}
