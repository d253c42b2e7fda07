package com.google.android.maps.driveabout.app;

import android.view.View;

/**
 * Click listener that resets navigation.
 */
final class ControllerPrevClickListener implements View.OnClickListener {
  final UiEventHandler controller;

  ControllerPrevClickListener(UiEventHandler controller) {
    this.controller = controller;
  }

  @Override
  public void onClick(View view) {
    controller.requestList();
  }
}
