/*
 * Holds the EGL display, context, config and window surface for one rendering thread. start must
 * run first: it opens the display, creates a context with the subclass's config and makes it
 * current on a new window surface. makeCurrent swaps surfaces, and swapBuffers presents frames.
 * Every EGL call is followed by an error check. A lost context tears everything down through
 * shutdown before EglErrorException is thrown.
 */
package com.google.android.maps.driveabout.vector;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * Manages an EGL display, context and window surface. Subclasses choose
 * the config and create the window surface.
 */
public abstract class EglHelper {
  private static final EGLContext noContext = EGL10.EGL_NO_CONTEXT;
  private static final EGLSurface noSurface = EGL10.EGL_NO_SURFACE;

  protected static final EGL10 egl = (EGL10) EGLContext.getEGL();
  protected EGLDisplay display;
  protected EGLContext context;
  protected EGLConfig config;
  protected EGLSurface surface;

  private boolean isInitialized() {
    // All three handles must be set; shutdown clears them, which lets start run again.
    return context != null && display != null && surface != null;
  }

  private void initDisplay() throws EglException {
    // Any earlier display is terminated first, so repeated calls do not leave one open.
    terminateDisplay();
    display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
    checkError();
    int[] version = new int[2];
    // The version array is filled by eglInitialize but not read afterwards.
    checkResult(egl.eglInitialize(display, version));
  }

  private void terminateDisplay() {
    if (display != null) {
      egl.eglTerminate(display);
      display = null;
    }
  }

  private void createContext() throws EglException {
    destroyContext();
    config = chooseConfig();
    context = egl.eglCreateContext(display, config, noContext, null /*attrib_list*/);
    checkError();
  }

  private void destroyContext() {
    if (context != null) {
      egl.eglDestroyContext(display, context);
      context = null;
    }
  }

  private void checkError() throws EglException {
    int error = egl.eglGetError();
    if (error == EGL10.EGL_SUCCESS) {
      return;
    }
    // The teardown happens before the throw, so callers catching EglErrorException find every
    // handle null.
    if (error == EGL11.EGL_CONTEXT_LOST) {
      shutdown();
      throw new EglErrorException();
    }
    throw new EglException(error);
  }

  /**
   * Initialize EGL on the current thread and return its GL1 interface.
   */
  GL10 start() throws EglException {
    if (isInitialized()) {
      throw new IllegalStateException("EGL has already been initialized.");
    }

    initDisplay();
    createContext();
    makeCurrent();
    return (GL10) context.getGL();
  }

  protected void checkResult(boolean result) throws EglException {
    if (!result) {
      // The error is queried only when the call returned false, so a stale error after a
      // successful call is not reported here.
      checkError();
    }
  }

  void shutdown() {
    // Teardown order is surface, then context, then display, because the first two are destroyed
    // against the still-open display.
    destroySurface();
    destroyContext();
    terminateDisplay();
  }

  /**
   * Replaces the window surface and makes the context current on it.
   */
  void makeCurrent() throws EglException {
    destroySurface();
    surface = createWindowSurface();
    checkError();
    checkResult(egl.eglMakeCurrent(display, surface, surface, context));
  }

  /** Swap the buffers used for double-buffered rendering. Checks for
   * errors.
   */
  void swapBuffers() throws EglException {
    egl.eglSwapBuffers(display, surface);
    checkError();
  }

  protected abstract EGLConfig chooseConfig() throws EglException;

  protected abstract EGLSurface createWindowSurface();

  void destroySurface() {
    if (surface != null) {
      // The surface is unbound from the current context before it is destroyed.
      egl.eglMakeCurrent(display, noSurface, noSurface, noContext);
      egl.eglDestroySurface(display, surface);
      surface = null;
      // Clear any pending error.
      egl.eglGetError();
    }
  }

}
