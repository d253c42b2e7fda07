package app.ui3;

import app.service.Cancelable;
import app.model.StateManager;

/**
 * Callback whose action signs out through the shared StateManager.
 */
final class CloseHandler implements Cancelable {
  final MainController controller;

  @Override
  public void cancel() {
    StateManager.getInstance().signOut();
  }

  CloseHandler(final MainController msController) {
    controller = msController;
  }
}
