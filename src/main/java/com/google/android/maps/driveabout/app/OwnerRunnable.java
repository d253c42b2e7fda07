package com.google.android.maps.driveabout.app;

/**
 * Runnable that shows an error on the activity.
 */
final class OwnerRunnable implements Runnable {
  final MarkerDetailsState owner;

  OwnerRunnable(MarkerDetailsState owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.activity.showError();
  }
}
