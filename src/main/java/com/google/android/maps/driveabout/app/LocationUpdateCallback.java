/*
 * Tile listener that, on each tile update, posts a deferred refresh to the navigation view's
 * message queue instead of refreshing on the calling thread.
 */
package com.google.android.maps.driveabout.app;

import android.location.Location;

import tilecache.TileResult;
import tilecache.TileListener;

final class LocationUpdateCallback implements TileListener {
  final Location location;
  final NavigationView view;

  LocationUpdateCallback(final NavigationView view, final Location location) {
    this.view = view;
    this.location = location;
  }

  @Override
  public void onTileUpdate(final TileResult result) {
    view.post(new DeferredRefresh(this));
  }
}
