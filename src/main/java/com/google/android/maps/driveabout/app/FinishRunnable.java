/*
 * When run, calls noop on the shared UiEventHandler and does nothing else.
 */
package com.google.android.maps.driveabout.app;

final class FinishRunnable implements Runnable {
  final UiEventHandler eventHandler;

  FinishRunnable(UiEventHandler eventHandler) {
    this.eventHandler = eventHandler;
  }
  @Override
  public void run() {
    eventHandler.noop();
  }
}
