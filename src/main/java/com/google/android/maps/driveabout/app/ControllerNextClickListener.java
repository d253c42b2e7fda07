package com.google.android.maps.driveabout.app;

import android.view.View;

/**
 * Click listener that pauses navigation.
 */
final class ControllerNextClickListener implements View.OnClickListener {
  final UiEventHandler controller;

  ControllerNextClickListener(UiEventHandler controller) {
    this.controller = controller;
  }

  @Override
  public void onClick(View view) {
    controller.requestBackToLocation();
  }
}
