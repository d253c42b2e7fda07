package com.google.android.maps.driveabout.vector;

import javax.microedition.khronos.opengles.GL10;

/**
 * A texture environment mode, set on the GL context with apply.
 */
public final class TextureEnvStates {
  /** Texels multiplied by the current colour. */
  public static final TextureEnvStates modulate = new TextureEnvStates(GL10.GL_MODULATE);

  private final int mode;

  private TextureEnvStates(int mode) {
    this.mode = mode;
  }

  public void apply(GL10 gl) {
    gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, mode);
  }
}
