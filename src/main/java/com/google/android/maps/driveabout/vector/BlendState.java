package com.google.android.maps.driveabout.vector;

import javax.microedition.khronos.opengles.GL10;

/**
 * A blend function, set on the GL context with apply.
 */
public final class BlendState {
  /** Source weighted by its alpha over the destination. */
  public static final BlendState alphaBlend =
      new BlendState(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

  private final int sourceFactor;
  private final int destinationFactor;

  private BlendState(int sourceFactor, int destinationFactor) {
    this.sourceFactor = sourceFactor;
    this.destinationFactor = destinationFactor;
  }

  public void apply(GL10 gl) {
    gl.glEnable(GL10.GL_BLEND);
    gl.glBlendFunc(sourceFactor, destinationFactor);
  }
}
