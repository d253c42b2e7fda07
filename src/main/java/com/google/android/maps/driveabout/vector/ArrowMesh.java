/*
 * Builds a textured GL mesh from the run of triangle records at the head of a feature iterator and
 * draws it. Each triangle is shifted by an offset vector derived from the record's width and
 * stored as a single-texel triangle. Each marked edge also gets a quad joining its original and
 * shifted vertices, with the arrow texture stretched or repeated across it. Vertices, texture
 * coordinates and colors are parallel arrays indexed by vertex number, so every added vertex needs
 * one texture coordinate and a color. draw binds these arrays once and renders both index lists
 * against them.
 */
package com.google.android.maps.driveabout.vector;

import app.geo.proj.BoundingRect;
import app.geo.proj.FeatureIterator;
import app.geo.proj.Record;
import app.geo.proj.Style;
import app.geo.proj.TileKey;
import app.geo.proj.TriangleList;
import geo.TriangleRecord;
import app.geo.proj.Vector2;

import com.google.android.apps.maps.R;

import javax.microedition.khronos.opengles.GL10;

/**
 * Manages vertices and triangle indices for a {@link FeatureIterator} of
 * {@link TriangleRecord}s.
 */
public class ArrowMesh implements Renderable {

  private VertexBuffer vertexBuffer = new VertexBuffer(64);

  // Indices of the quads extruded along the marked triangle edges.
  private TriangleIndexBuffer quadIndices = new TriangleIndexBuffer(64);
  
  // Indices of vertices in the offset triangles.
  private TriangleIndexBuffer triangleIndices = new TriangleIndexBuffer(64);
  
  private ColorBuffer colors = new ColorBuffer(64);
  
  private TexCoordArray texCoords = new TexCoordArray(64);
  
  private Vector2 vertex0 = new Vector2();
  private Vector2 vertex1 = new Vector2();
  private Vector2 vertex2 = new Vector2();
  private Vector2 projected0 = new Vector2();
  private Vector2 projected1 = new Vector2();
  private Vector2 projected2 = new Vector2();
  private Vector2 offset = new Vector2();
  
  /**
   * Width above which the texture is repeated across an edge quad.
   */
  private static final int MAX_WIDTH = 30;
  
  private ArrowMesh() {
  }
  
  public static ArrowMesh build(TileKey tileKey, FeatureIterator iterator) {
    
    BoundingRect bounds = tileKey.toRect();

    // Meters-to-map-units factor at the tile's minimum latitude; addSegment uses it to turn a
    // record's width into an offset length.
    double mercatorQuanta = Vector2.unitsPerMeter(bounds.getMin().getLatitude());

    ArrowMesh arrowMesh = new ArrowMesh();
    
    Record r;
    // The record is only peeked; it is consumed after addSegment accepts it, so a rejected record
    // stays at the head of the iterator for a later mesh.
    while (iterator.hasNext() && ((r = iterator.peek()) instanceof TriangleRecord)) {
      TriangleRecord triangleRecord = (TriangleRecord) r;
      if (!arrowMesh.addSegment(tileKey, bounds, triangleRecord, mercatorQuanta)) {
        // Vertex indices are shorts; stop before they would overflow.
        break;
      }
      iterator.next();
    }
    
    return arrowMesh;
  }
  
  private void addQuad(Vector2 vertex0, Vector2 vertex1,
      Vector2 projected0, Vector2 projected1, int minTileQuanta,
      int textureHeight) {
    
    // Captured before the four adds, so the indices below refer to these vertices: 0 original
    // start, 1 shifted start, 2 original end, 3 shifted end.
    int baseVertex = vertexBuffer.getVertexCount(); 
   
    vertexBuffer.addVertex(vertex0, minTileQuanta);
    vertexBuffer.addVertex(projected0, minTileQuanta);
    vertexBuffer.addVertex(vertex1, minTileQuanta);
    vertexBuffer.addVertex(projected1, minTileQuanta);
    
    // u runs from 0 at the edge start to 0x10000 at its end, and v from 0 on the original edge to
    // textureHeight on the shifted edge.
    texCoords.addFixedTexCoord(0, 0);
    texCoords.addFixedTexCoord(0, textureHeight);
    texCoords.addFixedTexCoord(0x10000, 0);
    texCoords.addFixedTexCoord(0x10000, textureHeight);
    
    // Two triangles, (1,0,2) and (1,2,3), share the diagonal from the shifted start to the
    // original end and cover the quad.
    quadIndices.addTriangle((short) (baseVertex + 1), (short) (baseVertex),
        (short) (baseVertex + 2));
    quadIndices.addTriangle((short) (baseVertex + 1), (short) (baseVertex + 2),
        (short) (baseVertex + 3));
  }
  
  /**
   * Adds triangles from a segment to the arrow mesh.
   */
  private boolean addSegment(
      TileKey tileKey, BoundingRect bounds, TriangleRecord segment,
      double offsetScale) {
    
    Style style = segment.getTags();
    TriangleList triangles = segment.getTriangles();
    int triangleCount =  triangles.getTriangleCount();
    
    // Returning true lets build move on to the next record instead of stopping.
    if ((triangleCount == 0) || (style.getKeyCount() == 0)) {
      // Nothing to add for this segment.
      return true;
    }
    
    style.getKey(0);
    
    Vector2 min = bounds.getMin();
    
    // The tile width is passed with every vertex; addQuad receives the same value as
    // minTileQuanta.
    int tileQuanta = bounds.getWidth();
    
    int startVertices = vertexBuffer.getVertexCount();
    
    // Reject segments whose vertices would not fit in short indices.
    
    int endVertices = startVertices + 
        3 * 5 * triangleCount;
    // The worst case is 15 vertices per triangle: 3 for the triangle plus 4 for each of up to 3
    // edge quads. For 100 triangles that is 1500 more vertices. The check runs before anything is
    // added, so a segment is either added whole or not at all.
    if (endVertices > 32767) {
      return false;
    }
    
    // Reserves the worst-case size once per segment so the per-triangle adds do not grow the
    // arrays repeatedly.
    vertexBuffer.ensureCapacity(endVertices);
    texCoords.ensureCapacity(endVertices);
    colors.ensureCapacity(endVertices);
    
    offset.set(0, 0, (int) (segment.getWidth() * offsetScale));

    for (int i = 0; i < triangleCount; i++) {
      // Each triangle adds 3 triangle indices and up to 18 quad indices (3 quads × 2 triangles × 3
      // indices).
      triangleIndices.ensureCapacity(triangleIndices.getIndexCount() + 3);
      quadIndices.ensureCapacity(quadIndices.getIndexCount() + 18);
      
      int baseVertex = vertexBuffer.getVertexCount();
      
      // Transform and add the triangle's vertices.
      
      triangles.getTriangle(i, vertex0, vertex1, vertex2);
      // Coordinates become relative to the tile's minimum corner before the offset is applied.
      Vector2.subtract(vertex0, min, vertex0);
      Vector2.subtract(vertex1, min, vertex1);
      Vector2.subtract(vertex2, min, vertex2);

      Vector2.add(vertex0, offset, projected0);
      Vector2.add(vertex1, offset, projected1);
      Vector2.add(vertex2, offset, projected2);
      
      vertexBuffer.addVertex(projected0, tileQuanta);
      vertexBuffer.addVertex(projected1, tileQuanta);
      vertexBuffer.addVertex(projected2, tileQuanta);
      
      // All three vertices share one texture coordinate, so the whole face samples a single
      // texture point.
      texCoords.addFixedTexCoord(21845, 21845);
      texCoords.addFixedTexCoord(21845, 21845);
      texCoords.addFixedTexCoord(21845, 21845);
      
      // Only add the actual triangle; the quads are handled separately.
      
      triangleIndices.addTriangle(
          (short) baseVertex, (short) (baseVertex + 1), (short) (baseVertex + 2));
      
      // Example: a width of 90 gives 0x10000 * 90 / 30 = 196608, three times the base v range. A
      // width of 30 or less keeps 0x10000. The width is truncated to int before both the
      // comparison and the product.
      int repeatScale;
      if (((int) segment.getWidth()) > MAX_WIDTH) {
        repeatScale = 0x10000 * ((int) segment.getWidth()) / MAX_WIDTH;
      } else {
        repeatScale = 0x10000;
      }
      
      // Edge flags follow the winding 0→1, 1→2, 2→0. Each quad reuses the transformed vertex0–2
      // and projected0–2 from this iteration.
      if ((segment.hasEdge(i, 0))) {
        addQuad(vertex0, vertex1, projected0, projected1, tileQuanta, repeatScale);
      }
      if ((segment.hasEdge(i, 1))) {
        addQuad(vertex1, vertex2, projected1, projected2, tileQuanta, repeatScale);
      }
      if ((segment.hasEdge(i, 2))) {
        addQuad(vertex2, vertex0, projected2, projected0, tileQuanta, repeatScale);
      }
    }
    
    // Counts triangle and quad vertices together, so one color call covers everything this segment
    // added.
    int newVerts = vertexBuffer.getVertexCount() - startVertices;
    
    colors.appendColorArgb(0x808080FF, newVerts);
    
    return true;
  }
  
  @Override
  public void draw(GlFrame frame, MapCamera camera, int currentMode, int pass) {
    
    // Only pass 0 draws; an empty mesh binds nothing.
    if (vertexBuffer.getVertexCount() <= 0 || pass != 0) {
      // Nothing to draw, or not the opaque pass.
      return;
    }
    
    GL10 gl10 = frame.getGl();
    
    frame.enableBlending();
    frame.enableColorArray();
    
    frame.enableTexturing();
    
    frame.enableTexCoordArray();
    
    IconCache.getIcon(R.drawable.arrow).bind(gl10);
    gl10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
    
    // REPLACE makes the bound arrow texture supply the fragment color.
    gl10.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, 
        GL10.GL_REPLACE);
    
    vertexBuffer.bindVertices(gl10);
    colors.bindColors(gl10);
    texCoords.bindTexCoords(gl10);
    
    // Both index lists point into the same bound vertex, color and texture-coordinate arrays.
    triangleIndices.draw(gl10, GL10.GL_TRIANGLES);
    quadIndices.draw(gl10, GL10.GL_TRIANGLES);
  }
}
