/*
 * Thread base whose final run delegates to the subclass's execute. Any Error or RuntimeException
 * is logged under "DA:" plus the thread name and then rethrown, so the thread still ends
 * abnormally.
 */
package app.dataservice;

import logging.Logger;

/**
 * A thread that logs any exceptions thrown during its execution.
 */
public abstract class LoggingThread extends Thread {

  public LoggingThread() {
    super();
  }

  public LoggingThread(String name) {
    super(name);
  }

  private static byte[] buffer = new byte[16384];

  public abstract void execute();

  private void runSafely() {
    try {
      execute();
    } catch (Error e) {
      logFailure(getName(), e);
      throw e;
    } catch (RuntimeException e) {
      logFailure(getName(), e);
      throw e;
    }
  }


  static void logFailure(String name, Throwable e) {
    Logger.log("DA:" + name, e);
  }

  @Override
  public final void run() {
    runSafely();
  }
}
