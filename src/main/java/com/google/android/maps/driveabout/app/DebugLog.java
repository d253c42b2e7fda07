package com.google.android.maps.driveabout.app;

import logging.Logger;

/**
 * Utility class for debug event logging, which is forwarded only while enabled.
 */
public class DebugLog {

  private DebugLog() {
    // Only static members, cannot be instantiated.
  }

  /**
   * Log a particular event that should be tagged with a specific value.
   * @param eventName name of event.
   * @param value value of the event.
   */
  public static void log(String eventName, String value) {
    // Checked on every call, so setEnabled takes effect from the next event.
    if (DebugLog.enabled) {
      Logger.log((short) 69, eventName, value);
    }
  }

  /**
   * Log a particular event. If the log is enabled then an event with specified
   * name will be created.
   * @param eventName name of event.
   */
  public static void log(String eventName) {
    // Events without a value are sent with an empty string.
    log(eventName, "");
  }

  /**
   * Log a particular event with a boolean value.
   * @param eventName name of event.
   */
  public static void log(String eventName, boolean flag) {
    // Booleans are sent as "t" or "f".
    log(eventName, flag ? "t" : "f");
  }

  /**
   * Off by default, so nothing reaches Logger until setEnabled(true).
   */
  private static boolean enabled = false;

  /**
   * Enables or disables all future logging.
   */
  public static void setEnabled(boolean x) {
    enabled = x;
  }

  public static void log(String eventName, int value) {
    log(eventName, Integer.toString(value));
  }

  /**
   * Log a binary flag
   * @param value the value of the flag.
   */
  public static void logFlag(boolean value) {
    if (DebugLog.enabled) {
      // Skips the string path and sends the boolean with a null second argument.
      Logger.log(value, null);
    }
  }

}
