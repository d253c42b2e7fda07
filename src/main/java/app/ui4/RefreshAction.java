/*
 * Action callback that forwards each action to its owner's onMapChanged and returns true to report
 * it handled.
 */
package app.ui4;

import app.dialogs.ActionArgs;
import app.dialogs.ActionCallback;

final class RefreshAction extends ActionCallback {

  final DistanceMeasurer owner;

  RefreshAction(DistanceMeasurer owner) {
    this.owner = owner;
  }

  @Override
  public boolean onAction(ActionArgs event) {
    this.owner.onMapChanged();
    return true;
  }
}
