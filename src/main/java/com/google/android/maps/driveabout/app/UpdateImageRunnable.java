/*
 * Runnable that, when run, updates the navigation image view with the route step captured at
 * construction time.
 */
package com.google.android.maps.driveabout.app;

import navigation2.RouteStep;

final class UpdateImageRunnable implements Runnable {
  final RouteStep update;
  final NavigationImageView view;

  UpdateImageRunnable(final NavigationImageView view, final RouteStep update) {
    this.view = view;
    this.update = update;
  }

  @Override
  public void run() {
    view.updateImage(update);
  }
}
