package com.google.android.maps.driveabout.vector;

/**
 * Interface for listeners who are interested when tiles become ready.
 *
 */
public interface ReadyListener {
  /**
   * Receive notification when tiles are found ready.
   */
  void onReady(boolean hasData);
}
