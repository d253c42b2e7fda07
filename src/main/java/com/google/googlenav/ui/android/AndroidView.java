package com.google.googlenav.ui.android;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import app.input.KeyPress;
import app.input.MotionSample;
import app.map.MapView;
import app.ui4.CanvasBounds;
import app.ui4.MapController;
import app.ui4.PanController;
import app.ui4.UiHelper;
import com.google.googlenav.android.AndroidState;
import com.google.googlenav.android.MultiTouchController;
import geometry.Point;
import graphics.CanvasPainter;

/**
 * The map view of the map screen. It draws the map of the attached state, hands touches and keys to
 * its MapController (drags pan the map, taps go to its layers), and holds views placed on the map
 * at absolute positions.
 */
public class AndroidView extends AbsoluteLayout {
  /** The KeyPress actions of the d-pad keys up, down, left, right and centre (select). */
  private static final int[] DPAD_ACTIONS = {1, 2, 3, 4, 7};

  private final Point touchPoint = new Point();
  private AndroidState state;
  private boolean started;
  private boolean paused;
  /** Whether the pointer that is down makes a tap if it is lifted unmoved: no pinch since. */
  private boolean tapping;

  public AndroidView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setWillNotDraw(false);
    setFocusable(true);
    setFocusableInTouchMode(true);
  }

  /**
   * The state whose map this view shows.
   */
  public void setState(AndroidState state) {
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
    if (getController() != null) {
      getController().bringToForeground();
    }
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
      state.getMapView().setViewSize(width, height, width, height);
      UiHelper.getInstance().setSize(width, height);
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (!started || paused || state == null) {
      return;
    }
    MapView map = state.getMapView();
    if (map.getWidth() > 0 && map.getHeight() > 0) {
      CanvasPainter painter = new CanvasPainter(canvas);
      map.draw(painter, true, false, false, false);
      // The layers' items over the tiles, the device's location as the wallpaper draws it, then
      // the top layer's selected item with its bubble.
      CanvasBounds bounds = CanvasBounds.create(painter, map.getWidth(), map.getHeight());
      getController().getMapDisplay().notifyViewChanged(bounds);
      getController().getOverlayController().drawLocation(bounds, 0);
      getController().getOverlayController().drawOverlay(bounds);
      getController().getMapDisplay().applyViewChange(bounds);
    }
  }

  /**
   * Two or more pointers pinch the map through the multi-touch controller; one pointer drags it or
   * taps it.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    MapController controller = getController();
    if (controller == null || !started) {
      return super.onTouchEvent(event);
    }
    MultiTouchController multiTouch = MultiTouchController.getInstance();
    if (multiTouch.isMultiTouchSupported() && event.getPointerCount() > 1) {
      tapping = false;
      return multiTouch.handleTouch(this, controller, event, touchPoint);
    }
    int x = Math.round(event.getX());
    int y = Math.round(event.getY());
    MotionSample sample = new MotionSample(event.getAction(), 0, x, y, event.getEventTime(), touchPoint);
    PanController drag = controller.getScrollController();
    // A pointer lifted before the map followed it (no drag offset), with no second pointer since
    // it went down, is a tap: the map's layers get it as a sample of flag 1.
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      tapping = true;
    }
    boolean tap = tapping && event.getAction() == MotionEvent.ACTION_UP
        && drag.getOffsetX() == 0 && drag.getOffsetY() == 0;
    // A pointer lifted after it dragged the map moved the map away from the location it followed.
    if (event.getAction() == MotionEvent.ACTION_UP && drag.isDragging()
        && (drag.getOffsetX() != 0 || drag.getOffsetY() != 0)) {
      controller.cancelFollow();
    }
    drag.handleInput(sample, true);
    if (tap) {
      controller.getMapDisplay().handleTouch(
          new MotionSample(event.getAction(), 1, x, y, event.getEventTime(), touchPoint));
    }
    invalidate();
    return true;
  }

  /**
   * The d-pad (and the trackball, which moves as the d-pad) and the keypad's keys (digits, '*' and
   * '#') go to the map screen as its KeyPress: a d-pad key with its action, a keypad key with its
   * character. Other keys get the platform's handling.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    MapController controller = getController();
    boolean dpad = keyCode >= KeyEvent.KEYCODE_DPAD_UP && keyCode <= KeyEvent.KEYCODE_DPAD_CENTER;
    boolean digit = keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_POUND;
    if (controller == null || !started || !(dpad || digit)) {
      return super.onKeyDown(keyCode, event);
    }
    char code = digit ? "0123456789*#".charAt(keyCode - KeyEvent.KEYCODE_0) : 0;
    controller.addFavorite(new KeyPress(code, code,
        dpad ? DPAD_ACTIONS[keyCode - KeyEvent.KEYCODE_DPAD_UP] : 0, event.getRepeatCount() > 0));
    invalidate();
    return true;
  }
}
