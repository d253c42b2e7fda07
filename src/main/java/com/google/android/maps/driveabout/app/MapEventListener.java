/*
 * A layer visitor that ignores the layer itself; its only effect is having the UI event handler
 * check that the call runs on the UI thread.
 */
package com.google.android.maps.driveabout.app;

import com.google.android.maps.driveabout.vector.AbstractLayer;
import com.google.android.maps.driveabout.vector.LayerVisitor;

/**
 * Listener for map events.
 */
final class MapEventListener implements LayerVisitor {
  final UiEventHandler controller;

  MapEventListener(UiEventHandler controller) {
    this.controller = controller;
  }

  @Override
  public void visit(AbstractLayer layer) {
    controller.assertUiThread();
  }
}
