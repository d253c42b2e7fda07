/*
 * Logs an uncaught exception under the thread's name through LoggingThread, then passes it to the
 * current default handler.
 */
package app.dataservice;

public class DefaultCrashHandler implements Thread.UncaughtExceptionHandler {

  @Override
  public void uncaughtException(Thread thread, Throwable ex) {
    LoggingThread.logFailure(thread.getName(), ex);
    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(thread, ex);
  }
}
