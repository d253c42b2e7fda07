/*
 * Each click looks up the current state at that moment and asks it to restart; the clicked view is
 * ignored, so the state decides the effect.
 */
package com.google.android.maps.driveabout.app;

import android.view.View;

final class RestartClickListener implements View.OnClickListener {
  final UiEventHandler eventHandler;

  /**
   * Creates a RestartClickListener.
   * @param eventHandler
   */
  RestartClickListener(UiEventHandler eventHandler) {
    this.eventHandler = eventHandler;
  }

  /**
   * Handles click events.
   */
  @Override
  public void onClick(View v) {
    eventHandler.stateMachine.currentState().requestRestart();
  }
}
