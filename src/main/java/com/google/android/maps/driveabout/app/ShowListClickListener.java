package com.google.android.maps.driveabout.app;

import android.view.View;

/**
 * Click listener that asks for the step list.
 */
final class ShowListClickListener implements View.OnClickListener {
  final UiEventHandler controller;

  ShowListClickListener(UiEventHandler controller) {
    this.controller = controller;
  }

  @Override
  public void onClick(View view) {
    controller.requestList();
  }
}
