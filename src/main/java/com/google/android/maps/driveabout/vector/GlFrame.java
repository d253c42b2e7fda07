package com.google.android.maps.driveabout.vector;

import javax.microedition.khronos.opengles.GL10;

/**
 * The GL state of one frame, handed to every layer's draw. It remembers which capabilities and
 * client arrays are on, so a switch is sent to GL only when it changes anything. The renderer
 * makes a new frame for each frame it draws.
 */
public class GlFrame {

  private static final int BLEND = 1;
  private static final int TEXTURE = 2;
  private static final int DEPTH_TEST = 4;
  private static final int VERTEX_ARRAY = 8;
  private static final int COLOR_ARRAY = 16;
  private static final int TEXCOORD_ARRAY = 32;

  private final GL10 gl;

  /** The switches that are on, as a set of the bits above. */
  private int state;

  /** Saved states for popState; depth counts the entries in use. */
  private int[] saved = new int[8];
  private int depth;

  /**
   * Starts the frame with the depth test and the vertex array on and everything else off.
   */
  public GlFrame(GL10 gl) {
    this.gl = gl;
    // All bits differ from the complement, so every switch is sent once.
    state = ~(DEPTH_TEST | VERTEX_ARRAY);
    apply(DEPTH_TEST | VERTEX_ARRAY);
  }

  public GL10 getGl() {
    return gl;
  }

  public void enableBlending() {
    apply(state | BLEND);
  }

  public void enableTexturing() {
    apply(state | TEXTURE);
  }

  public void disableTexturing() {
    apply(state & ~TEXTURE);
  }

  public void disableDepthTest() {
    apply(state & ~DEPTH_TEST);
  }

  public void enableVertexArray() {
    apply(state | VERTEX_ARRAY);
  }

  /**
   * Per-vertex colours: glColor is ignored until disableColorArray.
   */
  public void enableColorArray() {
    apply(state | COLOR_ARRAY);
  }

  public void disableColorArray() {
    apply(state & ~COLOR_ARRAY);
  }

  public void enableTexCoordArray() {
    apply(state | TEXCOORD_ARRAY);
  }

  public void disableTexCoords() {
    apply(state & ~TEXCOORD_ARRAY);
  }

  /**
   * Turns on what every geometry draw needs: the vertex array and the depth test.
   */
  public void enableStates() {
    apply(state | VERTEX_ARRAY | DEPTH_TEST);
  }

  /**
   * Sets up a textured, blended draw from vertex and texture coordinate arrays with a single
   * colour: both arrays and blending on, the colour array off.
   */
  public void beginFill() {
    apply((state | VERTEX_ARRAY | TEXCOORD_ARRAY | BLEND) & ~COLOR_ARRAY);
  }

  /**
   * Saves the current switches; popState brings them back.
   */
  public void pushState() {
    if (depth == saved.length) {
      int[] grown = new int[depth * 2];
      System.arraycopy(saved, 0, grown, 0, depth);
      saved = grown;
    }
    saved[depth++] = state;
  }

  /**
   * Restores the switches of the matching pushState. Without one, nothing changes.
   */
  public void popState() {
    if (depth > 0) {
      apply(saved[--depth]);
    }
  }

  /**
   * Sends GL the switches that differ between the current state and newState.
   */
  private void apply(int newState) {
    int changed = state ^ newState;
    if (changed == 0) {
      return;
    }
    if ((changed & BLEND) != 0) {
      setCapability(GL10.GL_BLEND, (newState & BLEND) != 0);
    }
    if ((changed & TEXTURE) != 0) {
      setCapability(GL10.GL_TEXTURE_2D, (newState & TEXTURE) != 0);
    }
    if ((changed & DEPTH_TEST) != 0) {
      setCapability(GL10.GL_DEPTH_TEST, (newState & DEPTH_TEST) != 0);
    }
    if ((changed & VERTEX_ARRAY) != 0) {
      setClientState(GL10.GL_VERTEX_ARRAY, (newState & VERTEX_ARRAY) != 0);
    }
    if ((changed & COLOR_ARRAY) != 0) {
      setClientState(GL10.GL_COLOR_ARRAY, (newState & COLOR_ARRAY) != 0);
    }
    if ((changed & TEXCOORD_ARRAY) != 0) {
      setClientState(GL10.GL_TEXTURE_COORD_ARRAY, (newState & TEXCOORD_ARRAY) != 0);
    }
    state = newState;
  }

  private void setCapability(int capability, boolean on) {
    if (on) {
      gl.glEnable(capability);
    } else {
      gl.glDisable(capability);
    }
  }

  private void setClientState(int array, boolean on) {
    if (on) {
      gl.glEnableClientState(array);
    } else {
      gl.glDisableClientState(array);
    }
  }
}
