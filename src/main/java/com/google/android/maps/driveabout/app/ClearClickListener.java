/*
 * Each click finishes the activity held by the shared UiEventHandler, ending that screen; the
 * clicked view is ignored.
 */
package com.google.android.maps.driveabout.app;

import android.view.View;

final class ClearClickListener implements View.OnClickListener {

  final UiEventHandler eventHandler;

  /**
   * Creates a ClearClickListener.
   */
  ClearClickListener(UiEventHandler eventHandler) {
    this.eventHandler = eventHandler;
  }

  /**
   * Handles click events.
   */
  @Override
  public void onClick(View v) {
    eventHandler.activity.finish();
  }
}
