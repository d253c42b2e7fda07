package com.google.android.maps.driveabout.app;

import android.view.View;
import app.web.RouteOverviewState;

/**
 * Switches to the route overview state.
 */
final class ModeSwitchClickListener implements View.OnClickListener {
  final UiEventHandler eventHandler;

  /**
   * Creates a ModeSwitchClickListener.
   * @param eventHandler
   */
  ModeSwitchClickListener(UiEventHandler eventHandler) {
    this.eventHandler = eventHandler;
  }

  /**
   * Handles click events.
   */
  @Override
  public void onClick(View v) {
    // Always switches to the route overview singleton, passing false as setState's second
    // argument.
    eventHandler.stateMachine.transitionTo(RouteOverviewState.INSTANCE, false);
  }
}
