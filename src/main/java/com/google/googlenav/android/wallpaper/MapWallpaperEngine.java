package com.google.googlenav.android.wallpaper;

import logging.Logger;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewConfiguration;

import app.map.MapView;
import app.ui4.CanvasBounds;
import app.ui4.LocationOverlay;
import app.ui4.UiHelper;

import com.google.googlenav.android.AndroidGmmDelegate;
import com.google.googlenav.android.AndroidState;
import com.google.googlenav.ui.android.StyledTextBuilder;

import app.geo.GeoPoint;
import app.geo.ZoomLevel;

import graphics.CanvasPainter;

import labs.LargeTouchLab;

import app.net.EventBus;

import app.network.NetworkProvider;
import app.settings.BaseLocationProvider;
import app.settings.LocationManager2;
import app.settings.TaskListener;

import java.util.Locale;

/**
 * Draws the map into a wallpaper surface twice the screen width and scrolls it with the launcher's
 * pixel offset.
 */
class MapWallpaperEngine extends WallpaperService.Engine
    implements SharedPreferences.OnSharedPreferenceChangeListener, TaskListener {

  final MapWallpaper wallpaper;

  private int offsetX;
  private EventBus session;
  private LocationOverlay mapHost;
  private MapView mapView;

  private long lastTapTime;

  private CanvasPainter renderer;

  private AndroidState appComponent;

  MapWallpaperEngine(MapWallpaper wallpaper) {
    wallpaper.super();
    this.wallpaper = wallpaper;
  }

  /**
   * The width of the screen of a full panned image is the screen width * 2.
   */
  private int scaledWidth(int screenWidth) {
    // For example, a 480 pixel wide screen gives a 960 pixel wide image.
    return 2 * screenWidth;
  }

  /**
   * Fills the background with a dark transparent hole into which
   * the map is drawn.
   */
  private void paintBackground(int width, int height) {
    // fill the background with almost black transparent gray
    int orgColor = renderer.getColor();
    renderer.setColor(0x64000000);
    renderer.setClip(0, 0, width, height);
    renderer.setColor(orgColor);
  }

  /**
   * Draw the the content of the wallpaper. Determine whether to draw a
   * preview or not and position the image accordingly.
   */
  private void paint(int width, int height, Canvas canvas) {
    // a preview shows a fixed part of the map,
    // otherwise display the correct part of the image according to the offset
    int startX = isPreview() ? -width / 4 : offsetX;
    canvas.save();
    canvas.translate(startX, 0);

    // center the map on the last known location,
    // if there is none, refresh the map instead
    GeoPoint lastLoc = mapHost.getLocation();
    // A position of exactly 0,0 counts as no fix, the same as null.
    if (lastLoc == null || (lastLoc.getLatitude() == 0
        && lastLoc.getLongitude() == 0)) {
      refreshMap(session);
    } else {
      mapView.centerOn(lastLoc);
    }

    // draw the map and the location overlays
    mapView.draw(renderer, true, true, true, true);
    CanvasBounds canvasBounds = CanvasBounds.create(renderer, width, height);
    mapHost.drawLocation(canvasBounds, 0);
    mapHost.drawOverlay(canvasBounds);

    canvas.restore();
  }

  /**
   * Resumes the session if it is paused, switches off the network providers
   * and refreshes the map.
   */
  private void refreshMap(EventBus session) {
    // Resume only when paused, so this stays paired with the pause in onVisibilityChanged.
    if (session.isPaused()) {
      session.resume();
    }

    // Network providers are switched off on every refresh; other sources are left as they are.
    for (BaseLocationProvider source : mapHost.getNavigator().getProviders()) {
      if (source instanceof NetworkProvider) {
        ((NetworkProvider) source).setActive(false);
      }
    }

    appComponent.getMapController().resumeMap();
    mapHost.refreshNavigation(true, false);
  }

  /**
   * Steps the map view to the next or the previous level and redraws.
   */
  private void switchMapType(boolean showSatellite) {
    
    // pick the level
    ZoomLevel zoomLevel = mapView.getZoom();
    // true moves to the next zoom level and false to the previous one; the wallpaper is repainted
    // right away.
    if (showSatellite) {
      zoomLevel = zoomLevel.getNext();
    } else {
      zoomLevel = zoomLevel.getPrevious();
    }
    mapView.setZoom(zoomLevel);

    redraw();
  }

  /**
   * Listens to changes of the wallpaper settings and applies the current
   * settings right away.
   */
  private void registerPreferences() {
    SharedPreferences prefs = wallpaper.getSharedPreferences(
        "wallpaper_settings", Context.MODE_APPEND);
    prefs.registerOnSharedPreferenceChangeListener(this);
    // The null key applies every stored setting once, so the current values take effect before any
    // change arrives.
    onSharedPreferenceChanged(prefs, null);
  }

  /**
   * Redraw the wallpaper to force a repaint.
   */
  void redraw() {
    SurfaceHolder holder = getSurfaceHolder();
    Rect frame = holder.getSurfaceFrame();

    int screenWidth = frame.width();
    int width = scaledWidth(screenWidth);
    int height = frame.height();
    Canvas canvas = null;

    try {
      canvas = holder.lockCanvas();
      // lockCanvas returns null while the surface cannot be drawn. Zero sizes are also skipped.
      if (canvas != null && width > 0 && height > 0) {
        renderer.setCanvas(canvas);
        paint(width, height, canvas);
        paintBackground(screenWidth, height);
      }
    } finally {
      // Unlock only a canvas that was actually locked.
      if (canvas != null) {
        holder.unlockCanvasAndPost(canvas);
      }
    }
  }

  @Override
  public void onCreate(SurfaceHolder surfaceHolder) {
    super.onCreate(surfaceHolder);

    // Services and the session must exist before the state is fetched; the fields below are read
    // from that state.
    AndroidGmmDelegate.initServices(wallpaper);
    AndroidGmmDelegate.createSession();
    appComponent = AndroidGmmDelegate.create(wallpaper.getApplication()).getState();
    
    // set current locale
    Locale currentLocale = wallpaper.getResources().getConfiguration().locale;
    appComponent.setLocale(currentLocale, new EngineCallback(this));

    // redraw the wallpaper when the view is invalidated
    appComponent.getAndroidView().attachView(new RedrawView(this,
        wallpaper.getApplicationContext()));
    
    ((StyledTextBuilder) UiHelper.getInstance()).setContext(wallpaper);

    session = appComponent.getSession();
    mapView = appComponent.getMapView();
    mapHost =
        appComponent.getMapController().getOverlayController();
    // each fix of the host's location providers redraws the wallpaper around it
    mapHost.getNavigator().addListener(this);

    // Created before registerPreferences, because applying the settings may call redraw, which
    // paints through the renderer.
    renderer = new CanvasPainter(null);
    refreshMap(session);

    registerPreferences();

    // initiate three delayed redraws
    Runnable repainter = new RedrawRunnable(this);
    // The Handler posts to the looper of the thread running onCreate. The same runnable is posted
    // three times, redrawing at 1, 2 and 3 seconds.
    Handler handler = new Handler();
    handler.postDelayed(repainter, 1000);
    handler.postDelayed(repainter, 2000);
    handler.postDelayed(repainter, 3000);

    // log when the map wallpaper is set or unset
    SharedPreferences optionPrefs = wallpaper
        .getSharedPreferences("wallpaper_settings",
        Context.MODE_PRIVATE);
    // A preview only logs. Otherwise the set event is logged once and then recorded in the flag,
    // so it is not logged again until the flag is cleared on destroy.
    if (isPreview()) {
      Logger.log((short) 76, "a", "p");
    } else if (!optionPrefs.contains("is_wallpaper_set")
        || !optionPrefs.getBoolean("is_wallpaper_set",
            false)) {
      Logger.log((short) 76, "a", "s");
      wallpaper.getSharedPreferences("wallpaper_settings",
          Context.MODE_PRIVATE).edit().putBoolean(
              "is_wallpaper_set", true).commit();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    mapHost.getNavigator().removeListener(this);

    // A preview or a shutdown leaves the flag set. Only a real removal logs the event and clears
    // it.
    if (!isPreview() && !wallpaper.shutdownReceived) {
      Logger.log((short) 76, "a", "u");
      wallpaper.getSharedPreferences("wallpaper_settings",
          Context.MODE_PRIVATE).edit().putBoolean(
              "is_wallpaper_set", false).commit();
    }
    wallpaper.getSharedPreferences("wallpaper_settings", Context.MODE_APPEND)
        .unregisterOnSharedPreferenceChangeListener(this);
  }

  @Override
  public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep,
      float yOffsetStep, int xPixelOffset, int yPixelOffset) {
    super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep,
        xPixelOffset, yPixelOffset);
    // The launcher's pixel offset becomes the horizontal translation in paint.
    offsetX = xPixelOffset;
    redraw();
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
      String key) {
    // Traffic is changed only when the key exists; otherwise the current setting is kept.
    if (sharedPreferences.contains("show_traffic")) {
      appComponent.getMapController().setTrafficShown(sharedPreferences
          .getBoolean("show_traffic", false));
    }

    if (sharedPreferences.getBoolean("show_satellite",
        false)) {
      appComponent.getMapController().setMapType(1);
    }

    // show_terrain defaults to true, so a missing key still selects mode 2. It is checked after
    // satellite, so it wins when both are true.
    if (sharedPreferences.getBoolean("show_terrain", true)) {
      appComponent.getMapController().setMapType(2);
    }

    if (isVisible()) {
      redraw();
    }
  }

  /**
   * A new fix repaints the wallpaper, which paint centres on it.
   */
  public void onLocationResult(GeoPoint old, LocationManager2 source) {
    redraw();
  }

  /**
   * A provider's status leaves the drawn map as it is.
   */
  public void onCodeResult(int code, LocationManager2 source) {
  }

  @Override
  public void onSurfaceChanged(SurfaceHolder holder, int format, int width,
      int height) {
    super.onSurfaceChanged(holder, format, width, height);

    // A zero-sized surface leaves the map size unchanged and is not drawn.
    if (width > 0 && height > 0) {
      mapView.setSquareSize(scaledWidth(width), height);
      redraw();
    }
  }

  @Override
  public void onTouchEvent(MotionEvent event) {
    super.onTouchEvent(event);
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      // lastTapTime is updated only on a plain tap. A double tap or a large touch leaves it
      // unchanged.
      if (event.getDownTime() - lastTapTime <= ViewConfiguration
          .getDoubleTapTimeout()) {
        // double tap steps back
        switchMapType(false);
      } else if (LargeTouchLab.isLargeTouch(event)) {
        // a large touch steps forward
        switchMapType(true);
      } else {
        lastTapTime = event.getDownTime();
      }
    }
  }

  @Override
  public void onVisibilityChanged(boolean visible) {
    if (visible) {
      refreshMap(session);
      redraw();
    } else {
      // Pause only when running, matching the conditional resume in refreshMap.
      if (!session.isPaused()) {
        session.pause();
      }
      appComponent.getMapController().pause();
    }
  }
}
