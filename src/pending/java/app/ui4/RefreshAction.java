package app.ui4;

import action.ActionArgs;
import action.ActionHandlerBase;

final class RefreshAction extends ActionHandlerBase {

  final DistanceMeasurer owner;

  RefreshAction(DistanceMeasurer owner) {
    this.owner = owner;
  }

  /**
   * Notifies the owner of a map change and always reports the action as handled.
   */
  @Override
  public boolean onAction(ActionArgs event) {
    this.owner.onMapChanged();
    return true;
  }
}
