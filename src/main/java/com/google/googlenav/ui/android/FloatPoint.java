package com.google.googlenav.ui.android;

/**
 * A mutable pair of float coordinates.
 */
class FloatPoint {
  public float x;
  public float y;

  /**
   * Starts at the origin.
   */
  public FloatPoint() {
    this(0, 0);
  }

  /**
   * Creates an initialized point.
   */
  public FloatPoint(int x1, int y1) {
    // The int arguments widen to float exactly up to magnitude 2^24.
    x = x1;
    y = y1;
  }

  /**
   * Shortcut to set both fields.
   */
  public void setCoordinates(float x, float y) {
    this.x = x;
    this.y = y;
  }

  /**
   * Shortcut to migrate coordinates from another.
   */
  public void copyFrom(FloatPoint start) {
    this.x = start.x;
    this.y = start.y;
  }
}
