/*
 * Task callback that reloads the PageSaveScreen's view when the task is done.
 */
package app.ui3;

import photocache.Task;

final class RefreshListener implements Task {
  final PageSaveScreen screen;

  @Override
  public void onDone() {
    screen.reloadView();
  }

  RefreshListener(final PageSaveScreen panel) {
    screen = panel;
  }
}
