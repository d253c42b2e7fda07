/*
 * Renders one textured shape, keeping full, mid and coarse detail copies and choosing one by
 * camera zoom. shouldDraw and rebuild clip the chosen copy to a box around the view and simplify
 * each piece, then set dirty. draw calls refresh, which turns those pieces into vertices, texture
 * coordinates and triangle indices. drawFills then draws them with the icon texture chosen by
 * detailMode. refresh also runs when the camera distance drifts more than 1.25 times from the last
 * refresh.
 */
package com.google.android.maps.driveabout.vector;

import app.geo.proj.BoundingRect;
import app.geo.proj.CoordList;
import app.geo.proj.PolylineClipper;
import app.geo.proj.Vector2;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * A layer that renders a single surface.
 * The layer keeps the shape at several levels of detail and, when needed,
 * clips and simplifies it to cover the area around the camera.
 *
 */
public class SurfaceLayer extends AbstractLayer {

  /**
   * Holds the shape and per-point values as passed in. midDetail and coarseDetail are derived from
   * it by ensureDetails and stay null until a zoom of 10 or below is drawn.
   */
  private final ShapeIndexEntry fullDetail;

  private ShapeIndexEntry midDetail;

  private ShapeIndexEntry coarseDetail;

  /**
   * A zoom above 10 uses full detail, above 6 up to 10 uses mid detail, and 6 or below uses coarse
   * detail.
   */
  private ShapeIndexEntry selectDetail(float zoom) {
    if (zoom > 10.0f) {
      return fullDetail;
    } else {
      ensureDetails();
      if (zoom > 6.0f) {
        return midDetail;
      } else {
        return coarseDetail;
      }
    }
  }

  /**
   * Keeps the points flagged by simplifyFlags, plus any point whose value differs from the next
   * point's value. For example, 5 points flagged T,F,F,T,T keep 3 points in a 9-int array. k
   * counts the kept points and indexes both newValues and writeTo.
   */
  static ShapeIndexEntry simplify(ShapeIndexEntry entry, float scale, int minDist) {
    boolean[] needed = entry.key.simplifyFlags(scale, minDist);
    int[] values = entry.values;
    if (values != null) {
      // Mark all points adjacent to a change in value.
      for (int k = 1; k < needed.length - 1; ++k) {
        if (values[k] != values[k + 1]) {
          needed[k] = true;
        }
      }
    }

    int size = 0;
    for (int i = 0; i < needed.length; ++i) {
      if (needed[i]) {
        ++size;
      }
    }
    // Nothing was dropped, so the same entry object is returned unchanged.
    if (size == entry.key.size()) {
      return entry;
    }

    int[] newValues = null;
    if (entry.values != null) {
      newValues = new int[size];
    }

    int[] src = new int[size * 3];
    Vector2 point = new Vector2();
    int k = 0;
    for (int i = 0; i < needed.length; ++i) {
      if (needed[i]) {
        entry.key.getPoint(i, point);
        point.writeTo(src, k);
        if (newValues != null) {
          newValues[k] = entry.values[i];
        }
        ++k;
      }
    }

    return new ShapeIndexEntry(CoordList.fromArray(src), newValues);
  }

  /**
   * List of the active tiles
   */
  private final ArrayList tiles;

  /**
   * Bounds of the currently active surface.
   */
  private BoundingRect bounds;

  /**
   * Camera distance when last built.
   */
  private float lastScale;

  /**
   * Camera distance at the last refresh. It starts at 0, so the first needsRebuild call returns
   * true for any positive distance.
   */
  private float referenceScale;

  /**
   * Whether this object has been changed by another thread.
   */
  private boolean dirty;

  /**
   * Whether the per-point values are used when building the geometry.
   */
  private boolean filled;

  /**
   * Used as the IconCache id of the fill texture. It starts from the constructor's order argument.
   */
  private int detailMode;

  /**
   * Texture resolution adjustment.
   */
  private final float tileScale;

  private final int layerOrder;

  /**
   * Fill geometry
   */
  private final VertexBuffer fillVertices;

  private final TexCoordArray lineVertices;

  private final TriangleIndexBuffer edgeVertices;

  private final PolylineBuilder renderer;

  /**
   * Returned as the layer priority, 150000 unless setMaxDistance changes it.
   */
  private int maxDistance;

  public SurfaceLayer(CoordList shape,
                      int order,
                      int coordOffset,
                      int[] indices,
                      float width) {
    fullDetail = new ShapeIndexEntry(shape, indices);

    detailMode = order;

    tileScale = width;

    tiles = new ArrayList();

    layerOrder = coordOffset;

    fillVertices = new VertexBuffer(32);

    lineVertices = new TexCoordArray(32);

    edgeVertices = new TriangleIndexBuffer(32);

    renderer = new PolylineBuilder();

    maxDistance = 150000;
  }

  /**
   * drawTile builds the geometry with the same bounds minimum and width used in this transform, so
   * the two must change together.
   */
  private void drawFills(GlFrame ctx, MapCamera cam) {
    GL10 gl = ctx.getGl();

    // Centre geometry at base of box and scale.
    Vector2 origin = bounds.getMin();
    float limit = bounds.getWidth();
    CameraTransforms.applyTransform(gl, cam, origin, limit);

    ctx.beginFill();
    ctx.disableDepthTest();
    // Enable GL_TEXTURE_2D and set up appropriate blend modes to
    // allow us to render translucent overlays
    ctx.enableTexturing();
    gl.glBlendFunc(1, 771);
    gl.glTexEnvx(8960, 8704, 7681);
    fillVertices.bindVertices(gl);
    lineVertices.bindTexCoords(gl);

    IconCache.getIcon(detailMode).bind(gl);

    edgeVertices.draw(gl, 4);
  }

  /**
   * The line width passed to buildLoop is metersPerPixel times tileScale. Per-point values reach
   * addIndices only when filled is set.
   */
  private void drawTile(ShapeIndexEntry entry, MapCamera cam) {
    Vector2 origin = bounds.getMin();
    int limit = bounds.getWidth();
    float tileWidth = cam.getMetersPerPixel() * tileScale;
    renderer.buildLoop(entry.key, tileWidth, true, origin, limit, fillVertices, edgeVertices);
    int[] indices = filled ? entry.values : null;
    renderer.addIndices(entry.key.size(), true, layerOrder, indices, lineVertices);
  }

  /**
   * For example, zoom 10 gives (2 << 20) / 256 = 8192, and zoom 6 gives 131072.
   */
  private static int scaleForZoom(int zoom) {
    return ((2 << (30 - zoom)) / 256);
  }

  /**
   * Builds both copies together on the first call. Coarse detail is derived from mid detail, not
   * from full detail.
   */
  private void ensureDetails() {
    if (midDetail == null) {
      midDetail = simplify(fullDetail, scaleForZoom(10), 8);
      coarseDetail = simplify(midDetail, scaleForZoom(6), 1);
    }
  }

  /**
   * Takes and clears the dirty flag under the lock. Otherwise it refreshes once the distance
   * leaves the range reference/1.25 to reference×1.25, e.g. outside 800–1250 for a reference of
   * 1000.
   */
  private boolean needsRebuild(MapCamera cam) {
    synchronized (this) {
      if (dirty) {
        dirty = false;
        return true;
      }
    }

    float reference = referenceScale;
    float height = cam.getDistance();
    return (height > reference * 1.25f) || (height < reference / 1.25f);
  }

  /**
   * Rebuilds when the distance has doubled or halved since the last rebuild (above 2000 or below
   * 500 for 1000), or when the view leaves the built bounds.
   */
  private boolean isStale(MapCamera cam) {
    if (bounds == null) {
      // Nothing has been rendered yet.
      return true;
    }

    float currentScale = lastScale;
    float height = cam.getDistance();
    if ((height > currentScale * 2.0f) || (height < currentScale / 2.0f)) {
      return true;
    }

    return !bounds.containsShape(cam.getBounds());
  }

  /**
   * Pads the camera box by four times its size on every side, so a 100-wide view yields a 900-wide
   * region. This leaves room to move before isStale triggers. Vertex buffers are untouched here;
   * refresh rebuilds them.
   */
  private void rebuild(MapCamera cam) {
    BoundingRect camBounds = cam.getBounds().bounds();
    int currentWidth = camBounds.getWidth();
    int currentHeight = camBounds.getHeight();
    Vector2 expand = new Vector2(currentWidth * 4, currentHeight * 4);
    Vector2 min = camBounds.getMin().minus(expand);
    Vector2 max = camBounds.getMax().plus(expand);

    BoundingRect cameraBounds = new BoundingRect(min, max);

    tiles.clear();
    PolylineClipper finder = new PolylineClipper(cameraBounds);
    ShapeIndexEntry entry = selectDetail(cam.getZoom());
    if (entry.values == null) {
      ArrayList output = new ArrayList();
      finder.tracePaths(entry.key, output);
      for (int k = 0; k < output.size(); ++k) {
        tiles.add(new ShapeIndexEntry((CoordList) output.get(k), null));
      }
    } else {
      ArrayList outputShapes = new ArrayList();
      ArrayList outputValues = new ArrayList();
      finder.tracePaths(entry.key, entry.values, outputShapes, outputValues);
      for (int k = 0; k < outputShapes.size(); ++k) {
        tiles.add(new ShapeIndexEntry((CoordList) outputShapes.get(k), (int[])outputValues.get(k)));
      }
    }

    // Each clipped piece is simplified at the scale for one zoom level finer than the camera's.
    int scale = scaleForZoom((int) cam.getZoom() + 1);
    for (int k = 0; k < tiles.size(); ++k) {
      ShapeIndexEntry original = (ShapeIndexEntry) tiles.get(k);
      tiles.set(k, simplify(original, scale, 1));
    }

    lastScale = cam.getDistance();
    bounds = cameraBounds;
  }

  /**
   * Clears all three geometry buffers and re-emits every piece. This keeps the vertices, texture
   * coordinates and indices in step.
   */
  private void refresh(MapCamera cam) {
    fillVertices.clear();
    edgeVertices.reset();
    lineVertices.reset();

    for (int k = 0; k < tiles.size(); ++k) {
      ShapeIndexEntry tile = (ShapeIndexEntry) tiles.get(k);
      drawTile(tile, cam);
    }
    referenceScale = cam.getDistance();
  }

  @Override
  public int getPriority() {
    return maxDistance;
  }

  public void setDetailMode(int mode) {
    detailMode = mode;
  }

  @Override
  public void draw(GlFrame ctx, MapCamera cam, int pass, int stage) {
    if (stage != 0) {
      return;
    }

    // On the first draw, nothing has been clipped yet, so the pieces are built here before refresh
    // uses them.
    if (bounds == null) {
      rebuild(cam);
    }

    if (needsRebuild(cam)) {
      refresh(cam);
    }

    if (fillVertices.getVertexCount() > 0) {
      GL10 gl = ctx.getGl();
      gl.glPushMatrix();
      drawFills(ctx, cam);
      gl.glPopMatrix();
    }
  }

  /**
   * May run apart from draw. The synchronized dirty flag hands a fresh clip result to draw, which
   * then calls refresh. It always returns true.
   */
  @Override
  public boolean shouldDraw(MapCamera cam) {
    if (isStale(cam)) {
      rebuild(cam);
      synchronized (this) {
        dirty = true;
      }
    }
    return true;
  }

  public void setMaxDistance(int distance) {
    maxDistance = distance;
  }

  /**
   * Marks dirty only on an actual change, so the next draw refreshes with or without per-point
   * values.
   */
  public synchronized void setFilled(boolean fill) {
    if (filled != fill) {
      filled = fill;
      dirty = true;
    }
  }

}
