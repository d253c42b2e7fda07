package app.ui3;

import app.service.Cancelable;
import app.model.StateManager;

/**
 * Callback whose action suspends all states through the shared StateManager.
 */
final class CloseHandler implements Cancelable {
  final MainController controller;

  @Override
  public void cancel() {
    StateManager.getInstance().suspendAll();
  }

  CloseHandler(final MainController msController) {
    controller = msController;
  }
}
