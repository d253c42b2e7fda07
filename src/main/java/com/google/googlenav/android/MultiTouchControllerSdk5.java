/*
 * Turns two-pointer motion events into paired move samples for the map controller. getTouchAction
 * reports the pointer count. handleTouch builds one sample per pointer, orders them by pointer id
 * and redraws the view.
 */
package com.google.googlenav.android;

import android.content.pm.PackageManager;
import android.view.MotionEvent;

import com.google.googlenav.ui.android.AndroidView;

import geometry.Point;
import app.input.MotionSample;
import app.ui4.MapController;

/**
 * A class for handling touch events using the Motion Event API of SDK5+.
 */
public class MultiTouchControllerSdk5 extends MultiTouchController {
  private boolean enableMultiTouch = true;

  @Override
  public void checkPackageFeatures(PackageManager packageManager) {
  }

  @Override
  public int getTouchAction(MotionEvent eventSource) {
    return eventSource.getPointerCount();
  }

  @Override
  public boolean isMultiTouchSupported() {
    return enableMultiTouch;
  }

  @Override
  public boolean handleTouch(AndroidView view,
      MapController controller, MotionEvent event, Point point) {
    // Both samples are marked as moves, with the event's time and the same point. Reading index 1
    // means the event must carry at least two pointers.
    MotionSample primarySample = new MotionSample(
        MotionEvent.ACTION_MOVE, 0, Math.round(event.getX(0)),
        Math.round(event.getY(0)), event.getEventTime(), point);
    MotionSample secondarySample = new MotionSample(
        MotionEvent.ACTION_MOVE, 0, Math.round(event.getX(1)),
        Math.round(event.getY(1)), event.getEventTime(), point);
    // The sample of the lower pointer id is passed on first.
    if (event.getPointerId(1) >= event.getPointerId(0)) {
      // With ids 0 and 1 the samples swap, so id 0's sample is passed first. With ids 1 and 0
      // there is no swap.
      MotionSample swappedSample = primarySample;
      primarySample = secondarySample;
      secondarySample = swappedSample;
    }
    controller.onPointerEvent(secondarySample, primarySample);
    view.invalidate();
    return true;
  }
}
