/*
 * Shows the vector map on a SurfaceView whose drawing is done by a RenderThread. That thread
 * receives the surface callbacks and provides the ColorTable to which layers, style, theme, label
 * inset and route segments are forwarded. Touch events go to a GestureDetector whose listener is a
 * MapGestureListener bound to this view. The package-level handleTap, handleClick, handleLongPress
 * and drag turn screen points into map coordinates through a MapCamera built from the current
 * camera view state, offering them to layers from top to bottom and then to the TouchListener.
 * invalidate also asks the render thread to render, and resume, pause and destroy start, stop and
 * release that thread.
 */
package com.google.android.maps.driveabout.vector;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

import app.geo.proj.Quad;
import app.geo.proj.Vector2;

/**
 * SurfaceView that renders a vector map and dispatches touch input to its layers.
 */
public class VectorMapView extends SurfaceView {
  private ColorTable colorTable;
  protected CameraController camera;
  private GestureDetector gestureDetector;
  private TouchListener touchListener;
  private AbstractLayer pressedLayer;
  private MapGestureListener gestureListener;
  private RenderThread renderThread;
  /**
   * Long.MIN_VALUE means updateInteraction has not run yet.
   */
  private long lastTouchTime = Long.MIN_VALUE;
  /**
   * Set by requestFullRedraw and consumed by the next invalidate, which passes it to the render
   * thread once.
   */
  private volatile boolean fullRedraw;  // Any thread can flip this flag!
  
  
  public VectorMapView(final Context context) {
    super(context);
    init();
  }

  public VectorMapView(final Context context, AttributeSet attrs) {
    // This constructor skips init, which onFinishInflate runs, so until inflation finishes the
    // gesture detector and render thread are null.
    super(context, attrs);
  }
  
  private void init() {
    gestureListener = new MapGestureListener(this);
    gestureDetector = new GestureDetector(gestureListener);
    gestureDetector.setIsLongpressEnabled(false);
    gestureDetector.setOnDoubleTapListener(gestureListener);
    setFocusable(true);
    setClickable(true);

    renderThread = new RenderThread(getContext().getResources(), getHolder());
    colorTable = renderThread.getColorTable();
    getHolder().setType(SurfaceHolder.SURFACE_TYPE_GPU);
    // The render thread receives the surface lifecycle callbacks.
    getHolder().addCallback(renderThread);
  }  
  
  private float getDensity() {
    return getResources().getDisplayMetrics().density;
  }

  /**
   * Forwards a drag by dx/dy to the touch listener.
   */
  void drag(float dx, float dy) {
    if (touchListener != null) {
      touchListener.onDrag(this, dx, dy);
    }
  }

  /**
   * Must be called before any tap, click, long press or getViewBounds, since those all read
   * camera.
   */
  public void setCamera(CameraController camera) {
    this.camera = camera;
    this.camera.setCallback(renderThread);
    colorTable.setCamera(this.camera);
  }
  
  /**
   * Register a listener for input events (like long-press).
   * 
   * @see TouchListener
   */
  public void setTouchListener(TouchListener touchListener) {
    this.touchListener = touchListener;
  }

  public void addLayer(AbstractLayer layer) {
    colorTable.addLayer(layer);
  }

  public void setLayers(List layersList) {
    colorTable.setLayers(layersList);
  }

  public void setStyle(int mapView) {
    colorTable.setStyle(mapView);
  }

  /** Keeps the map labels this many pixels away from the edges of the view. */
  public void setOverlayInset(int px) {
    colorTable.setLabelInset(px);
  }

  /** The route's labelled road segments, labelled first; null for none. */
  public void setSegments(ArrayList segments) {
    colorTable.setSegments(segments);
    invalidate();
  }

  void handleTap(int x, int y) {
    // A fresh MapCamera from the current view state converts screen pixels to map coordinates.
    final MapCamera viewport =
        new MapCamera(camera.getViewState(), getWidth(), getHeight(), getDensity());
    final Vector2 tapPoint = viewport.screenToMap(x, y);
    final ArrayList layers = colorTable.getLayers();

    // First, iterate over all the layers in order from top to bottom: the first
    // one to respond the gesture 'owns' the pointer.
    boolean handled = false;
    for (int i = layers.size() - 1; i >= 0; --i) {
      if (((AbstractLayer) layers.get(i)).onLongPress(x, y, tapPoint, viewport)) {
        handled = true;
        break;
      }
    }
    // Layers are asked through onLongPress; the listener's onTap runs only if no layer claimed the
    // tap, and the view redraws either way.
    if (!handled && touchListener != null) {
      touchListener.onTap(this);
    }
    this.invalidate();
  }

  public void removeLayer(AbstractLayer layer) {
    colorTable.removeLayer(layer);
    // A removed layer that is still pressed is detached at once.
    if (pressedLayer == layer) {
      releasePressedLayer();
    }
  }
  
  public void setTheme(int theme) {
    colorTable.setTheme(theme);
 }
  
  void handleLongPress(int x, int y) {
    final MapCamera vp = new MapCamera(
      camera.getViewState(), getWidth(), getHeight(), getDensity());
    final Vector2 mapCoord = vp.screenToMap(x, y);

    if (touchListener != null) {
      touchListener.onLongPress(this, mapCoord);
    }
    this.invalidate();
  }
  
  /**
   * Remove all layers from this display.
   */
  public void clearLayers() {
    colorTable.setLayers((List) null);
  }

  void handleClick(int x, int y) {
    final MapCamera vp = new MapCamera(
      camera.getViewState(), getWidth(), getHeight(), getDensity());
    final ArrayList layers = colorTable.getLayers();
    for (int i = layers.size() - 1; i >= 0; --i) {
      AbstractLayer layer = (AbstractLayer) layers.get(i);
      if (layer.onClick(x, y, vp)) {
        // The first claiming layer stays pressed until ACTION_UP, pause or its removal detaches
        // it.
        pressedLayer = layer;
        this.invalidate();
        break;
      }
    }
  }

  public synchronized void requestFullRedraw() {
    fullRedraw = true;
  }

  public void resume() {
    renderThread.start();
    this.invalidate();
  }

  public void pause() {
    releasePressedLayer();
    renderThread.stop();
  }

  public void destroy() {
    renderThread.release();
  }

  public void updateInteraction() {
    final long currentTouchTime = SystemClock.uptimeMillis();
    // The MIN_VALUE check also keeps currentTouchTime - lastTouchTime from overflowing. Example:
    // calls at 1000 and 15000 ms are 14000 ms apart, under 20000, so the map is interactive; the
    // first call never is.
    final boolean interactive =
        lastTouchTime != Long.MIN_VALUE && (currentTouchTime - lastTouchTime) < 20000L;
    if (interactive) {
      colorTable.setInteractive(true);
    } else {
      colorTable.setInteractive(false);
    }
    lastTouchTime = currentTouchTime;
  }
  
  @Override
  public void invalidate() {
    super.invalidate();
    // renderThread is null until init runs, so an earlier call only does the view's own
    // invalidate.
    if (renderThread != null) {
      boolean keepRefs;
      // Shares the lock with requestFullRedraw so the flag is read and reset in one step, and each
      // full redraw request reaches the render thread once.
      synchronized (this) {
        keepRefs = fullRedraw;
        fullRedraw = false;
      }
      renderThread.requestRender(keepRefs);
    }
  }

  public CameraController getCamera() {
    return camera;
  }
 
  public Quad getViewBounds() {
    // A new MapCamera is built on each call, so the bounds follow the camera's current view state.
    return new MapCamera(camera.getViewState(), getWidth(), getHeight(),
       getDensity()).getBounds();
  }

  /** Detaches and clears the pressed layer, if any. */
  void releasePressedLayer() {
    if (pressedLayer != null) {
      pressedLayer.onDetach();
      pressedLayer = null;
      this.invalidate();
    }
  }

  /** Called when the view has been inflated from XML. */
  @Override
  public void onFinishInflate() {
    super.onFinishInflate();
    init();
  }
    
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Returning false lets a disabled or unclickable view pass the event on.
    if (!isEnabled() || !isClickable()) {
      return false;
    }

    gestureDetector.onTouchEvent(event);
    if (event.getAction() == MotionEvent.ACTION_UP) {
      releasePressedLayer();
    }

    if (event.getAction() == MotionEvent.ACTION_MOVE) {
        // Throttle move events.
        try {
          // This blocks the thread that delivers touch events for 20 ms on every move event.
          Thread.sleep(20);
        } catch (InterruptedException e) {
          // The interrupt flag is restored rather than lost.
          Thread.currentThread().interrupt();
        }

    }
    return true;
  }

  @Override
  public void onWindowFocusChanged(boolean hasWindowFocus) {
    super.onWindowFocusChanged(hasWindowFocus);
    renderThread.setFocus(hasWindowFocus);
  }
}
