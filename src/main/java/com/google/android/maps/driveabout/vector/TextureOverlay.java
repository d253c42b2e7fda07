/*
 * Builds textured geometry for a series of rings through a RenderState batch and a
 * PolylineBuilder, then binds an icon texture and the batch when drawn. create adds rings in order
 * and stops at the first ring that would push the batch past 32767 indices, so that ring and every
 * later one are dropped. For each ring, addRing makes three render calls and appends color
 * entries, some per segment as chosen by the ring's flags.
 */
package com.google.android.maps.driveabout.vector;

import app.geo.proj.CoordList;
import app.geo.proj.ShapeIndex;
import app.geo.proj.Vector2;
import app.maps.util.MapsUtils;

import javax.microedition.khronos.opengles.GL10;

public class TextureOverlay implements Renderable {

  final protected PolylineBuilder state;
  final private RenderState batch = new RenderState();

  public TextureOverlay() {
    batch.ensureLabelTexture();
    state = new PolylineBuilder();
  }

  /**
   * Maps a segment flag to an ARGB color: 1 and 2 share one red, 3 and 4 each have their own
   * color, and any other value is fully transparent.
   */
  private int colorForType(int type) {
    switch (type) {
      case 1:
      case 2:
        return 0xFF990000;
      case 4:
        return 0xFF33B100;
      case 3:
        return 0xFFFFCC00;
    }
    return 0x00000000;
  }

  static public TextureOverlay create(ShapeIndex[] rings) {
    TextureOverlay to = new TextureOverlay();
    for (int i = 0; i < rings.length; ++i) {
      if (!to.addRing(rings[i])) {
        break;
      }
    }
    return to;
  }

  private boolean addRing(ShapeIndex ring) {
    CoordList shape = ring.getGeometry();
    int segments = shape.size() - 1;

    int index = batch.getTextureCount();
    // The estimated need is ten entries per segment plus six; for example, 4 segments in an empty
    // batch need 46.
    index += segments * 5 * 2;
    index += 2 * 3;
    // 32767 is the largest value a signed 16-bit index can hold.
    if (index > (1<<15) - 1) {
      MapsUtils.logNavigation("Index capacity exceeded.");
      return false;
    }

    float radius = 0.5f * (float) ring.getTileSize();

    ColorBuffer indices = batch.getColorBuffers();
    indices.ensureCapacity(index);

    batch.renderWithLabels(state, shape, radius, true,
        new Vector2(0,0), 256,8, new int[]{2});

    // -1 is 0xFFFFFFFF, opaque white: five entries per segment follow the first render call.
    indices.appendColor(-1, segments * 5);

    batch.renderLine(state, shape, radius, new Vector2(0,0), 256);
    // Six more opaque white entries follow renderLine.
    indices.appendColor(-1, 6);

    // Then five entries per segment, in the color its flag selects.
    for (int i = 0; i < segments; ++i) {
      indices.appendColor(
          colorForType(ring.getFlag(i)),
          5);
    }

    Vector2 start = shape.get(0);
    Vector2 end = shape.last();
    // The flag is 1 when the start lies left of the end, or at the same x with a y no greater;
    // otherwise it is 0. For example, start (5,2) and end (5,7) give 1.
    boolean clockwise =
        start.getX() < end.getX() ||
            ((start.getX() == end.getX()) && start.getY() <= end.getY());
    batch.renderWithLabels(state, shape, radius, true,
        new Vector2(0,0), 256, 8,
        new int[]{clockwise ? 1 : 0});
    return true;
  }

  @Override
  public void draw(GlFrame glf, MapCamera camera, int mode, int pass) {
    // Mode 4 and any pass after 0 draw nothing.
    if (mode == 4 || pass > 0) {
      return;
    }

    GL10 gl = glf.getGl();
    glf.enableTexturing();
    glf.enableBlending();
    // GL_ONE with GL_ONE_MINUS_SRC_ALPHA blends colors already multiplied by alpha, and
    // GL_MODULATE multiplies the texture by the vertex colors.
    gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
    gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,
        GL10.GL_MODULATE);

    // A negative pass only sets blending and texture state; pass 0 also binds the icon texture and
    // the batch.
    if (pass == 0) {
      IconCache.getIcon(2130837700).bind(gl);
      batch.bindState(glf);
    }
  }
}
