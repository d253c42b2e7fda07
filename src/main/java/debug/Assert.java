package debug;

/**
 * Checks of what the code takes for granted.
 */
public final class Assert {
  private Assert() {
  }

  /** Reached a state the code never expects. */
  public static void fail() {
    throw new IllegalStateException("assertion failed");
  }
}
