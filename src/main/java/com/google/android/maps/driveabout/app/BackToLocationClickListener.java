package com.google.android.maps.driveabout.app;

import android.view.View;

/**
 * Click listener that asks to go back to the location.
 */
final class BackToLocationClickListener implements View.OnClickListener {
  final UiEventHandler controller;

  BackToLocationClickListener(UiEventHandler controller) {
    this.controller = controller;
  }

  @Override
  public void onClick(View view) {
    controller.requestBackToLocation();
  }
}
