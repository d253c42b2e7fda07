/*
 * When run, hides the given StepDescriptionView by calling its updateView with false.
 */
package com.google.android.maps.driveabout.app;

/**
 * Runnable that hides a StepDescriptionView.
 */
final class StepDescriptionHideRunnable implements Runnable {
  final StepDescriptionView view;

  StepDescriptionHideRunnable(StepDescriptionView view) {
    this.view = view;
  }

  @Override
  public void run() {
    view.updateView(false);
  }
}
