/*
 * A Runnable that hides the button window and then shows it again, forcing it to be displayed
 * afresh.
 */
package com.google.googlenav.ui.android;

final class ReshowButtonWindowTask implements Runnable {
  final ButtonWindow window;

  ReshowButtonWindowTask(ButtonWindow window) {
    this.window = window;
  }

  @Override
  public void run() {
    this.window.setVisible(false);
    this.window.setVisible(true);
  }
}
