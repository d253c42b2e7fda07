/*
 * Draws a blended band of six vertices along the far edge of the view, shown only when the upper
 * edge of the view tilts past a limit. rebuild derives the geometry from the camera and a mode,
 * and draw reuses it until the mode changes. shouldDraw rebuilds with the last mode each time it
 * is called. Vertices are stored relative to an anchor corner of the view bounds and scaled by the
 * camera distance, and draw applies the same anchor and scale as its transform.
 */
package com.google.android.maps.driveabout.vector;

import app.geo.proj.Quad;
import app.geo.proj.Vector2;

import javax.microedition.khronos.opengles.GL10;

public class RouteRenderer extends AbstractLayer {

  /**
   * Tangents of small angles, about 0.0875 and 0.0524, used as slope factors that turn a distance
   * from the eye into a band height.
   */
  private static final float TAN_5_DEG = (float) Math.tan(0.08726646259971647);
  private static final float TAN_3_DEG = (float) Math.tan(0.05235987755982989);

  /**
   * Camera distance from the last rebuild; draw uses it as the transform scale.
   */
  private int zoom = 1;

  private final VertexBuffer vertexBuffer = new VertexBuffer(6);
  private final ColorBuffer normalIndices = new ColorBuffer(6);
  /**
   * Alternate colors used in mode 3. Both color buffers hold six entries, one per vertex.
   */
  private final ColorBuffer altIndices;

  private Vector2 anchor;
  private final Vector2 scratchA = new Vector2();
  private final Vector2 scratchB = new Vector2();

  /**
   * Starts at 4, the mode that builds no geometry, so the first draw in any other mode triggers a
   * rebuild.
   */
  private int lastMode = 4;

  public RouteRenderer() {
    // The first two vertices get the base color, and the other four get the same value with its
    // low byte set.
    int color = packRgb(ColorTable.getComponents(1));
    normalIndices.appendColorArgb(color, 2);
    normalIndices.appendColorArgb(color | 0x000000FF, 4);
    altIndices = new ColorBuffer(6);
    color = packRgb(ColorTable.getComponents(3));
    altIndices.appendColorArgb(color, 2);
    altIndices.appendColorArgb(color | 0x000000FF, 4);
  }

  private static int packRgb(int[] ia) {
    return
        ((ia[0] & 0x0000FF00) << 16) | (ia[1] & 0x0000FF00) << 8 | (ia[2] & 0x0000FF00);
  }

  /**
   * The buffer is always cleared first, so mode 4 or a view below the limit leaves no geometry and
   * draw returns early.
   */
  private void rebuild(MapCamera camera, int mode) {
    vertexBuffer.clear();

    if (mode == 4) {
      return;
    }

    float projScale = MapCamera.scaleToTilt(camera.getEyePosition().getZ());
    // The limit is 3 below the projection tilt in mode 2 and 5 below in other modes.
    float maxTilt = projScale - ((mode == 2) ? 3.0f : 5.0f);
    // Tilt plus half the field of view is the tilt of the view's upper edge; for example, tilt 40
    // with a field of view of 30 gives 55.
    float viewpointTilt = camera.getTilt() + (0.5f * camera.getFieldOfView());
    if (viewpointTilt <= maxTilt) {
      // The view does not reach past the maximum tilt.
      return;
    }

    int s = (int) camera.getDistance();
    zoom = s;

    // Computes the bounds for the maximum camera tilt rather than the
    // actual camera tilt.
    Quad quad = camera.getBoundsForTilt(maxTilt);
    // Vertex 3 becomes the anchor; the band runs from it to vertex 2, which is stored as an offset
    // from the anchor.
    anchor = quad.getVertex3();


    scratchA.set(0, 0);
    Vector2.subtract(quad.getVertex2(), anchor, scratchB);

    // edge 1
    vertexBuffer.addVertex(scratchA, s);
    vertexBuffer.addVertex(scratchB, s);

    // Height of the middle row: the anchor's distance from the eye times the slope factor. For
    // example, a distance of 1000 gives 87 outside mode 2 and 52 in mode 2.
    final int st = (int) (anchor.distanceTo(camera.getEyePosition()) *
        ((mode == 2) ? TAN_3_DEG : TAN_5_DEG));
    scratchA.setZ(st);
    scratchB.setZ(st);

    // edge 2
    vertexBuffer.addVertex(scratchA, s);
    vertexBuffer.addVertex(scratchB, s);

    // edge 3
    scratchA.setZ(s);
    scratchB.setZ(s);
    // The top row sits at height s, the camera distance, so the strip's six vertices form two
    // stacked bands of two triangles each.
    vertexBuffer.addVertex(scratchA, s);
    vertexBuffer.addVertex(scratchB, s);
  }

  @Override
  public int getPriority() {
    return 400000;
  }

  @Override
  public void draw(GlFrame glf, MapCamera camera, int mode, int pass) {
    // Geometry is rebuilt here only on a mode change; otherwise the last rebuild, including one
    // made by shouldDraw, is reused.
    if (mode != lastMode) {
      rebuild(camera, mode);
      lastMode = mode;
    }
    if (vertexBuffer.getVertexCount() == 0) {
      return;
    }
    GL10 gl = glf.getGl();
    gl.glPushMatrix();
    CameraTransforms.applyTransform(gl, camera, anchor, zoom);
    glf.enableVertexArray();
    glf.enableColorArray();
    glf.enableBlending();
    glf.disableTexturing();
    // Standard alpha blending, so per-vertex alpha fades the band.
    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
    vertexBuffer.bindVertices(gl);
    if (mode == 3) {
      altIndices.bindColors(gl);
    } else {
      normalIndices.bindColors(gl);
    }
    gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertexBuffer.getVertexCount());
    gl.glPopMatrix();
  }

  @Override
  public boolean shouldDraw(MapCamera camera) {
    // Rebuilding here keeps the geometry in step with camera moves that leave the mode unchanged.
    rebuild(camera, lastMode);
    return true;
  }
}
