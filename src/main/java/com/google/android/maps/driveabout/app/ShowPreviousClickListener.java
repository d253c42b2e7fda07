package com.google.android.maps.driveabout.app;

import android.view.View;
import navigation2.RouteStep;

/**
 * Reports the step before the current one as tapped to the current state.
 */
final class ShowPreviousClickListener implements View.OnClickListener {
  final UiEventHandler eventHandler;

  /**
   * Creates a ShowPreviousClickListener.
   * @param eventHandler
   */
  ShowPreviousClickListener(UiEventHandler eventHandler) {
    this.eventHandler = eventHandler;
  }

  /**
   * Handles click events.
   */
  @Override
  public void onClick(View v) {
    RouteStep step = eventHandler.dataModel.getDisplayedStep();
    // Does nothing without a current step; otherwise the previous step is passed as returned, with
    // no null check.
    if (step != null) {
      eventHandler.stateMachine.currentState().onStepTapped(step.getPrevious(), false);
    }
  }
}
