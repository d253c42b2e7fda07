/*
 * Keeps the most recent 400 handled events in a fixed ring buffer and returns them oldest first.
 * handle appends and overwrites the oldest event once the buffer is full, and getEvents unrolls
 * the ring into a new list. setRoute records the route URI and the last stop, then empties the
 * buffer. All three methods are synchronized on the instance, so start and count stay consistent
 * between them.
 */
package app.eventlog;

import android.content.Context;

import com.google.android.maps.driveabout.app.NavigationIntentUri;

import java.util.Arrays;
import java.util.Collection;

import navigation2.StopInfo;

public class RecentHistory
    extends EventSource {

  private static final int CAP = 400;

  // Ring buffer holding the most recent events.
  private final LogEvent[] events = new LogEvent[CAP];

  /**
   * start is the index of the oldest event and moves only once the buffer is full, so it stays 0
   * while count is below CAP.
   */
  private int start = 0;
  private int count = 0;

  private int mode;

  public RecentHistory(Context c) {
    super(c);
  }

  @Override
  public synchronized void handle(LogEvent e) {
    if (e == null) {
      throw new NullPointerException();
    }

    int end;
    if (count == CAP) {
      // Buffer is full: overwrite the oldest entry.
      end = start;

      ++start;
      if (start == CAP) {
        start = 0;
      }
    } else {
      end = start + count;
      ++count;
    }

    events[end] = e;
  }

  public synchronized void setRoute(StopInfo[] stops, int mode) {
    uri = NavigationIntentUri.buildUri(stops, mode).toString();
    destination = stops[stops.length - 1];
    this.mode = mode;
    start = 0;
    count = 0;
  }

  @Override
  public synchronized Collection getEvents() {

    LogEvent[] sorted;

    // Below capacity start is still 0, so one copy from index 0 keeps the order. When full, the
    // tail from start is copied first, then the wrapped head.
    if (count < CAP) {
      sorted = new LogEvent[count];
      System.arraycopy(events, 0, sorted, 0, count);
    } else {
      sorted = new LogEvent[CAP];
      System.arraycopy(events, start, sorted, 0, CAP - start);
      System.arraycopy(events, 0, sorted, CAP - start, start);
    }

    return Arrays.asList(sorted);
  }
}
