/*
 * Tracks a view rectangle moving inside a world rectangle, paging it by a fraction of its size and
 * clamping it so it stays within the world. Callers set the world size with setBounds and the view
 * size with setViewportPosition, both of which re-clamp, then move the view with snapToDirection,
 * ensureVisible or setViewportOrigin. The four direction values are arbitrary ints fixed in the
 * constructor, and the direction-based methods throw for any other value. The compute helpers work
 * out how far a page step may go; the snap helpers apply that step only when it moves the view
 * further in its direction.
 */
package viewport;

import geometry.Bounds;
import geometry.Rect2;

/**
 * Viewport keeps a view rectangle inside world bounds and pans it towards
 * the edges of those bounds.
 *
 */
public class Viewport {

  private final Rect2 worldBounds = new Rect2();
  private final Rect2 viewBounds = new Rect2();
  /**
   * The share of the view, in percent, that stays on screen after a page step.
   */
  private int panPercent = 25;

  // Directions.

  /**
   * Direction constants accepted by the direction-based methods.
   */
  private final int dirLeft;

  private final int dirTop;
  private final int dirRight;
  private final int dirBottom;

  /**
   * Creates a viewport with the given direction constants.
   */
  public Viewport(int dirLeft, int dirTop, int dirRight, int dirBottom) {
    super();
    this.dirLeft = dirLeft;
    this.dirTop = dirTop;
    this.dirRight = dirRight;
    this.dirBottom = dirBottom;
  }

  // Helpers.

  private int maxOf3(int a, int b, int c) {
    return Math.max(a, Math.max(b, c));
  }

  private int minOf3(int a, int b, int c) {
    return Math.min(a, Math.min(b, c));
  }

  //  Computers (to compute new positions of edges)

  private int computeTop(Bounds bounds) {
    // Steps the top up by the view height minus the overlap, but not above the world top or the
    // given bounds. Example: top 500, height 100, 25 percent gives 500-100+25=425; with world top
    // 0 and null bounds the result is 425, a move of 75.
    return maxOf3(bounds != null ? bounds.getTop() : Integer.MIN_VALUE, 
        viewBounds.getTop() - viewBounds.height
        + percentOf(viewBounds.height), 
        worldBounds.getTop());
  }

  private int percentOf(int length) {
    // Multiplies before dividing so small lengths keep their share; the result is truncated, so 25
    // percent of 30 gives 7.
    return panPercent * length / 100;
  }

  private int computeBottom(Bounds bounds) {
    // Mirror of computeTop: the bottom steps down by height minus overlap, capped at the world
    // bottom and the bounds bottom. A null bounds becomes MAX_VALUE so it never wins the min.
    return minOf3(bounds != null ? bounds.getBottom() : Integer.MAX_VALUE, 
        viewBounds.getBottom() + viewBounds.height
        - percentOf(viewBounds.height), 
        worldBounds.getBottom());
  }

  private int computeRight(Bounds bounds) {
    // Horizontal counterpart of computeTop, stepping the left edge leftward with the same overlap
    // and floor rules.
    return maxOf3(bounds != null ? bounds.getLeft() : Integer.MIN_VALUE, 
        viewBounds.getLeft() - viewBounds.width + percentOf(viewBounds.width),
        worldBounds.getLeft());
  }

  private int computeLeft(Bounds bounds) {
    return minOf3(bounds != null ? bounds.getRight() : Integer.MAX_VALUE,
        viewBounds.getRight() + viewBounds.width - percentOf(viewBounds.width),
        worldBounds.getRight());
  }

  // Snappers (to snap the view so that specific edges become visible)

  public void snapToEdge(int direction) {
    snapToDirection(direction, null);
  }

  /**
   * Only accepts a smaller top, so a cap that would pull the view backwards leaves it where it is.
   */
  private void snapTop(Bounds bounds) {
    int newTop = computeTop(bounds);
    if (newTop < viewBounds.getTop()) {
      viewBounds.top = newTop;
    }
  }

  private void snapBottom(Bounds bounds) {
    int newBottom = computeBottom(bounds);
    if (newBottom > viewBounds.getBottom()) {
      // The new bottom is turned back into a top, because the rectangle is stored as origin plus
      // size.
      viewBounds.top = newBottom - viewBounds.height;
    }
  }

  private void snapRight(Bounds bounds) {
    int newRight = computeRight(bounds);
    if (newRight < viewBounds.getLeft()) {
      viewBounds.left = newRight;
    }
  }

  private void snapLeft(Bounds bounds) {
    int newLeft = computeLeft(bounds);
    if (newLeft > viewBounds.getRight()) {
      viewBounds.left = newLeft - viewBounds.width;
    }
  }

  /**
   * The right and bottom edges are checked before the left and top, so a view larger than the
   * world ends up aligned to the world's left and top edges.
   */
  private void clampToBounds() {
    int minLeft = worldBounds.getLeft();
    int maxRight = worldBounds.getRight();
    int minTop = worldBounds.getTop();
    int maxBottom = worldBounds.getBottom();

    if (viewBounds.getRight() > maxRight) {
      viewBounds.left = maxRight - viewBounds.width;
    }
    if (viewBounds.getLeft() < minLeft) {
      viewBounds.left = minLeft;
    }
    if (viewBounds.getBottom() > maxBottom) {
      viewBounds.top = maxBottom - viewBounds.height;
    }
    if (viewBounds.getTop() < minTop) {
      viewBounds.top = minTop;
    }
  }

  public void snapToDirection(int dir, Bounds bounds) {
    // Each direction constant runs one snapper in constructor order: dirLeft runs snapTop, dirTop
    // runs snapBottom, dirRight runs snapRight and dirBottom runs snapLeft.
    if (dir == dirLeft) {
      snapTop(bounds);
    } else if (dir == dirTop) {
      snapBottom(bounds);
    } else if (dir == dirRight) {
      snapRight(bounds);
    } else if (dir == dirBottom) {
      snapLeft(bounds);
    } else {
      throw new RuntimeException("Unsupported direction: " + dir);
    }
  }

  public void setViewport(Bounds bounds) {
    ensureVisible(bounds.getLeft(), bounds.getTop(), bounds.getWidth(), bounds.getHeight());
  }

  public boolean isAtBottom() {
    return viewBounds.getBottom() >= worldBounds.getBottom();
  }

  public boolean isAtRight() {
    return viewBounds.getRight() >= worldBounds.getRight();
  }

  public boolean isAtTop() {
    return viewBounds.getLeft() <= worldBounds.getLeft();
  }

  public boolean isAtLeft() {
    return viewBounds.getTop() <= worldBounds.getTop();
  }

  /** Whether the viewport can still move in the direction. */
  public boolean canMove(int direction) {
    return !isAtEdge(direction);
  }

  /** Checks whether the viewport is at a specific edge. */
  public boolean isAtEdge(int direction) {
    // The constants pair with the edge tests in the same order as in snapToDirection, so canMove
    // and a snap in the same direction check and move the same edge.
    if (direction == dirLeft) {
      return isAtLeft();
    }
    if (direction == dirTop) {
      return isAtBottom();
    }
    if (direction == dirBottom) {
      return isAtRight();
    }
    if (direction == dirRight) {
      return isAtTop();
    }

    throw new RuntimeException("Unsupported direction: " + direction);
  }

  /** Resizes the viewport to the specified dimensions and gets the viewport
      within bounds.
      @return whether bounds have changed
  */
  public boolean setViewportPosition(int width, int height) {
    // An unchanged size returns false without clamping, so a view left out of range by
    // setViewportOrigin stays that way.
    if (viewBounds.width == width && viewBounds.height == height) {
      return false;
    }
    viewBounds.width = width;
    viewBounds.height = height;
    clampToBounds();
    return true;
  }

  /**
   * Returns whether the given rectangle is outside the direction relative to the
   * current bounds.
   */
  public boolean isOutside(Bounds bounds, int direction) {
    if (direction == dirLeft) {
      return bounds.getBottom() < viewBounds.getTop();
    }
    if (direction == dirTop) {
      return bounds.getTop() > viewBounds.getBottom();
    }
    if (direction == dirRight) {
      return bounds.getRight() < viewBounds.getLeft();
    }
    if (direction == dirBottom) {
      return bounds.getLeft() > viewBounds.getRight();
    }

    throw new RuntimeException("Unsupported direction: " + direction);
  }

  public boolean intersects(int left, int top, int width, int height) {
    // All comparisons include equality, so a rectangle that only touches the view's edge counts as
    // intersecting.
    return top + height >= viewBounds.getTop() && top <= viewBounds.getBottom()
        && left + width >= viewBounds.getLeft()
        && left <= viewBounds.getRight();
  }

  /**
   * Does not clamp, so the origin may leave the world until the next setBounds, resize or
   * ensureVisible that moves the view.
   */
  public void setViewportOrigin(int left, int top) {
    this.viewBounds.left = left;
    this.viewBounds.top = top;
  }

  public void ensureVisible(int left, int top, int width, int height) {
    int right = left + width;
    int bottom = top + height;

    boolean ensureVisible = false;

    // When the view is taller than the target, it is placed so that the target's top stays
    // visible. Example: view top 0, height 100, target top 50, height 20: bottom 70 is above 100
    // and top 50 is below 0, so nothing moves.
    if (viewBounds.getHeight() > height ||
        viewBounds.getTop() < top ||
        viewBounds.getBottom() > bottom) {
      if (top < viewBounds.getTop()) {
        viewBounds.top = Math.max(top, bottom - viewBounds.getHeight());
        ensureVisible = true;
      } else if (bottom > viewBounds.getBottom()) {
        viewBounds.top = Math.min(top, bottom - viewBounds.getHeight());
        ensureVisible = true;
      }
    }

    if (viewBounds.getWidth() > width ||
        viewBounds.getLeft() < left ||
        viewBounds.getRight() > right) {
      if (left < viewBounds.getLeft()) {
        viewBounds.left = Math.max(left, right - viewBounds.getWidth());
        ensureVisible = true;
      } else if (right > viewBounds.getRight()) {
        viewBounds.left = Math.min(left, right - viewBounds.getWidth());
        ensureVisible = true;
      }
    }
    // Clamps only after a move, so the world edges can override the request and leave part of the
    // target hidden.
    if (ensureVisible) {
      clampToBounds();
    }
  }

  public Bounds getWorldBounds() {
    // Returns the internal rectangle itself rather than a copy, unlike copy().
    return worldBounds;
  }

  public Bounds getViewBounds() {
    return viewBounds;
  }

  /** A copy of the view rectangle. */
  public Bounds copy() {
    Rect2 copy = new Rect2();
    copy.setBounds(viewBounds);
    return copy;
  }

  public int getPanPercent() {
    return panPercent;
  }

  /**
   * Changing the world re-clamps the current view right away.
   */
  public void setBounds(int left, int top, int width, int height) {
    worldBounds.left = left;
    worldBounds.top = top;
    worldBounds.width = width;
    worldBounds.height = height;
    clampToBounds();
  }

  public void setPanPercent(int panPercent) {
    // Not range-checked; the value flows straight into percentOf.
    this.panPercent = panPercent;
  }

  public boolean isVisible(Bounds bounds) {
    return intersects(bounds.getLeft(), bounds.getTop(), bounds.getWidth(), bounds.getHeight());
  }

  public boolean canScrollRight() {
    // Compares sizes only and ignores the current position; isAtRight and the related checks
    // report the position.
    return worldBounds.getWidth() > viewBounds.getWidth();
  }

  public boolean canScrollDown() {
    return worldBounds.getHeight() > viewBounds.getHeight();
  }
}
