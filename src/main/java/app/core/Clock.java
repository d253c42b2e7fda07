package app.core;

/**
 * Source of time for the application; AppContext.getClock() gives the installed one.
 */
public interface Clock {
  /** Wall-clock time in milliseconds since the epoch. */
  long now();

  /**
   * Milliseconds on a clock that only moves forward (time since boot), for ordering and
   * measuring intervals.
   */
  long getSequence();
}
