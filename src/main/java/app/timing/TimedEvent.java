package app.timing;

import app.core.AppContext;
import logging.Logger;

/**
 * Measures how long a user action takes, such as opening a screen, and logs the time as a
 * timing event (code 22) under its short code.
 */
public class TimedEvent {
  private final String name;
  private final String code;
  /** Clock time of start(), or -1 when not running. */
  private long startTime = -1;

  public TimedEvent(String name, String code) {
    this.name = name;
    this.code = code;
  }

  /** Starts (or restarts) the measurement. */
  public void start() {
    startTime = AppContext.getInstance().getClock().now();
  }

  /** Ends the measurement and logs the elapsed milliseconds; does nothing when not started. */
  public void stop() {
    if (startTime < 0) {
      return;
    }
    long elapsed = AppContext.getInstance().getClock().now() - startTime;
    startTime = -1;
    Logger.log((short) 22, code, "" + elapsed);
  }

  /** Drops the measurement without logging it. */
  public void cancel() {
    startTime = -1;
  }

  public String toString() {
    return name;
  }
}
