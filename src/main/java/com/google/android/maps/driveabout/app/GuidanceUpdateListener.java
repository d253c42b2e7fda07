package com.google.android.maps.driveabout.app;

/**
 * A listener that is notified of navigation updates.
 */
public interface GuidanceUpdateListener {
  /**
   * Called once per navigation update with the values as raw numbers and flags.
   */
  public void onNavigationUpdate(int maneuver, int direction, float distance, int streets, int heading, int displayBearing, int flags);
}
