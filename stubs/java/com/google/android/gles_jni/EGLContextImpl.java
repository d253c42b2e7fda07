package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/**
 * Stand-in for the platform's native EGL context handle, which EGL10.EGL_NO_CONTEXT is: the
 * platform's loads the device's native GL. It comes before the Android classes on the class path.
 */
public class EGLContextImpl extends EGLContext {
  long mEGLContext;

  public EGLContextImpl(long ctx) {
    mEGLContext = ctx;
  }

  public GL getGL() {
    return null;
  }
}
