package com.google.android.maps.driveabout.vector;

import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLSurface;

public class SurfaceEglHelper extends EglHelper {

  private final SurfaceHolder holder;          // android surface

  /**
   * Attributes to pass to eglChooseConfig(): a config that supports window
   * surfaces and has a color buffer of at least 16 bits.
   */
  private static final int[] configAttribs = {
      EGL10.EGL_SURFACE_TYPE,
      EGL10.EGL_WINDOW_BIT,
      EGL10.EGL_BUFFER_SIZE,
      16,
      EGL10.EGL_NONE};

  public SurfaceEglHelper(SurfaceHolder holder) {
    // Rejected here because createWindowSurface hands the holder to EGL.
    if (holder == null) {
      throw new IllegalArgumentException("surface holder is null");
    }
    this.holder = holder;
  }

  @Override
  protected EGLConfig chooseConfig() throws EglException {

    // Get a config that satisfies our requirement above.
    int[] num_config = new int[1];
    EGLConfig[] configs = new EGLConfig[1];
    checkResult(egl.eglChooseConfig(display, configAttribs, configs, 1, num_config));
    // No matching config is an error rather than a null config.
    if (num_config[0] == 0) {
      throw new EglNoConfigException();
    }
    return configs[0];
  }

  @Override
  protected EGLSurface createWindowSurface() {
    return egl.eglCreateWindowSurface(display, config, holder, null);
  }
}
