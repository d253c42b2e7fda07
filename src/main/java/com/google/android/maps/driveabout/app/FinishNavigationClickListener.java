/*
 * Each click delegates to finishNavigation on the shared UiEventHandler; the clicked view is not
 * used, so one listener can serve any button.
 */
package com.google.android.maps.driveabout.app;

import android.view.View;

final class FinishNavigationClickListener implements View.OnClickListener {
  final UiEventHandler eventHandler;

  /**
   * Creates a FinishNavigationClickListener.
   * @param eventHandler
   */
  FinishNavigationClickListener(UiEventHandler eventHandler) {
    this.eventHandler = eventHandler;
  }

  /**
   * Handles click events.
   */
  @Override
  public void onClick(View v) {
    eventHandler.finishNavigation();
  }
}
