package com.google.android.maps.driveabout.app;

import android.view.View;

/**
 * Passes a newly prepared destination to the current state.
 */
final class NextDestinationClickListener implements View.OnClickListener {
  final UiEventHandler eventHandler;

  /**
   * Creates a NextDestinationClickListener.
   */
  NextDestinationClickListener(UiEventHandler eventHandler) {
    this.eventHandler = eventHandler;
  }

  /**
   * Handles click events.
   */
  @Override
  public void onClick(View v) {
    // prepare() runs on every click, and its result goes to the current state.
    eventHandler.stateMachine.currentState().onNewDestination(eventHandler.stateController.getNextWaypoint());
  }
}
