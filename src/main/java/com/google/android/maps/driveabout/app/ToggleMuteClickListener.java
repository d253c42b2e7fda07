package com.google.android.maps.driveabout.app;

import android.view.View;

/**
 * Toggles the mute state.
 */
final class ToggleMuteClickListener implements View.OnClickListener {

  final UiEventHandler eventHandler;

  /**
   * Creates a ToggleMuteClickListener.
   */
  ToggleMuteClickListener(UiEventHandler eventHandler) {
    this.eventHandler = eventHandler;
  }

  /**
   * Handles click events.
   */
  @Override
  public void onClick(View v) {
    // Reads the flag from the data model and writes its negation, so each click flips it.
    eventHandler.setMuted(!eventHandler.dataModel.isMuted());
  }

}
