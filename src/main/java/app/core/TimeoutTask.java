package app.core;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A one-shot timeout: schedule(ms) arms it, and when the time is up the listener's onTimeout runs
 * on the shared timer thread. cancel() stops it if it has not fired. A task is armed only once; a
 * new timeout takes a new task.
 */
public class TimeoutTask extends TimerTask {
  private static Timer timer;

  private final TimeoutListener listener;

  public TimeoutTask(TimeoutListener listener) {
    this.listener = listener;
  }

  private static synchronized Timer getTimer() {
    if (timer == null) {
      timer = new Timer(true);
    }
    return timer;
  }

  /** Fires once, after the given number of milliseconds (at once for 0 or less). */
  public void schedule(long millis) {
    getTimer().schedule(this, Math.max(0L, millis));
  }

  public void run() {
    listener.onTimeout(this);
  }
}
