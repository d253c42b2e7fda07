/*
 * Each click looks up the state current at that moment and asks it to zoom in, leaving how to that
 * state.
 */
package com.google.android.maps.driveabout.app;

import android.view.View;

/**
 * Asks the current state to zoom in.
 */
class ZoomInClickListener implements View.OnClickListener {

  final UiEventHandler eventHandler;

  ZoomInClickListener(UiEventHandler eventHandler) {
    this.eventHandler = eventHandler;
  }

  @Override
  public void onClick(View v) {
    eventHandler.stateMachine.currentState().requestZoomIn();
  }

}
