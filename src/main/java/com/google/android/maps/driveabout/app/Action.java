package com.google.android.maps.driveabout.app;

/**
 * A general callback interface.
 */
public interface Action {
  /**
   * Called when the caller desires the given action be taken.
   */
  void run();
}
