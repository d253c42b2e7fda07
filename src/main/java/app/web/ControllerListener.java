/*
 * Forwards a stop chosen through the navigation callbacks to the waiting directions state: sets
 * its pendingSkip flag, dismisses the options display, then calls onNewDestination; cancel and
 * done are ignored.
 */
package app.web;

import com.google.android.maps.driveabout.app.NavigationCallbacks;

import navigation2.StopInfo;

final class ControllerListener implements NavigationCallbacks {
  /**
   * The state this listener reports to.
   */
  final WaitForDirectionsState owner;

  ControllerListener(WaitForDirectionsState waitState) {
    owner = waitState;
  }

  @Override
  public void onResult(StopInfo stop) {
    owner.pendingSkip = true;
    owner.display.dismissOptions();
    owner.onNewDestination(stop);
  }

  @Override
  public void onCancel() {
  }

  @Override
  public void onDone() {
  }
}
