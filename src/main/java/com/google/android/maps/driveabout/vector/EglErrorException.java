/*
 * Exception for a lost EGL context, built from the EGL_CONTEXT_LOST error code.
 */
package com.google.android.maps.driveabout.vector;

import javax.microedition.khronos.egl.EGL11;

public class EglErrorException extends EglException {

  public EglErrorException() {
    super(EGL11.EGL_CONTEXT_LOST);
  }
}
