package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

import stubs.gl.GlStandIn;

/**
 * Stand-in for the platform's EGLContext, which loads the device's native EGL: on this machine the
 * EGL it gives is the stand-in {@link GlStandIn}. It comes before the Android classes on the class
 * path.
 */
public abstract class EGLContext {
  private static final EGL EGL_INSTANCE = GlStandIn.getEgl();

  public static EGL getEGL() {
    return EGL_INSTANCE;
  }

  public abstract GL getGL();
}
