package com.google.android.maps.driveabout.app;

import android.view.View;
import android.widget.AdapterView;
import navigation2.RouteStep;

/**
 * Reports the clicked step as tapped to the current state.
 */
final class ItemClickListener implements AdapterView.OnItemClickListener {
  final UiEventHandler eventHandler;

  /**
   * Creates an ItemClickListener.
   * @param eventHandler
   */
  ItemClickListener(UiEventHandler eventHandler) {
    this.eventHandler = eventHandler;
  }

  /**
   * Handles click events.
   */
  @Override
  public void onItemClick(AdapterView av, View v, int position, long id) {
    // The cast assumes every adapter item is a RouteStep, otherwise it throws ClassCastException;
    // passes true, unlike the button listeners.
    RouteStep step = (RouteStep)av.getItemAtPosition(position);
    eventHandler.stateMachine.currentState().onStepTapped(step, true);
  }
}
