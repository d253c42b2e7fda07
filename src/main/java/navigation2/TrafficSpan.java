/*
 * Marks a range of shape point indices with a traffic status; containsIndex treats the range as
 * half-open, so start is inside and end is outside.
 */
package navigation2;

public class TrafficSpan {
  private final int start;
  private final int end;
  private final int status;

  TrafficSpan(int start, int end, int status) {
    this.start = start;
    this.end = end;
    // A status outside 0 to 5 is stored as 0; for example, 7 becomes 0.
    this.status = status < 0 || status >= 6 ? 0 : status;
  }

  public int getStatus() {
    return status;
  }

  public boolean containsIndex(int index) {
    return start <= index && index < end;
  }

  public int getStart() {
    return start;
  }

  public int getEnd() {
    return end;
  }
}
