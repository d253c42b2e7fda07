package com.google.android.maps.driveabout.app;

import android.view.View;

final class RefreshClickListener implements View.OnClickListener {

  final UiEventHandler eventHandler;

  /**
   * Creates a RefreshClickListener.
   */
  RefreshClickListener(UiEventHandler eventHandler) {
    this.eventHandler = eventHandler;
  }

  /**
   * Handles click events.
   */
  @Override
  public void onClick(View v) {
    // Each click calls addListener on the handler; the view is ignored.
    eventHandler.chooseDestination();
  }
}
