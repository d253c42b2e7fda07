/*
 * Accumulates triangle geometry for one draw. PolylineBuilder calls append vertices, indices and
 * colors into the held buffers, and texture coordinates too when a texture array exists. bindState
 * then binds colors, texture coordinates and vertices before drawing the indexed triangles. The
 * copy constructor shares the vertex, index and texture buffers of an existing state but gets its
 * own new color buffer, so two states can draw the same geometry in different colors.
 */
package com.google.android.maps.driveabout.vector;

import javax.microedition.khronos.opengles.GL10;

import app.geo.proj.CoordList;
import app.geo.proj.Vector2;

/**
 * current OpenGL drawing state
 * 
 *
 */
public class RenderState {

  private final TriangleIndexBuffer vertexBuffers;
  private final VertexBuffer textureCache;
  private final ColorBuffer colorBuffers;
  private TexCoordArray labelTextures;

  public RenderState() {
    this.vertexBuffers = new TriangleIndexBuffer(32);
    this.textureCache = new VertexBuffer(32);
    this.colorBuffers = new ColorBuffer(32);
  }

  public RenderState(RenderState existing) {
    this.vertexBuffers = existing.vertexBuffers;
    this.textureCache = existing.textureCache;
    this.labelTextures = existing.labelTextures;
    this.colorBuffers = new ColorBuffer(32);
  }

  public ColorBuffer getColorBuffers() {
    return colorBuffers;
  }
  
  public void bindState(GlFrame frame) {
    GL10 gl10 = frame.getGl();
    frame.enableColorArray();
    colorBuffers.bindColors(gl10);
  
    // Without label textures the texture coordinate array is disabled, so an array left enabled by
    // an earlier draw is not read.
    if (labelTextures != null) {
      frame.enableTexCoordArray();
      labelTextures.bindTexCoords(gl10);
    } else {
      frame.disableTexCoords();
    }

    frame.enableStates();
    textureCache.bindVertices(gl10);
    // Drawing comes last, after every array it reads has been bound.
    vertexBuffers.draw(gl10, GL10.GL_TRIANGLES);
  }

  public void renderLine(PolylineBuilder builder, CoordList path, 
      float thickness, Vector2 pivot, int color) {
    // Line geometry also writes texture coordinates when labelTextures is set; renderFill never
    // does.
    builder.buildPolyline(path, thickness, pivot, color, textureCache, labelTextures, 
        vertexBuffers);
  }
  
  public void renderFill(PolylineBuilder builder, CoordList path, 
      float thickness, boolean flip, Vector2 pivot, int color) {
    builder.buildLoop(path, thickness, flip, pivot, color, textureCache, 
        vertexBuffers);
  }

  public void renderWithLabels(PolylineBuilder builder, CoordList path, 
                               float thickness, boolean flip, Vector2 pivot, 
                               int color, int startIndex, int[] indices) {
    builder.buildLoop(path, thickness, flip, pivot, color, 
                      textureCache, vertexBuffers);
    // The label indices are added after the loop so they refer to its vertices; labelTextures is
    // null unless setLabelTexture or ensureLabelTexture has set it.
    builder.addIndices(path.size(), flip, startIndex, indices, labelTextures);
  }
  
  public void setLabelTexture(TexCoordArray newLabels) {
    labelTextures = newLabels;
  }
  
  public void ensureLabelTexture() {
    if (labelTextures == null) {
      labelTextures = new TexCoordArray(32);
    }
  }

  public int getTextureCount() {
    // Counts the vertices in the vertex buffer held as textureCache.
    return textureCache.getVertexCount();
  }

}
