package com.google.googlenav.ui.android;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import app.input.MotionSample;
import app.map.MapView;
import app.ui4.MapController;
import com.google.googlenav.android.AndroidState;
import com.google.googlenav.android.MultiTouchController;
import geometry.Point;
import graphics.CanvasPainter;

/**
 * The map view of the map screen. It draws the map of the attached state, hands touches to its
 * MapController, and holds views placed on the map at absolute positions.
 */
public class AndroidView extends AbsoluteLayout {
  private final Point touchPoint = new Point();
  private AndroidState state;
  private boolean started;
  private boolean paused;

  public AndroidView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setWillNotDraw(false);
    setFocusable(true);
    setFocusableInTouchMode(true);
  }

  /**
   * The state whose map this view shows.
   */
  public void setActivity(AndroidState state) {
    this.state = state;
  }

  /**
   * The layout holding this view and the touchscreen buttons beside it.
   */
  public ViewGroup getContainer() {
    return (ViewGroup) getParent();
  }

  private MapController getController() {
    return state == null ? null : state.getMapController();
  }

  public void startView() {
    started = true;
    paused = false;
    invalidate();
  }

  public void stopView() {
    started = false;
  }

  public void pauseView() {
    paused = true;
  }

  /**
   * Lays out and draws again, as after a configuration change.
   */
  public void resumeView() {
    paused = false;
    requestRelayout();
    invalidate();
  }

  public void refreshView() {
    invalidate();
  }

  /**
   * Lays out the views placed on the map again after one of them moved.
   */
  public void requestRelayout() {
    requestLayout();
  }

  @Override
  protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
    super.onSizeChanged(width, height, oldWidth, oldHeight);
    if (state != null && width > 0 && height > 0) {
      state.getTileCache().setViewSize(width, height, width, height);
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (!started || paused || state == null) {
      return;
    }
    MapView map = state.getTileCache();
    if (map.getWidth() > 0 && map.getHeight() > 0) {
      map.draw(new CanvasPainter(canvas), true, false, false, false);
    }
  }

  /**
   * Two or more pointers pinch the map through the multi-touch controller; one pointer drags it.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    MapController controller = getController();
    if (controller == null || !started) {
      return super.onTouchEvent(event);
    }
    MultiTouchController multiTouch = MultiTouchController.getInstance();
    if (multiTouch.isMultiTouchSupported() && event.getPointerCount() > 1) {
      return multiTouch.handleTouch(this, controller, event, touchPoint);
    }
    MotionSample sample = new MotionSample(event.getAction(), 0, Math.round(event.getX()),
        Math.round(event.getY()), event.getEventTime(), touchPoint);
    controller.getScrollController().handleInput(sample, true);
    invalidate();
    return true;
  }
}
