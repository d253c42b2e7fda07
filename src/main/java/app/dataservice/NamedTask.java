package app.dataservice;

import android.os.MessageQueue;

/**
 * An idle-time task of a Looper thread. It runs once, and a failure is logged under its name, as
 * LoggingThread logs its own.
 */
public abstract class NamedTask implements MessageQueue.IdleHandler {
  private final String name;

  public NamedTask(String name) {
    this.name = name;
  }

  public abstract void runTask();

  /**
   * Returns false, so the queue drops the task after this run.
   */
  public final boolean queueIdle() {
    try {
      runTask();
    } catch (RuntimeException e) {
      LoggingThread.logFailure(name, e);
      throw e;
    }
    return false;
  }
}
