package com.google.android.maps.driveabout.app;

import android.view.KeyEvent;
import android.view.View;

/**
 * Forwards key down events to the current state.
 */
class SearchKeyListener implements View.OnKeyListener {

  final UiEventHandler eventHandler;

  /**
   * Creates an SearchKeyListener.
   */
  SearchKeyListener(UiEventHandler eventHandler) {
    this.eventHandler = eventHandler;
  }

  /**
   * Handles key events.
   */
  @Override
  public boolean onKey(View v, int keyCode, KeyEvent event) {
    // Releases and other actions return false so other handlers still see them; only key downs
    // reach the state.
    if (event.getAction() != KeyEvent.ACTION_DOWN) {
      return false;
    }
    return eventHandler.stateMachine.currentState().onKeyEvent(event);
  }
}
