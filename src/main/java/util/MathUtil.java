package util;

/**
 * Floating point helpers shared by the distance formatters and the cell locator.
 */
public final class MathUtil {

  private MathUtil() {
  }

  /**
   * Rounds half up to the nearest int. For example, 2.5 gives 3 and -2.5 gives -2.
   */
  public static int round(double value) {
    return (int) Math.floor(value + 0.5);
  }

  /**
   * The angle of the point (x, y) in radians, from -pi to pi.
   */
  public static double atan2(double y, double x) {
    return Math.atan2(y, x);
  }

  /**
   * Keeps value within min and max, both inclusive.
   */
  public static long clamp(long value, long min, long max) {
    if (value < min) {
      return min;
    }
    return value > max ? max : value;
  }
}
