package com.google.android.maps.driveabout.vector;

import app.geo.proj.BoundingRect;
import app.geo.proj.CoordList;
import app.geo.proj.FeatureIterator;
import app.geo.proj.RoadSegment;
import app.geo.proj.Style;
import app.geo.proj.TileKey;
import app.geo.proj.Vector2;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws a run of road records as joined quad strips, one per stroke of the road's style (value i
 * is the stroke's colour and scale i its width in tile pixels, the casing first). Roads with names
 * are kept as labels.
 */
public class PathLayer implements Renderable {

  private final VertexBuffer vertexBuffer = new VertexBuffer(64);
  private final ColorBuffer colorBuffer = new ColorBuffer(64);
  private final TriangleIndexBuffer triangles = new TriangleIndexBuffer(64);
  private final PolylineBuilder builder = new PolylineBuilder();
  private final ArrayList labels = new ArrayList();

  private PathLayer() {
  }

  /**
   * Consumes the road records at the iterator's position and leaves the first other record.
   */
  public static PathLayer create(TileKey key, FeatureIterator features) {
    PathLayer layer = new PathLayer();
    BoundingRect bounds = key.toRect();
    while (features.hasNext() && features.peek() instanceof RoadSegment) {
      layer.addRoad(bounds, (RoadSegment) features.next());
    }
    return layer;
  }

  private void addRoad(BoundingRect bounds, RoadSegment road) {
    if (road.count() > 0) {
      labels.add(road);
    }
    CoordList path = road.getPath();
    Style style = road.getTags();
    int segments = path.size() - 1;
    if (segments < 1) {
      return;
    }
    Vector2 origin = bounds.getMin();
    int tileSize = bounds.getWidth();
    for (int i = 0; i < style.getValueCount(); i++) {
      // Vertex indices are shorts, so a tile stops taking strokes once they would overflow.
      if (vertexBuffer.getVertexCount() + 5 * segments > Short.MAX_VALUE) {
        return;
      }
      float halfWidth = 0.5f * style.getScale(i) * tileSize / 256.0f;
      if (halfWidth <= 0) {
        continue;
      }
      int first = vertexBuffer.getVertexCount();
      builder.buildLoop(path, halfWidth, true, origin, tileSize, vertexBuffer, triangles);
      int added = vertexBuffer.getVertexCount() - first;
      colorBuffer.ensureCapacity(colorBuffer.size() + added);
      colorBuffer.appendColor(style.getValue(i), added);
    }
  }

  public ArrayList getLabels() {
    return labels;
  }

  @Override
  public void draw(GlFrame glf, MapCamera camera, int mode, int pass) {
    // Like the other vector layers, roads draw in the first pass of modes 1 and 3.
    if (vertexBuffer.getVertexCount() == 0 || pass > 0 || (mode != 1 && mode != 3)) {
      return;
    }
    GL10 gl = glf.getGl();
    glf.enableVertexArray();
    glf.enableColorArray();
    vertexBuffer.bindVertices(gl);
    colorBuffer.bindColors(gl);
    triangles.draw(gl, GL10.GL_TRIANGLES);
  }
}
