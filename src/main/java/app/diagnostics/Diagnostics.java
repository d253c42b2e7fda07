package app.diagnostics;

import app.core.AppContext;
import logging.Logger;

/**
 * Debug-build checks. check() records where a placeholder object without data was made, so a
 * developer can find the caller in the log; release builds skip it.
 */
public class Diagnostics {
  private Diagnostics() {
  }

  public static void check() {
    if (AppContext.isDebugBuild()) {
      Logger.log("Diagnostics", new Throwable("placeholder created"));
    }
  }
}
