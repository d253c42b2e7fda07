/*
 * A Runnable that dismisses its button window when run, so the dismissal can be posted or
 * scheduled.
 */
package com.google.googlenav.ui.android;

final class ButtonWindowDismissTask implements Runnable {
  final ButtonWindow window;

  ButtonWindowDismissTask(ButtonWindow window) {
    this.window = window;
  }

  @Override
  public void run() {
    this.window.dismiss();
  }
}
