/*
 * Immutable pointer sample holding an action code, a flags value, integer coordinates, a timestamp
 * and a source point. Each predicate tests action or flags against a fixed number, and several are
 * aliases of others; e.g. isPointerDown, isPrimaryDown and isActionDown all test action 0.
 */
package app.input;

import geometry.Point;

public class MotionSample {
  public MotionSample(int action, int flags, int coordX, int coordY, long timestamp, Point source) {
    this.action = action;
    this.flags = flags;
    this.x = coordX;
    this.y = coordY;
    this.time = timestamp;
    this.source = source;
  }

  public boolean isActionDown() {
    return action == 0;
  }

  public boolean isActionMove() {
    return 1 == action;
  }

  public boolean isActionUp() {
    return 2 == action;
  }

  public boolean isPointerDown() {
    return isActionDown();
  }

  public boolean isPointerMove() {
    return isActionMove();
  }

  public boolean isActionCancel() {
    return 4 == action;
  }

  /**
   * True for flags 1 or 2, whereas isFlagged accepts only 2.
   */
  public boolean isMoving() {
    return (1 == flags) || (2 == flags);
  }

  public boolean isFlagged() {
    return (2 == flags);
  }

  public boolean isPrimaryDown() {
    return isActionDown();
  }

  public boolean isMotionActive() {
    return isMoving();
  }

  public boolean isSecondaryFlagged() {
    return isFlagged();
  }

  /**
   * The stage checks compare flags by exact equality, so each returns true for one value only.
   */
  public boolean isStage4() {
    return 4 == flags;
  }

  public boolean isStage3() {
    return 3 == flags;
  }

  public boolean isStage5() {
    return 5 == flags;
  }

  public boolean isStage6() {
    return 6 == flags;
  }

  public boolean isStage7() {
    return 7 == flags;
  }

  public int getX() {
    return x;
  }

  public int getY() {
    return y;
  }

  public Point getSource() {
    return source;
  }

  public long getTime() {
    return time;
  }

  @Override
  public String toString() {
    // Uses Object's default form, not the field values.
    return super.toString();
  }

  private final int action;
  private final int flags;
  private final int x;
  private final int y;
  private final long time;
  private final Point source;
}
