/*
 * Gives a fix, then searches "pizza" and checks that the map shows both places found and the fix
 * on screen. Each point must sit at least 10 pixels inside the view's edges.
 */
package com.google.android.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import app.browser2.QuizScreen;
import app.geo.GeoPoint;
import app.map.MapView;
import app.model.RouteListRequest;
import app.ui4.MapController;

import geometry.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SearchViewTest extends ServerTestBase {

  @Test
  public void searchAfterAFixShowsEachPlaceFoundAndTheFix() throws Exception {
    ActivityController controller = MapStart.start(null);
    MapsActivity activity = (MapsActivity) controller.get();
    MapController map = activity.getState().getMapController();
    // Back is pressed before the fix is given.
    MapStart.back();
    MapStart.fix(activity, 48.8584, 2.2945, 10);
    shadowOf(Looper.getMainLooper()).idle();
    controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "pizza"));
    MapStart.searched(map, 0);
    MapStart.idle(5);
    RouteListRequest shown = ((QuizScreen) map.getMapDisplay().getTopLayer()).getModel();
    assertEquals(2, shown.getCount());
    MapView tiles = activity.getState().getMapView();
    View view = activity.getMapView();
    GeoPoint[] points = {shown.getItem(0).getLocation(), shown.getItem(1).getLocation(),
        new GeoPoint(48858400, 2294500)};
    for (int i = 0; i < points.length; i++) {
      Point point = tiles.toScreenPoint(points[i]);
      // For a width of 480, x must lie from 10 to 470, and likewise for y against the height.
      assertTrue(point.x >= 10 && point.x <= view.getWidth() - 10);
      assertTrue(point.y >= 10 && point.y <= view.getHeight() - 10);
    }
  }
}
