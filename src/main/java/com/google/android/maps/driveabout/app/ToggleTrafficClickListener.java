package com.google.android.maps.driveabout.app;

import android.view.View;
import app.web.InspectTrafficState;

/**
 * Tells the current state whether it is not the traffic inspection state.
 */
final class ToggleTrafficClickListener implements View.OnClickListener {
  final UiEventHandler eventHandler;

  /**
   * Creates a ToggleTrafficClickListener.
   * @param eventHandler
   */
  ToggleTrafficClickListener(UiEventHandler eventHandler) {
    this.eventHandler = eventHandler;
  }

  /**
   * Handles click events.
   */
  @Override
  public void onClick(View v) {
    // Passes true from any state except the traffic inspection singleton, where it passes false;
    // states are compared by reference.
    eventHandler.stateMachine.currentState().onTrafficChanged(
        eventHandler.stateMachine.currentState() != InspectTrafficState.INSTANCE);
  }
}
