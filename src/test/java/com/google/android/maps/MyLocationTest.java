/*
 * Checks that my-location centres the map on the device's fix, 51.5007, -0.1246, which becomes
 * 51500700 and -124600 in micro-degrees. It also checks that the drawn map shows the GPS icon
 * there. Native graphics mode is set so that drawing produces real pixels to compare.
 */
package com.google.android.maps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import app.map.MapView;
import app.ui4.SettingsKeys;
import app.ui4.UiHelper;

import geometry.Point;
import graphics.BitmapImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyLocationTest extends ServerTestBase {

  @Test
  public void myLocationCentresTheMapOnTheDevicesFixAndMarksIt() throws Exception {
    MapsActivity activity = (MapsActivity) MapStart.start(null).get();
    MapStart.fix(activity, 51.5007, -0.1246, 10);
    shadowOf(Looper.getMainLooper()).idle();
    MapStart.pick(activity, SettingsKeys.setting37);
    MapView map = activity.getState().getMapView();
    assertEquals(51500700, map.getCenter().getLatitude());
    assertEquals(-124600, map.getCenter().getLongitude());
    // the drawn map marks the fix with the middle of the GPS location icon
    View view = activity.getMapView();
    Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(picture));
    Point fix = map.toScreenPoint(map.getCenter());
    // Compares one pixel: the icon's centre pixel against the picture's pixel at the fix's screen
    // point, which match when the icon is drawn centred on the fix.
    Bitmap icon = ((BitmapImage) UiHelper.getGpsChevronIcons()[0]).getBitmap();
    assertEquals(icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2),
        picture.getPixel(fix.x, fix.y));
  }
}
