/*
 * Reports no multi-touch: getTouchAction returns 0, isMultiTouchSupported returns false, and the
 * feature check does nothing.
 */
package com.google.googlenav.android;

import android.content.pm.PackageManager;
import android.view.MotionEvent;

import com.google.googlenav.ui.android.AndroidView;

import geometry.Point;
import app.ui4.MapController;

public class MultiTouchControllerSdk3 extends MultiTouchController {

  @Override
  public void checkPackageFeatures(PackageManager packageManager) {
  }

  @Override
  public int getTouchAction(MotionEvent eventSource) {
    return 0;
  }
  
  @Override
  public boolean isMultiTouchSupported() {
    return false;
  }

  @Override
  public boolean handleTouch(AndroidView view,
      MapController controller, MotionEvent event,
      Point point) {
    // Callers are expected to check isMultiTouchSupported first, because this method always
    // throws.
    throw new UnsupportedOperationException("SDK3 does not support multi-touch.");
  }
}
