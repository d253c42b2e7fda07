package com.google.android.maps.driveabout.vector;

import android.content.res.Resources;
import android.view.SurfaceHolder;

import app.geo.proj.Quad;
import app.geo.proj.Shape;
import app.geo.proj.TileKey;
import app.geo.proj.Vector2;
import app.maps.util.MapsUtils;
import tilecache.TileStoreRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the layers of a {@link VectorMapView} on its surface, on a thread of its own. A frame is
 * drawn when one is asked for and the thread is running with a surface; while the camera
 * animates, frames follow one another. States follow {@link RenderStateMachine}: start creates the
 * thread and runs it, stop pauses it, release ends it.
 */
class RenderThread implements Runnable, SurfaceHolder.Callback, ReadyListener {

  /** Layers are drawn in two passes, each layer in priority order. */
  private static final int PASSES = 2;
  /** Gap between animation frames while the user is not interacting, in milliseconds. */
  private static final long IDLE_FRAME_DELAY = 100L;
  /** Time the labeler may take in each frame, in milliseconds of thread time. */
  private static final int LABEL_TIME = 8;

  private final ColorTable colorTable = new ColorTable();
  private final Resources resources;
  private final SurfaceEglHelper egl;
  private final RenderStateMachine states = new RenderStateMachine();
  private final LayerOrderComparator order = new LayerOrderComparator();

  /**
   * The scene's own layers, drawn under and over the view's layers: the vector map, made once its
   * tile store runs, the labels of its tiles and of the route, opaque ones above translucent, and
   * the haze where a tilted view reaches past the ground it may show.
   */
  private DisplayLayer mapLayer;
  private final RouteRenderer horizon = new RouteRenderer();
  private final MapLabeler labeler = new MapLabeler();
  private final OverlayGroup opaqueLabels = new OverlayGroup(1);
  private final OverlayGroup translucentLabels = new OverlayGroup(2);
  private MapCamera labeledCamera;
  private ArrayList labeledSegments;
  private int labeledTiles;

  private Thread thread;
  private boolean hasSurface;
  private boolean eglActive;
  private boolean renderRequested;
  private boolean attachRequested;
  private boolean sizeChanged;
  private int width;
  private int height;

  RenderThread(Resources resources, SurfaceHolder holder) {
    this.resources = resources;
    this.egl = new SurfaceEglHelper(holder);
    opaqueLabels.setChildren(labeler);
    translucentLabels.setChildren(labeler);
  }

  ColorTable getColorTable() {
    return colorTable;
  }

  /**
   * Creates and runs the thread the first time; later calls resume a paused one.
   */
  synchronized void start() {
    if (states.getState() == 0) {
      states.transitionTo(1);
      thread = new Thread(this, "RenderThread");
      thread.start();
    }
    if (states.getState() == 1 || states.getState() == 3) {
      states.transitionTo(2);
      renderRequested = true;
      notifyAll();
    }
  }

  synchronized void stop() {
    if (states.getState() == 2) {
      states.transitionTo(3);
    }
  }

  /**
   * Ends the thread, which lets go of EGL, and waits a moment for it.
   */
  void release() {
    Thread ending;
    synchronized (this) {
      stop();
      if (states.getState() == 1 || states.getState() == 3) {
        states.transitionTo(4);
      }
      notifyAll();
      ending = thread;
    }
    if (ending != null && ending != Thread.currentThread()) {
      try {
        ending.join(1000L);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
  }

  /**
   * @param full also has every layer drop and rebuild its GL data
   */
  synchronized void requestRender(boolean full) {
    renderRequested = true;
    attachRequested |= full;
    notifyAll();
  }

  synchronized void setFocus(boolean hasFocus) {
    // A window that gets the focus back may have lost what was on the surface.
    if (hasFocus) {
      requestRender(false);
    }
  }

  /**
   * The camera started an animation: frames are needed.
   */
  @Override
  public void onReady(boolean hasData) {
    requestRender(false);
  }

  @Override
  public synchronized void surfaceCreated(SurfaceHolder holder) {
    hasSurface = true;
    renderRequested = true;
    notifyAll();
  }

  @Override
  public synchronized void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    width = w;
    height = h;
    sizeChanged = true;
    renderRequested = true;
    notifyAll();
  }

  /**
   * Returns once the thread no longer draws on the surface.
   */
  @Override
  public synchronized void surfaceDestroyed(SurfaceHolder holder) {
    hasSurface = false;
    notifyAll();
    while (eglActive && thread != null && thread.isAlive() && states.getState() != 4) {
      try {
        wait();
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return;
      }
    }
  }

  @Override
  public void run() {
    GL10 gl = null;
    try {
      while (true) {
        boolean resize;
        boolean attach;
        int w;
        int h;
        synchronized (this) {
          while (true) {
            if (states.getState() == 4) {
              return;
            }
            if (!hasSurface && gl != null) {
              shutdownEgl();
              gl = null;
            }
            if (states.getState() == 2 && hasSurface && width > 0 && height > 0
                && renderRequested) {
              break;
            }
            wait();
          }
          renderRequested = false;
          resize = sizeChanged;
          sizeChanged = false;
          attach = attachRequested;
          attachRequested = false;
          w = width;
          h = height;
        }
        if (gl == null) {
          gl = egl.start();
          synchronized (this) {
            eglActive = true;
          }
          // A new context has none of the old GL data.
          IconCache.init(resources, new GlFrame(gl));
          resize = true;
          attach = true;
        }
        if (resize) {
          gl.glViewport(0, 0, w, h);
        }
        boolean animating = drawFrame(gl, w, h, attach);
        egl.swapBuffers();
        if (animating) {
          if (!colorTable.isInteractive()) {
            Thread.sleep(IDLE_FRAME_DELAY);
          }
          requestRender(false);
        }
      }
    } catch (EglException e) {
      MapsUtils.logError("Vector map rendering stopped", e);
    } catch (InterruptedException e) {
      // Ends the thread.
    } finally {
      synchronized (this) {
        shutdownEgl();
      }
    }
  }

  /**
   * Must hold the lock.
   */
  private void shutdownEgl() {
    if (eglActive) {
      IconCache.shutdown();
      egl.shutdown();
      eglActive = false;
      notifyAll();
    }
  }

  /**
   * Draws one frame; returns whether the camera is still animating.
   */
  private boolean drawFrame(GL10 gl, int w, int h, boolean attach) {
    int mode = colorTable.getMode();
    int[] background = ColorTable.getComponents(mode);
    gl.glClearColorx(background[0], background[1], background[2], background[3]);
    gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
    CameraController controller = colorTable.getCamera();
    if (controller == null) {
      return false;
    }
    MapCamera camera = new MapCamera(controller.getViewState(), w, h,
        resources.getDisplayMetrics().density, Thread.currentThread());
    // Advances the camera's animation and applies its state to the camera.
    int animation = controller.getPriority(camera);

    gl.glMatrixMode(GL10.GL_PROJECTION);
    gl.glLoadMatrixf(camera.getProjectionMatrix(), 0);
    gl.glMatrixMode(GL10.GL_MODELVIEW);
    gl.glLoadMatrixf(camera.getModelMatrix(), 0);

    ArrayList layers = colorTable.getLayers();
    if (mapLayer == null && TileStoreRegistry.contains("map")) {
      mapLayer = DisplayLayer.create("map");
    }
    if (mapLayer != null) {
      layers.add(mapLayer);
    }
    layers.add(opaqueLabels);
    layers.add(translucentLabels);
    layers.add(horizon);
    Collections.sort(layers, order);
    ArrayList visible = new ArrayList(layers.size());
    for (int i = 0; i < layers.size(); i++) {
      AbstractLayer layer = (AbstractLayer) layers.get(i);
      if (attach) {
        layer.onAttach();
      }
      // Tile layers ask for a frame through this when a tile arrives.
      layer.onTouch(this);
      if (layer.shouldDraw(camera)) {
        visible.add(layer);
      }
    }
    if (attach) {
      // The labels' textures went with the old context.
      labeler.clearAll();
      labeler.requestRelabel();
      labeledCamera = null;
    }
    boolean labeling = placeLabels(camera, layers);
    GlFrame frame = new GlFrame(gl);
    for (int pass = 0; pass < PASSES; pass++) {
      for (int i = 0; i < visible.size(); i++) {
        frame.pushState();
        ((AbstractLayer) visible.get(i)).draw(frame, camera, mode, pass);
        frame.popState();
      }
    }
    return animation != 0 || labeling;
  }

  /**
   * Starts a labeling pass when the camera, the route's segments or the loaded map tiles changed,
   * else goes on with the current one. Returns whether labels are left to place.
   */
  private boolean placeLabels(MapCamera camera, ArrayList layers) {
    LabelCollector records = new LabelCollector();
    int tiles = 0;
    for (int i = 0; i < layers.size(); i++) {
      if (layers.get(i) instanceof DisplayLayer) {
        DisplayLayer layer = (DisplayLayer) layers.get(i);
        List keys = layer.getSource().collectItems(camera);
        for (int k = 0; k < keys.size(); k++) {
          Overlay tile = layer.getCache().peekTile((TileKey) keys.get(k));
          if (tile instanceof ElementGroup) {
            ((ElementGroup) tile).collectLabels(records);
            tiles++;
          }
        }
      }
    }
    ArrayList segments = colorTable.getSegments();
    if (segments != labeledSegments) {
      labeler.requestRelabel();
    }
    if (segments != labeledSegments || tiles != labeledTiles || !camera.equals(labeledCamera)) {
      labeledCamera = camera;
      labeledSegments = segments;
      labeledTiles = tiles;
      labeler.startLabeling(camera, labelFrame(camera, colorTable.getLabelInset()),
          segments == null ? null : segments.iterator(), records, LABEL_TIME);
    } else if (labeler.hasMoreWork()) {
      labeler.updateLabels(camera, LABEL_TIME);
    }
    return labeler.hasMoreWork();
  }

  /**
   * The visible ground less the inset at each edge of the view.
   */
  private static Shape labelFrame(MapCamera camera, int inset) {
    Quad seen = camera.getVisibleBounds();
    if (inset <= 0 || seen.getVertex2() == null) {
      return seen;
    }
    int top = camera.worldToScreenInt(seen.getVertex2())[1] + inset;
    int bottom = camera.getViewHeight() - inset;
    int right = camera.getViewWidth() - inset;
    Vector2 bottomLeft = camera.screenToMap(inset, bottom);
    Vector2 bottomRight = camera.screenToMap(right, bottom);
    Vector2 topLeft = camera.screenToMap(inset, top);
    Vector2 topRight = camera.screenToMap(right, top);
    if (top >= bottom || inset >= right || bottomLeft == null || bottomRight == null
        || topLeft == null || topRight == null) {
      return seen;
    }
    return Quad.of(bottomLeft, bottomRight, topLeft, topRight);
  }
}
