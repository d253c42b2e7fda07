package perf;

import app.core.Clock;
import logging.Logger;
import timing.SystemClock;

/**
 * Times one interval at a time, from start to stop, and logs its length in milliseconds as a
 * timing event (22) under the timer's code. A stop without a start logs nothing.
 */
public class PerfTimer {
  private final Clock clock;
  private final String name;
  private final String code;
  private long startTime = -1;

  public PerfTimer(String name, String code) {
    this(new SystemClock(), name, code);
  }

  public PerfTimer(Clock clock, String name, String code) {
    this.clock = clock;
    this.name = name;
    this.code = code;
  }

  /** Starts a new interval; a running one is restarted. */
  public synchronized void start() {
    startTime = clock.getSequence();
  }

  /** Ends the running interval and logs its length. */
  public synchronized void stop() {
    if (startTime == -1) {
      return;
    }
    long elapsed = clock.getSequence() - startTime;
    startTime = -1;
    Logger.log((short) 22, code, "" + elapsed);
  }

  public String toString() {
    return name;
  }
}
