/*
 * Action callback that resets the owner's mapScreen, then calls refreshTasks, and returns true to
 * report it handled.
 */
package app.ui4;

import app.dialogs.ActionArgs;
import app.dialogs.ActionCallback;

final class ResetAction extends ActionCallback {

  final DistanceMeasurer owner;

  ResetAction(DistanceMeasurer owner) {
    this.owner = owner;
  }

  @Override
  public boolean onAction(ActionArgs event) {
    this.owner.mapScreen.reset();
    this.owner.refreshTasks();
    return true;
  }
}
