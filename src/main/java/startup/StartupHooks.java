package startup;

import logging.ConsoleLogger;
import logging.Logger;

/**
 * What the process sets up once, when the application is created, before any activity or
 * service runs.
 */
public final class StartupHooks {
  private static boolean initialized;

  private StartupHooks() {
  }

  /**
   * Registers the console logger, so that what the application logs reaches the device log.
   * Later calls do nothing.
   */
  public static synchronized void initialize() {
    if (!initialized) {
      initialized = true;
      Logger.addListener(new ConsoleLogger());
    }
  }
}
