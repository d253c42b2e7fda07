package app.ui3;

import app.ui4.Callback;
import app.model.StateManager;

/**
 * Callback whose action suspends all states through the shared StateManager.
 */
final class CloseHandler implements Callback {
  final MainController controller;

  @Override
  public void onAction() {
    StateManager.getInstance().suspendAll();
  }

  CloseHandler(final MainController msController) {
    controller = msController;
  }
}
