package com.google.android.maps.driveabout.app;

import android.view.View;

/**
 * Reports the current step as tapped to the current state.
 */
final class ShowRouteClickListener implements View.OnClickListener {
  final UiEventHandler eventHandler;

  /**
   * Creates a ShowRouteClickListener.
   * @param eventHandler
   */
  ShowRouteClickListener(UiEventHandler eventHandler) {
    this.eventHandler = eventHandler;
  }

  /**
   * Handles click events.
   */
  @Override
  public void onClick(View v) {
    // Passes the current step as returned, with false as the second argument; ItemClickListener
    // passes true.
    eventHandler.stateMachine.currentState().onStepTapped(eventHandler.dataModel.getDisplayedStep(), false);
  }
}
