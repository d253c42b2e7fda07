/*
 * Runnable that redraws the image view from its own current navigation item when run.
 */
package com.google.android.maps.driveabout.app;

final class RefreshImageRunnable implements Runnable {
  final NavigationImageView view;

  RefreshImageRunnable(final NavigationImageView view) {
    this.view = view;
  }

  @Override
  public void run() {
    view.updateImage(view.navigationItem);
  }
}
