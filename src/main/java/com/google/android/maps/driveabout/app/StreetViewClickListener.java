/*
 * Each click calls showStreetView on the shared UiEventHandler; the clicked view is ignored, so
 * any button can reuse this listener.
 */
package com.google.android.maps.driveabout.app;

import android.view.View;

final class StreetViewClickListener implements View.OnClickListener {
  final UiEventHandler eventHandler;

  /**
   * Creates a StreetViewClickListener.
   * @param eventHandler
   */
  StreetViewClickListener(UiEventHandler eventHandler) {
    this.eventHandler = eventHandler;
  }

  /**
   * Handles click events.
   */
  @Override
  public void onClick(View v) {
    eventHandler.showStreetView();
  }
}
