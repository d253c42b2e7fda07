/*
 * When run, passes the captured step and index to onRouteSwitched on the host's current state.
 * That state is looked up at run time, not when the runnable is created.
 */
package com.google.android.maps.driveabout.app;

import navigation2.GuidanceStep;

final class PointChangedRunnable implements Runnable {
  final EventForwarder outer;
  final GuidanceStep item;
  final int index;

  PointChangedRunnable(
      EventForwarder outer, GuidanceStep item, int index) {
    this.outer = outer;
    this.item = item;
    this.index = index;
  }

  @Override
  public void run() {
    outer.host.stateMode.currentState().onRouteSwitched(item, index);
  }
}
