package com.google.googlenav.ui.android;

import app.core.AppContext;
import android.util.FloatMath;

import app.geo.ZoomLevel;
import geometry.Point;
import app.input.MotionSample;
import app.map.CoordinateMapper;
import app.map.MapView;
import app.text.Canvas2;
import app.ui4.CanvasBounds;
import app.ui4.PanController;

/**
 * Permits previewing and adjusting zoom levels through pinch gestures. The
 * current scaled image is directly drawn on the map view.
 */
public class PinchZoomController extends PanController implements CoordinateMapper {
  /**
   * A value of -1 in initialSpan and startZoomLevel means no pinch is in progress.
   */
  private float initialSpan = -1;
  private int startZoomLevel = -1;
  /**
   * Zoom level the current pinch ratio maps to; scaleFor uses it mid-gesture.
   */
  private int gestureStartZoom;
  /**
   * Current span divided by the span at gesture start; 1 means unscaled.
   */
  private float spanRatio = 1;

  /**
   * Offset applied to the preview image while pinching.
   */
  public final FloatPoint center = new FloatPoint();
  private int viewWidth;
  private int viewHeight;
  private boolean animating = false;

  /**
   * The final desired scale level during an animation.
   */
  public float targetScale = 0;
  private long animStartTime = 0;
  private FloatPoint animCenter = new FloatPoint(0, 0);
  /**
   * The final desired center position during an animation.
   */
  private FloatPoint animEndCenter = new FloatPoint();
  /**
   * The starting center position at the end of the gesture.
   */
  private FloatPoint animStartCenter = new FloatPoint();
  private float currentScale = 1;
  private FloatPoint firstPointerStart = new FloatPoint();
  private FloatPoint secondPointerStart = new FloatPoint();

  private static final int ANIMATION_LENGTH_MILLIS = 200;

  /**
   * Computes the appropriate zoom level for a given ratio between pinch
   * distances.
   * 
   * @param ratio the distance between the current touch points divided by the
   *        distance between them at the start of the gesture
   * @param initial the starting zoom level
   * @return the appropriate zoom level for {@code ratio} and {@code initial}.
   */
  private static int zoomLevelFor(float ratio, int initial) {
    // Shrinking is mirrored: a ratio below 1 is inverted, counted, then negated. Examples: 1.2
    // gives +0, 1.3 gives +1, 2.5 gives +2 and 0.5 gives -2.
    boolean inverse = ratio < 1;
    if (inverse) {
      ratio = 1 / ratio;
    }
    int result = (int) ratio;
    int resulti = 0;
    // Count the whole powers of two in the ratio.
    while (result > 1) {
      result >>= 1;
      resulti++;
    }
    // Any ratio more than a quarter away from 1 adds one level on top of the whole powers of two.
    if (Math.abs(1.0 - ratio) > .25) {
      resulti++;
    }
    if (inverse) {
      resulti = -resulti;
    }
    return initial + resulti;
  }

  /**
   * Scales dest's offset from the pivot by mul so the pivot point stays fixed. Example: pivot x
   * 10, dest x 0 and mul 2 move dest to -10.
   */
  private static void adjustAroundPivot(FloatPoint add, float mul,
      FloatPoint dest) {
    float diffX = add.x - dest.x;
    float diffY = add.y - dest.y;
    dest.x -= (diffX * mul) - diffX;
    dest.y -= (diffY * mul) - diffY;
  }

  private static float zoomScale(int zoomLevel) {
    // Two to the power zoomLevel; for example, 2 gives 4 and -1 gives 0.5.
    return (zoomLevel >= 0) ? (1 << zoomLevel) : 1.0f / (1 << (-zoomLevel));
  }

  /**
   * Clears the pinch state.
   */
  private void resetGesture() {
    this.initialSpan = -1;
    this.startZoomLevel = -1;
    this.spanRatio = 1;
    this.center.setCoordinates(0, 0);
  }

  private void updateAnimation() {
    // Without animation the scale jumps straight to targetScale.
    if (!animating) {
      currentScale = targetScale;
    } else {
      long millis = AppContext.getInstance().getClock().now();
      // After 200 ms the animation ends: pinch state is cleared and the end center and scale are
      // set exactly.
      if (millis > animStartTime + ANIMATION_LENGTH_MILLIS) {
        animating = false;
        resetGesture();
        animCenter.x = animEndCenter.x;
        animCenter.y = animEndCenter.y;
        currentScale = targetScale;
      } else {
        // Linear progress from 0 to 1; for example, 50 ms in gives 0.25.
        float factor = (millis - animStartTime)
            / (float) ANIMATION_LENGTH_MILLIS;

        // Interpolates from the scale at the end of the gesture to targetScale.
        currentScale = spanRatio + (targetScale - spanRatio) * factor;
        animCenter.x = animStartCenter.x
            + (animEndCenter.x - animStartCenter.x) * factor;
        animCenter.y = animStartCenter.y
            + (animEndCenter.y - animStartCenter.y) * factor;
      }
    }
  }

  @Override
  public void onPointerEvent(MotionSample from, MotionSample to) {
    if (!animating) {
      dragging = true;
      float spanY = from.getY() - to.getY();
      float spanX = from.getX() - to.getX();
      float span = FloatMath.sqrt(spanY * spanY + spanX * spanX);
      FloatPoint pivot = new FloatPoint(
          (from.getX() + to.getX()) / 2, (from.getY() + to.getY()) / 2);

      // The first two-pointer event records the baseline span, zoom level and pointer positions.
      if (startZoomLevel == -1) {
        // Initialization.
        startZoomLevel = host.getZoom().getLevel();
        initialSpan = span;
        gestureStartZoom = startZoomLevel;
        firstPointerStart.setCoordinates(from.getX(), from.getY());
        secondPointerStart.setCoordinates(to.getX(), to.getY());
        spanRatio = 1;
      } else {
        int firstMoveX = (int) (firstPointerStart.x - from.getX());
        int firstMoveY = (int) (firstPointerStart.y - from.getY());
        int secondMoveX = (int) (secondPointerStart.x - to.getX());
        int secondMoveY = (int) (secondPointerStart.y - to.getY());

        // Don't treat this as a pinch event unless a pointer has moved
        // beyond the threshold.
        if (withinBounds(firstMoveX, firstMoveY)
            && withinBounds(secondMoveX, secondMoveY)) {
          return;
        }

        float newRatio = span / initialSpan;
        // incRatio is the change since the last event, so center is scaled step by step around
        // each new pivot.
        float incRatio = newRatio / spanRatio;
        spanRatio = newRatio;

        adjustAroundPivot(pivot, incRatio, center);
        // Start positions move with each accepted event, so the threshold applies to movement
        // since then.
        firstPointerStart.setCoordinates(from.getX(), from.getY());
        secondPointerStart.setCoordinates(to.getX(), to.getY());
        gestureStartZoom = zoomLevelFor(newRatio, startZoomLevel);
      }
    }
  }

  @Override
  public void handleInput(MotionSample now, boolean pinch) {
    if (animating) {
      // No pointer control until the animation completes.
      return;
    } else if (pinch && dragging && startZoomLevel != -1) {
      // The pinch has ended: animate to the whole zoom level chosen by zoomLevelFor.
      animating = true;
      animStartTime = AppContext.getInstance().getClock().now();

      int endZoomLevel = zoomLevelFor(spanRatio, startZoomLevel);
      // Example: two levels in gives a targetScale of 4.
      targetScale = zoomScale(endZoomLevel - startZoomLevel);

      // Compute the animation's start and end centers around the view center.
      animStartCenter.copyFrom(center);
      // Rescales center around the middle of the view from the current ratio to the final scale.
      adjustAroundPivot(new FloatPoint(viewWidth / 2, viewHeight / 2),
          targetScale / spanRatio, center);
      animEndCenter.copyFrom(center);

      // The animation starts from the exact scale shown when the gesture ended.
      currentScale = spanRatio;

      // Offset the center by the scaled half view size.
      float scaledWidth = viewWidth / 2;
      float scaledHeight = viewHeight / 2;
      center.x += (targetScale * scaledWidth) - scaledWidth;
      center.y += (targetScale * scaledHeight) - scaledHeight;

      // Set the eventual zoom level.
      host.setZoom(ZoomLevel.of(endZoomLevel));

      // Jump to the final destination.
      endDrag(-Math.round(center.x), -Math.round(center.y));
    } else {
      super.handleInput(now, pinch);
    }
  }

  @Override
  public void applyOffset(Point p) {
    // While animating, offsets follow the interpolated center instead of the gesture center.
    FloatPoint adjust = this.center;
    if (this.animating) {
      adjust = this.animCenter;
    }
    // Scaling uses spanRatio, not currentScale, in both cases.
    p.x = Math.round((p.x * spanRatio) + adjust.x) + getOffsetX();
    p.y = Math.round((p.y * spanRatio) + adjust.y) + getOffsetY();
  }

  @Override
  public void paint(CanvasBounds draw) {
    Canvas2 canvas = draw.getOverlay();
    // Fills the whole view first so areas the scaled image leaves uncovered are painted.
    canvas.setColor(0xDED7D6);
    // Stores the view size for the center math in handleInput.
    viewWidth = draw.getWidth();
    viewHeight = draw.getHeight();
    canvas.fillRect(0, 0, viewWidth, viewHeight);
    float scaleFactor = spanRatio;
    FloatPoint displayCenter = this.center;
    if (this.animating) {
      // Only paint advances the animation.
      updateAnimation();
      displayCenter = this.animCenter;
      scaleFactor = this.currentScale;
    }

    float outHeight = image.getHeight() * scaleFactor;
    float outWidth = image.getWidth() * scaleFactor;
    // Centers the scaled view area on displayCenter, then applies the pan offset.
    int startX = Math.round(displayCenter.x - (viewWidth * scaleFactor) / 2)
        + getOffsetX();
    int startY = Math.round(displayCenter.y - (viewHeight * scaleFactor) / 2)
        + getOffsetY();
    canvas.drawImageClipped(image,
        // Destination X, Y, width, height
        startX, startY, (int) outWidth, (int) outHeight,
        // Source upper left
        0, 0,
        // Source bottom right
        image.getWidth(), image.getHeight());
  }

  @Override
  public boolean isDragging() {
    // Counts as dragging until the animation finishes.
    return super.isDragging() || animating;
  }

  /**
   * While a pinch is in progress, looks up relative to the gesture's zoom
   * level instead of the current one.
   */
  @Override
  public int scaleFor(int oldZoomKey) {
    if (startZoomLevel == -1) {
      return host.getZoom().scaleFor(oldZoomKey);
    } else {
      return ZoomLevel.of(gestureStartZoom).scaleFor(oldZoomKey);
    }
  }

  @Override
  public boolean isEnabled() {
    // Enabled only while animating.
    return animating;
  }

  public PinchZoomController(MapView parent) {
    super(parent);
  }
}
