package com.google.googlenav.ui.view.android;

/**
 * Calls dismissDialog on the given manager when run.
 */
final class FinishRunnable implements Runnable {
  final BaseDialogManager callWrapper;

  FinishRunnable(BaseDialogManager callWrapper) {
    this.callWrapper = callWrapper;
  }

  @Override
  public void run() {
    callWrapper.dismissDialog();
  }
}
