package app.util;

/**
 * Figures for the diagnostics screen: byte counts in kilobytes and the memory of the VM.
 */
public final class NumFormat {
  private NumFormat() {
  }

  /** Whole kilobytes, rounded down. */
  public static int toKilobytes(long bytes) {
    return (int) (bytes / 1024);
  }

  public static long getFreeMemory() {
    return Runtime.getRuntime().freeMemory();
  }

  public static long getTotalMemory() {
    return Runtime.getRuntime().totalMemory();
  }
}
