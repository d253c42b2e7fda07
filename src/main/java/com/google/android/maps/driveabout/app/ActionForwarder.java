package com.google.android.maps.driveabout.app;

import navigation2.Trip;

/**
 * Forwards route updates to the current state.
 */
final class ActionForwarder implements PositionListener {
  final UiEventHandler eventHandler;

  /**
   * Instantiate listener for the given event handler.
   * @param eventHandler
   */
  ActionForwarder(UiEventHandler eventHandler) {
    this.eventHandler = eventHandler;
  }

  @Override
  public void onPosition(Trip trip) {
    // Each trip goes to whichever state is current when the update arrives.
    eventHandler.stateMachine.currentState().onRouteUpdated(trip);
  }
}
