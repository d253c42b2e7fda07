/*
 * Forwards each view change to the current state as a marker click, passing the info bubble and
 * whether the change is starting; the layer group argument is dropped.
 */
package com.google.android.maps.driveabout.app;

import com.google.android.maps.driveabout.vector.InfoBubble;
import com.google.android.maps.driveabout.vector.ViewChangeListener;
import com.google.android.maps.driveabout.vector.LayerGroup;

/**
 * Triggers state machine event for marker selection.
 */
final class OverlayChangeListener implements ViewChangeListener {

  final UiEventHandler eventHandler;

  OverlayChangeListener(UiEventHandler eventHandler) {
    this.eventHandler = eventHandler;
  }

  @Override
  public void onViewChanged(LayerGroup view, InfoBubble infoBubble, boolean changeStarted) {
    eventHandler.stateMachine.currentState().onMarkerClicked(infoBubble, changeStarted);
  }

}
