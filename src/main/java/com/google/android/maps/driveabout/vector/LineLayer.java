/*
 * Builds line segments for one tile from the records at the front of a feature iterator, then
 * draws them in one GL_LINES call. create consumes GeometryEntry and LabelEntry records in order
 * and stops at the first other record, leaving it in the iterator. Each accepted feature's
 * coordinates are made relative to the tile's minimum corner and scaled by the tile width. Every
 * vertex of a feature gets that feature's first style value as its color. Drawing happens only in
 * modes 1 and 3 on pass 0 or earlier.
 */
package com.google.android.maps.driveabout.vector;

import app.geo.proj.BoundingRect;
import app.geo.proj.CoordList;
import app.geo.proj.FeatureIterator;
import app.geo.proj.GeometryEntry;
import app.geo.proj.LabelEntry;
import app.geo.proj.Record;
import app.geo.proj.Style;
import app.geo.proj.TileKey;
import app.geo.proj.Vector2;

import javax.microedition.khronos.opengles.GL10;

public class LineLayer implements Renderable {

  /**
   * The vertex and color buffers grow in step: each feature appends as many color entries as
   * vertices.
   */
  private VertexBuffer vertexBuffer = new VertexBuffer(32);
  private ColorBuffer indexBuffer = new ColorBuffer(32);
  /**
   * Reused for every coordinate read, so no vector is allocated per point.
   */
  private Vector2 scratchPoint = new Vector2();

  private LineLayer() {
  }

  static public LineLayer create(TileKey key, FeatureIterator features) {
    BoundingRect boundingRect = key.toRect();
    LineLayer lr = new LineLayer();
    while (features.hasNext()) {
      // peek leaves an unhandled record in the iterator when the loop breaks; next() advances only
      // after a record was added.
      Record record = features.peek();
      if (record instanceof GeometryEntry) {
        GeometryEntry linestring = (GeometryEntry) record;
        lr.addLineString(key, boundingRect, linestring);
      } else if (record instanceof LabelEntry) {
        LabelEntry polygon = (LabelEntry) record;
        lr.addPolygonOutline(key, boundingRect, polygon);
      } else break;
      features.next();
    }
    return lr;
  }

  private void addLineString(TileKey key, BoundingRect boundingRect,
                             GeometryEntry linestring) {
    Style tags = linestring.getTags();

    // Features with no style values, a zero first scale or a zero first value add nothing.
    if (tags.getValueCount() == 0 ||
        tags.getScale(0) == 0.0f ||
        tags.getValue(0) == 0) {
      return;
    }

    CoordList geometry = linestring.getGeometry();
    // Each segment gets two vertices of its own. For example, 4 points give 3 segments and 6
    // vertices: (p0,p1), (p1,p2), (p2,p3). Math.max keeps an empty list at zero.
    int pointCount = Math.max(geometry.size() - 1, 0) * 2;

    Vector2 origin = boundingRect.getMin();
    int tileSize = boundingRect.getWidth();

    // Capacity covers the vertices already stored plus this feature's, reserved before any are
    // appended.
    int index = vertexBuffer.getVertexCount() + pointCount;
    vertexBuffer.ensureCapacity(index);
    indexBuffer.ensureCapacity(index);
    // Each segment gets its own two endpoints, since GL_LINES joins vertices 0-1, 2-3 and so on
    // across the shared buffer.
    for (int i = 0; i < pointCount; i += 2) {
      geometry.getPoint((i / 2), scratchPoint);
      Vector2.subtract(scratchPoint, origin, scratchPoint);
      vertexBuffer.addVertex(scratchPoint, tileSize);
      geometry.getPoint((i / 2) + 1, scratchPoint);
      Vector2.subtract(scratchPoint, origin, scratchPoint);
      vertexBuffer.addVertex(scratchPoint, tileSize);
    }
    // One color entry for each vertex written above, all with the feature's first style value.
    indexBuffer.appendColor(tags.getValue(0), pointCount);
  }

  private void addPolygonOutline(
      TileKey key,
      BoundingRect boundingRect,
      LabelEntry label) {
    Style tags = label.getTags();

    if (tags.getValueCount() == 0 ||
        tags.getScale(0) == 0.0f ||
        tags.getValue(0) == 0) {
      return;
    }

    CoordList geometry = label.getGeometry();
    // Same segment expansion as addLineString, here without the clamp at zero.
    int pointCount = (geometry.size() - 1) * 2;

    Vector2 origin = boundingRect.getMin();
    int tileSize = boundingRect.getWidth();

    int index = vertexBuffer.getVertexCount() + pointCount;
    vertexBuffer.ensureCapacity(index);
    indexBuffer.ensureCapacity(index);

    for (int i = 0; i < pointCount; i += 2) {
      geometry.getPoint((i / 2), scratchPoint);
      Vector2.subtract(scratchPoint, origin, scratchPoint);
      vertexBuffer.addVertex(scratchPoint, tileSize);
      geometry.getPoint((i / 2) + 1, scratchPoint);
      Vector2.subtract(scratchPoint, origin, scratchPoint);
      vertexBuffer.addVertex(scratchPoint, tileSize);
    }
    indexBuffer.appendColor(tags.getValue(0), pointCount);
  }


  @Override
  public void draw(GlFrame glf, MapCamera camera, int mode, int pass) {

    // An empty layer, or any pass after 0, draws nothing.
    if (vertexBuffer.getVertexCount() == 0 || pass > 0) {
      return;
    }

    if (mode != 1 && mode != 3) {
      return;
    }

    GL10 gl = glf.getGl();
    glf.enableVertexArray();
    glf.enableColorArray();
    vertexBuffer.bindVertices(gl);
    indexBuffer.bindColors(gl);
    gl.glDrawArrays(GL10.GL_LINES, 0, vertexBuffer.getVertexCount());
  }
}
