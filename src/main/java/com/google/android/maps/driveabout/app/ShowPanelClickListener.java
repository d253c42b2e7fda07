package com.google.android.maps.driveabout.app;

import android.view.View;

final class ShowPanelClickListener implements View.OnClickListener {
  final UiEventHandler eventHandler;

  /**
   * Creates a ShowPanelClickListener.
   * @param eventHandler
   */
  ShowPanelClickListener(UiEventHandler eventHandler) {
    this.eventHandler = eventHandler;
  }

  /**
   * Handles click events.
   */
  @Override
  public void onClick(View v) {
    // Every click asks the current state for a route; the view is ignored.
    eventHandler.stateMachine.currentState().requestRoute();
  }
}
