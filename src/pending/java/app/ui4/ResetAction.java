package app.ui4;

import action.ActionArgs;
import action.ActionHandlerBase;

final class ResetAction extends ActionHandlerBase {

  final DistanceMeasurer owner;

  ResetAction(DistanceMeasurer owner) {
    this.owner = owner;
  }

  /**
   * Resets the owner's map screen before refreshing its tasks. Always reports the action as
   * handled.
   */
  @Override
  public boolean onAction(ActionArgs event) {
    this.owner.mapScreen.reset();
    this.owner.refreshTasks();
    return true;
  }
}
