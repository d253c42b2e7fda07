/*
 * Builds the triangle meshes of one tile's leading Feature records into vertex and color buffers
 * and draws them with one GL_TRIANGLES call. create consumes Feature records until the first other
 * record, which stays in the iterator. Features with a non-empty name are also kept as labels;
 * these are sorted by PriorityComparator once all are added and exposed through getLabels.
 * Triangle corners are made relative to the tile's minimum corner and scaled by the tile width.
 * Drawing happens only in modes 1 and 3 on pass 0 or earlier.
 */
package com.google.android.maps.driveabout.vector;

import app.geo.proj.BoundingRect;
import app.geo.proj.Feature;
import app.geo.proj.FeatureIterator;
import app.geo.proj.Record;
import app.geo.proj.Style;
import app.geo.proj.TileKey;
import app.geo.proj.TriangleList;
import app.geo.proj.Vector2;

import java.util.ArrayList;
import java.util.Collections;

import javax.microedition.khronos.opengles.GL10;

public class StrokeLayer implements Renderable {

  private VertexBuffer vertexBuffer = new VertexBuffer(64);
  private ColorBuffer indexBuffer = new ColorBuffer(64);
  /**
   * Raw list of Feature objects; getLabels returns this same list, not a copy.
   */
  private ArrayList labels = new ArrayList();

  private StrokeLayer() {
  }

  static public StrokeLayer create(TileKey key, FeatureIterator features) {
    BoundingRect boundingRect = key.toRect();
    StrokeLayer sl = new StrokeLayer();
    while (features.hasNext()) {
      Record record = features.peek();
      if (record instanceof Feature) {
        Feature label = (Feature) record;
        sl.addLabel(key, boundingRect, label);
        features.next();
      } else {
        break;
      }
    }
    sl.sortLabels();
    return sl;
  }

  private void addLabel(TileKey key, BoundingRect boundingRect, Feature label) {
    // A named feature is kept as a label even when it has no mesh or no style keys.
    if (label.getName().length() > 0) {
      labels.add(label);
    }
    Style tags = label.getTags();
    TriangleList mesh = label.getMesh();

    int triangleCount = mesh.getTriangleCount();
    // Triangles take their color from the first style key, so without triangles or keys only the
    // label is kept.
    if (triangleCount == 0 || tags.getKeyCount() == 0) {
      return;
    }
    int color = tags.getKey(0);

    Vector2 origin = boundingRect.getMin();
    int tileSize = boundingRect.getWidth();

    int index = vertexBuffer.getVertexCount();
    // Three vertices per triangle; for example, 10 triangles reserve 30 more slots beyond the
    // current count.
    vertexBuffer.ensureCapacity(index + 3 * triangleCount);
    indexBuffer.ensureCapacity(index + 3 * triangleCount);
    // Scratch vectors shared through TileCache.monitor are overwritten for each triangle, so their
    // contents are not kept between calls.
    Vector2 a = TileCache.monitor.scratchA;
    Vector2 b = TileCache.monitor.scratchB;
    Vector2 c = TileCache.monitor.scratchC;
    for (int i = 0; i < triangleCount; ++i) {
      mesh.getTriangle(i, a, b, c);
      Vector2.subtract(a, origin, a);
      Vector2.subtract(b, origin, b);
      Vector2.subtract(c, origin, c);
      vertexBuffer.addVertex(a, tileSize);
      vertexBuffer.addVertex(b, tileSize);
      vertexBuffer.addVertex(c, tileSize);
      // One color entry for each of the triangle's three vertices.
      indexBuffer.appendColor(color, 3);
    }
  }

  private void sortLabels() {
    Collections.sort(labels, new PriorityComparator(this));
  }

  public ArrayList getLabels() {
    return labels;
  }

  @Override
  public void draw(GlFrame glf, MapCamera camera, int mode, int pass) {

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
    gl.glDrawArrays(GL10.GL_TRIANGLES, 0, vertexBuffer.getVertexCount());
  }
}
