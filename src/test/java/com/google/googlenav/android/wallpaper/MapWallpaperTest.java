/*
 * Drives the map live wallpaper the way the system does. shown() creates the service, attaches
 * through the wallpaper service interface, keeps the engine that comes back through the
 * connection, and makes it visible. The main test waits for the centre tile, checks its type, then
 * feeds touch sequences to the engine to check zooming in and out. shown() is package-level so the
 * location test can reuse the same start-up.
 */
package com.google.googlenav.android.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Binder;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.IWallpaperConnection;
import android.service.wallpaper.IWallpaperEngine;
import android.service.wallpaper.IWallpaperService;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.WindowManager;

import app.map.MapView;
import app.map.Tile;

import com.google.android.maps.MapStart;
import com.google.googlenav.android.AndroidGmmDelegate;

import com.google.android.maps.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapWallpaperTest extends ServerTestBase {

  @Test
  public void shownEngineDrawsTheMap() throws Exception {
    // the satellite view, chosen in the wallpaper's settings
    RuntimeEnvironment.getApplication().getSharedPreferences("wallpaper_settings",
        Context.MODE_PRIVATE).edit().putBoolean("show_satellite", true)
        .putBoolean("show_terrain", false).commit();
    // The preferences are committed before shown(), so they are already stored when the engine
    // starts.
    IWallpaperEngine engine = shown();
    // the drawn map asks the server for its tiles; an arrived tile invalidates the view, which
    // redraws the wallpaper
    MapView map = AndroidGmmDelegate.getInstance().getState().getMapView();
    // Tiles arrive asynchronously. The loop idles one unit at a time, up to 100 times, until the
    // centre tile is ready, and the assertion after it fails if it never is.
    for (int i = 0; i < 100 && !map.isTileReady(map.getCenter(), false); i++) {
      MapStart.idle(1);
    }
    assertTrue(map.isTileReady(map.getCenter(), false));
    // The first tile in the map's array must be of the type that Tile.defaultType() returns.
    assertEquals(Tile.defaultType(), map.getTileArray()[0].getType());

    // a large touch zooms in, a double tap of ordinary touches zooms out
    int zoom = map.getZoom().getLevel();
    // Event times start one second ahead. The second touch comes 2000 ms later so it stands apart
    // from the first, and the two small touches are 200 ms apart so they form the double tap.
    long time = SystemClock.uptimeMillis() + 1000;
    // A touch size of 0.3 is the large touch that zooms in one level. The two 0.05 touches are the
    // ordinary ones.
    tap(engine, time, 0.3f);
    assertEquals(zoom + 1, map.getZoom().getLevel());
    tap(engine, time + 2000, 0.05f);
    tap(engine, time + 2200, 0.05f);
    assertEquals(zoom, map.getZoom().getLevel());
  }

  /** Starts the wallpaper and its engine as the wallpaper manager does, and shows it. */
  static IWallpaperEngine shown() throws Exception {
    // setupService creates the service and runs its onCreate before it is bound.
    MapWallpaper wallpaper = Robolectric.setupService(MapWallpaper.class);
    final IWallpaperEngine[] engine = new IWallpaperEngine[1];
    // attach as the wallpaper manager does; the engine is handed back through the connection
    IWallpaperService.Stub.asInterface(wallpaper.onBind(
        new Intent(WallpaperService.SERVICE_INTERFACE))).attach(
        new IWallpaperConnection.Default() {
          // The connection's attachEngine is the only place the engine reaches the test. It is
          // stored in the one-element array so shown() can return it.
          @Override
          public void attachEngine(IWallpaperEngine e, int displayId) {
            engine[0] = e;
          }
        }, new Binder(), WindowManager.LayoutParams.TYPE_WALLPAPER, false, 480, 800, new Rect(),
        Display.DEFAULT_DISPLAY, WallpaperManager.FLAG_SYSTEM, null);
    // The engine is handed back while the main looper idles. assertNotNull fails if no engine came
    // back.
    shadowOf(Looper.getMainLooper()).idle();
    assertNotNull(engine[0]);
    // Making the engine visible is what leads to the map being drawn, and drawing is what asks for
    // the tiles the main test waits on.
    engine[0].setVisibility(true);
    return engine[0];
  }

  private static void tap(IWallpaperEngine engine, long time, float size) throws Exception {
    // ACTION_DOWN is 0 and ACTION_UP is 1, so the loop sends exactly a down and then an up. The up
    // is stamped 50 ms after the down, and both carry the given touch size.
    for (int action = MotionEvent.ACTION_DOWN; action <= MotionEvent.ACTION_UP; action++) {
      MotionEvent event = MotionEvent.obtain(time, time + 50 * action, action, 100, 100, 1, size,
          0, 1, 1, 0, 0);
      event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
      engine.dispatchPointer(event);
    }
    // Idling runs the engine's handling of both events before the zoom level is read.
    shadowOf(Looper.getMainLooper()).idle();
  }
}
