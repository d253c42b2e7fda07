/*
 * Wraps one map tile's records as a set of drawable children. create takes the tile's key and,
 * when the record is a MarkerTile, walks its feature iterator once, turning each run of records
 * into a renderer chosen by the type of the run's first record. Bitmap overlays are also kept so
 * clear can release them, and dash records are set aside for labeling. draw applies the tile's
 * transform and draws every child in insertion order. collectLabels hands label sources to a
 * LabelCollector, and isActive reports whether the tile's expiry time has passed.
 */
package com.google.android.maps.driveabout.vector;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import app.geo.proj.BoundingRect;
import app.geo.proj.BlobEntry;
import app.geo.proj.Feature;
import app.geo.proj.FeatureIterator;
import app.geo.proj.GeometryEntry;
import app.geo.proj.LabelEntry;
import app.geo.proj.MarkerTile;
import app.geo.proj.RoadSegment;
import app.geo.proj.DashRecord;
import app.geo.proj.Record;
import geo.TriangleRecord;
import app.geo.proj.TileKey;
import app.geo.proj.TileRecord;

/**
 *  Represents a tile record and all drawable tiles within it
 */


public class ElementGroup implements Overlay {
  private final TileKey mapView;
  /**
   * Bounds of the tile key, computed once; drawChildren uses its minimum corner and width to place
   * the tile.
   */
  private final BoundingRect styleSet;
  /**
   * -1 means no expiry; only MarkerTile input sets a real time.
   */
  private long expiryTime = -1L;

  private ElementGroup(TileKey origin) {
    this.mapView = origin;
    this.styleSet = mapView.toRect();
  }

  /**
   * Any other TileRecord yields a group with no children and no expiry, which draws nothing and
   * never becomes active.
   */
  public static ElementGroup create(TileRecord element) {
    ElementGroup out = new ElementGroup(element.getTileKey());
    if (element instanceof MarkerTile) {
      final MarkerTile marker = (MarkerTile)element;
      out.collectChildren(marker);
      out.expiryTime = marker.getExpiryTime();
    }
    return out;
  }

  private final ArrayList drawables = new ArrayList();
  private final ArrayList animatedElements = new ArrayList();
  private final ArrayList labelItems = new ArrayList();

  private void collectChildren(MarkerTile marker) {
    drawables.clear();
    TileKey boundary = marker.getTileKey();
    FeatureIterator iter = marker.features();
    // Precompute all the children of this tile as drawable overlays.
    // The factories advance the iterator themselves.
    while (iter.hasNext()) {
      // peek rather than next, so the factory chosen below still sees the first record of its run.
      Record rec = iter.peek();
      if (rec instanceof RoadSegment) {
        drawables.add(PathLayer.create(boundary, iter));
      } else if (rec instanceof Feature) {
        drawables.add(StrokeLayer.create(boundary, iter));
      } else if (rec instanceof TriangleRecord) {
        drawables.add(ArrowMesh.build(boundary, iter));
      } else if (rec instanceof GeometryEntry) {
        drawables.add(LineLayer.create(boundary, iter));
      } else if (rec instanceof LabelEntry) {
        drawables.add(LineLayer.create(boundary, iter));
      } else if (rec instanceof BlobEntry) {
        final BitmapTileOverlay element = BitmapTileOverlay.fromTile(boundary, iter);
        drawables.add(element);
        animatedElements.add(element);
      } else if (rec instanceof DashRecord) {
        // Dash records are not drawn here; collectLabels passes them to the label collector.
        labelItems.add(rec);
        iter.next();
      } else {
        // Unrecognised records are skipped, and advancing here is what keeps the loop from
        // spinning on them.
        iter.next();
      }
    }
  }

  private void drawChildren(GlFrame frame, MapCamera viewport, int pass, int pri) {
    GL10 gl10 = frame.getGl();
    // The push and pop bracket the tile transform so it does not carry over into later tiles.
    gl10.glPushMatrix();
    CameraTransforms.applyTransform(gl10, viewport, styleSet.getMin(),
        styleSet.getWidth());
    for (int i = 0; i < drawables.size(); ++i) {
      // Each child draws inside its own pushed state, so state one child changes is restored
      // before the next child draws.
      frame.pushState();
      ((Renderable) drawables.get(i)).draw(frame, viewport, pass, pri);
      frame.popState();
    }
    gl10.glPopMatrix();
  }

  @Override
  public void clear() {
    // Only the bitmap overlays are released; no other child is touched here.
    for (int i = 0; i < animatedElements.size(); ++i) {
      ((BitmapTileOverlay) animatedElements.get(i)).release();
    }
  }

  @Override
  public void draw(GlFrame frame, MapCamera camera, int pass, int pri) {
    // Pass 4 is not drawn by tile groups.
    if (pass == 4) {
      return;
    }

    GL10 gl10 = frame.getGl();
    frame.enableStates();
    gl10.glPushMatrix();
    drawChildren(frame, camera, pass, pri);
    gl10.glPopMatrix();
  }
  
  public void collectLabels(LabelCollector labels) {
    // Dash records go first, then labels from each path and stroke layer in drawing order; other
    // children add none.
    labels.add(labelItems.iterator());
    for (int i = 0; i < drawables.size(); ++i) {
      Renderable renderable = (Renderable) drawables.get(i);
      if (renderable instanceof PathLayer) {
        PathLayer path = (PathLayer) renderable;
        labels.add(path.getLabels().iterator());
      } else if (renderable instanceof StrokeLayer) {
        StrokeLayer lines = (StrokeLayer) renderable;
        labels.add(lines.getLabels().iterator());
      }
    }
  }

  /** Return the key of this tile. */
  @Override
  public TileKey getOrigin() {
    return mapView; 
  }
  
  @Override
  public boolean isActive() {
    // Example: with expiry 5000 this is true only once the clock reads 5001 or later; the default
    // -1 is never active.
    return expiryTime >= 0 && System.currentTimeMillis() > expiryTime;
  }
}
