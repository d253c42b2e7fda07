/*
 * Each click asks whichever state is current at click time to request a route, so the outcome
 * depends on that state, not on this listener.
 */
package com.google.android.maps.driveabout.app;

import android.view.View;

final class RequestRouteClickListener implements View.OnClickListener {
  final UiEventHandler eventHandler;

  /**
   * Creates a RequestRouteClickListener.
   * @param eventHandler
   */
  RequestRouteClickListener(UiEventHandler eventHandler) {
    this.eventHandler = eventHandler;
  }

  /**
   * Handles click events.
   */
  @Override
  public void onClick(View v) {
    eventHandler.stateMachine.currentState().requestRoute();
  }
}
