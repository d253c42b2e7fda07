/*
 * Opens a directions link and polls until the info panel holds a route. It checks that the route
 * is the model of the top layer and that the map centre is its start. It then draws the map view
 * into a bitmap and looks for a bluish pixel at the midpoint between the route's ends.
 */
package com.google.android.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import app.model.RouteDirections;
import app.ui3.ScreenFactory;
import app.ui4.MapController;

import geometry.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RouteMapTest extends ServerTestBase {

  @Test
  public void directionsLinkDrawsTheRouteOnTheMapAndMovesTheMapToIt() throws Exception {
    ActivityController controller = MapStart.start(null);
    MapsActivity activity = (MapsActivity) controller.get();
    MapController map = activity.getState().getMapController();
    MapStart.view(controller, "http://maps.google.com/maps?saddr=Eiffel+Tower&daddr=Louvre+Museum");
    ScreenFactory screens = map.getNavigator().getControllers();
    // Polls at most 100 single idle steps; if no route arrives, route below is null and the
    // assertions fail.
    for (int i = 0; i < 100 && screens.getInfoPanel().getCurrentRoute() == null; i++) {
      MapStart.idle(1);
    }
    RouteDirections route = screens.getInfoPanel().getCurrentRoute();
    // the map's route layer holds the route, and the map moved to it
    assertSame(route, map.getMapDisplay().getTopLayer().getModel());
    assertEquals(route.getStartPoint(), map.getMapView().getCenter());
    // the drawn map shows the route's line halfway between its ends
    View view = activity.getMapView();
    // Native graphics mode is what gives real pixels here, so the drawn line can be read back.
    Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(picture));
    Point start = map.getMapView().toScreenPoint(route.getStartPoint());
    Point end = map.getMapView().toScreenPoint(route.getEndPoint());
    boolean line = false;
    // Checks the 3x3 block around the midpoint: with ends at (100,200) and (300,400), x 199 to 201
    // and y 299 to 301 are tested, and one matching pixel is enough.
    for (int x = -1; x <= 1; x++) {
      for (int y = -1; y <= 1; y++) {
        int pixel = picture.getPixel((start.x + end.x) / 2 + x, (start.y + end.y) / 2 + y);
        // A pixel counts as line when its blue exceeds its red by more than 60.
        line |= Color.blue(pixel) > Color.red(pixel) + 60;
      }
    }
    assertTrue(line);
  }
}
