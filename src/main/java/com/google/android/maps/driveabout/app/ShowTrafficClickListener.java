package com.google.android.maps.driveabout.app;

import android.view.View;

final class ShowTrafficClickListener implements View.OnClickListener {
  final UiEventHandler eventHandler;

  /**
   * Creates a ShowTrafficClickListener.
   * @param eventHandler
   */
  ShowTrafficClickListener(UiEventHandler eventHandler) {
    this.eventHandler = eventHandler;
  }

  /**
   * Handles click events.
   */
  @Override
  public void onClick(View v) {
    // Every click asks the current state to restart; the view is ignored.
    eventHandler.stateMachine.currentState().requestRestart();
  }
}
