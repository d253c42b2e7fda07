/*
 * Each click looks up the state current at that moment and asks it to zoom out; the clicked view
 * is ignored.
 */
package com.google.android.maps.driveabout.app;

import android.view.View;

/**
 * Asks the current state to zoom out.
 */
class ZoomOutClickListener implements View.OnClickListener {

  final UiEventHandler eventHandler;

  ZoomOutClickListener(UiEventHandler eventHandler) {
    this.eventHandler = eventHandler;
  }

  @Override
  public void onClick(View v) {
    eventHandler.stateMachine.currentState().requestZoomOut();
  }

}
