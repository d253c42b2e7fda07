package com.google.googlenav.android;

import android.util.Log;

import logging.LogSettings;
import logging.Logger;

/**
 * Writes the application's log entries to the Android log under the tag "Maps", at the Android
 * priority that matches each entry's severity, with the stack trace of a throwable.
 */
final class AndroidLogger implements Logger {

  AndroidLogger(AndroidGmmDelegate owner) {
  }

  @Override
  public void log(Object message, Throwable exception, int severity, String className,
                  String methodName, int line) {
    int priority;
    if (severity >= LogSettings.ERROR) {
      priority = Log.ERROR;
    } else if (severity >= LogSettings.WARN) {
      priority = Log.WARN;
    } else if (severity >= LogSettings.INFO) {
      priority = Log.INFO;
    } else {
      priority = Log.DEBUG;
    }
    String text = String.valueOf(message);
    if (exception != null) {
      text = text + "\n" + Log.getStackTraceString(exception);
    }
    Log.println(priority, "Maps", text);
  }
}
