/*
 * When run, passes the captured step and index to onRouteIndexChanged on the host's current state.
 * That state is looked up at run time, not at construction.
 */
package com.google.android.maps.driveabout.app;

import navigation2.GuidanceStep;

final class PointReachedRunnable implements Runnable {
  final EventForwarder outer;
  final GuidanceStep item;
  final int index;

  PointReachedRunnable(
      EventForwarder outer, GuidanceStep item, int index) {
    this.outer = outer;
    this.item = item;
    this.index = index;
  }

  @Override
  public void run() {
    outer.host.stateMode.currentState().onRouteIndexChanged(item, index);
  }
}
