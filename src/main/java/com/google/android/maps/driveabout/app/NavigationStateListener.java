/*
 * Callbacks for reset, map layer selection, and changes to follow and mute.
 */
package com.google.android.maps.driveabout.app;

public interface NavigationStateListener {
  public void onReset();
  public void onSelect(MapLayer layer);
  public void onFollowChanged(boolean follow);
  public void onMuteChanged(boolean mute);
}
