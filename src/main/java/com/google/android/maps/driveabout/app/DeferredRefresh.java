/*
 * Re-applies the view's last location only if it is still the very object (compared by reference)
 * held by the callback. A newer fix arriving first turns this run into a no-op.
 */
package com.google.android.maps.driveabout.app;

final class DeferredRefresh implements Runnable {
  final LocationUpdateCallback target;

  DeferredRefresh(LocationUpdateCallback target) {
    this.target = target;
  }

  @Override
  public void run() {
    if (target.view.lastLocation == target.location) {
      target.view.setLocation(target.view.lastLocation);
    }
  }
}
