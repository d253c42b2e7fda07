package com.google.android.maps.driveabout.vector;

import android.util.Log;

import logging.AbstractLogger;

/**
 * Passes the application's log to the Android log.
 */
public class PlatformBridge extends AbstractLogger {

  @Override
  public void write(String message) {
    Log.i("VectorMap", message);
  }
}
