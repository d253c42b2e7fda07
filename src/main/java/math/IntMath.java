package math;

/**
 * Integer helpers for code that stays off floating point.
 */
public final class IntMath {

  private IntMath() {
  }

  /**
   * Division rounded up, for a positive divisor. For example, ceil(257, 256) is 2 and ceil(256,
   * 256) is 1.
   */
  public static int ceil(int value, int divisor) {
    return (value + divisor - 1) / divisor;
  }

  /**
   * Division rounded towards negative infinity, for a positive divisor. For example, divide(-3, 2)
   * is -2 where -3 / 2 is -1.
   */
  public static int divide(int value, int divisor) {
    int quotient = value / divisor;
    if (value % divisor != 0 && value < 0) {
      quotient--;
    }
    return quotient;
  }

  /**
   * The integer square root, rounded down; 0 for values below 1. For example, sqrt(99) is 9.
   */
  public static int sqrt(int value) {
    if (value < 1) {
      return 0;
    }
    // Newton's iteration from above converges to the floor of the root.
    int x = value;
    int y = (x + 1) / 2;
    while (y < x) {
      x = y;
      y = (x + value / x) / 2;
    }
    return x;
  }
}
