/*
 * Fills the whole view with a color chosen per pass, for five passes numbered 0 to 4, blending by
 * that color's alpha. A pass whose color is 0, or a call with pri above 0, draws nothing.
 */
package com.google.android.maps.driveabout.vector;

import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

/**
 * draws a solid color background, which can be configured to fill 
 * all/some of the drawing passes
 * 
 */
public class SolidFillLayer extends AbstractLayer {
  
  private final int layerId;
  
  public SolidFillLayer(int layerZ) {
    this.layerId =layerZ;
  }

  @Override
  public int getPriority() {
    return layerId;
  }
  
  private int[] colors = new int[5];
  
  public void fillColors(int argb) {
    Arrays.fill(colors, argb);
  }
  
  public void setColor(int pass, int argb) {
    colors[pass] = argb;
  }

  @Override
  public void draw(GlFrame frame, MapCamera camera, int pass, int pri) {
    // pass must be 0 to 4, since the array is read before the pri check.
    final int argb = colors[pass];

    if (pri > 0) return;

    // check for transparent pass-throughs.
    if (argb == 0) return;

    final GL10 context = frame.getGl();
    context.glPushMatrix();
    // The identity matrix keeps the camera transform from moving the quad.
    context.glLoadIdentity();
    context.glTranslatef(0f, 0f, -1f);

    frame.enableBlending();

    context.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

    // glColor4x takes 16.16 fixed point, so each channel byte is masked into bits 8 to 15, making
    // 0xFF nearly 1.0. Example: 0x80FF0000 gives red 0xFF00 and alpha 0x8000, about 0.5; the mask
    // also cuts off the sign bits that >> copies in.
    context.glColor4x(((argb >> 8) & 0x0000ff00),
        (argb & 0x0000ff00),
        ((argb << 8) & 0x0000ff00),
        ((argb >> 16) & 0x0000ff00));
    frame.enableStates();
    // just fill the whole screen.
    VertexBuffer.UNIT_QUAD.bindVertices(context);
    context.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
    context.glPopMatrix();
  } 
}
