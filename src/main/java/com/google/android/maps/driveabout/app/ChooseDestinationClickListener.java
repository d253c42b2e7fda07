package com.google.android.maps.driveabout.app;

import android.view.View;

final class ChooseDestinationClickListener implements View.OnClickListener {

  final UiEventHandler eventHandler;

  /**
   * Creates a ChooseDestinationClickListener.
   */
  ChooseDestinationClickListener(UiEventHandler eventHandler) {
    this.eventHandler = eventHandler;
  }

  /**
   * Handles click events.
   */
  @Override
  public void onClick(View v) {
    // Each click calls chooseDestination on the handler; the view is ignored.
    eventHandler.chooseDestination();
  }
}
