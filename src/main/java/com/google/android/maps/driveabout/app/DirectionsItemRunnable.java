/*
 * Defers a refresh of one DirectionsListItem: running it calls updateViews on the item it was
 * built with.
 */
package com.google.android.maps.driveabout.app;

final class DirectionsItemRunnable implements Runnable {
  final DirectionsListItem item;

  DirectionsItemRunnable(DirectionsListItem item) {
    this.item = item;
  }
  
  @Override
  public void run() {
    item.updateViews();
  }
}
