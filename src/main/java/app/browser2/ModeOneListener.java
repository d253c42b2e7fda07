/*
 * Task callback that, when done, clears and then shows the owner's overlay again, but only while
 * the owner's model state is 1.
 */
package app.browser2;

import photocache.Task;

final class ModeOneListener implements Task {
  final PlaceActionLayer owner;

  ModeOneListener(PlaceActionLayer owner) {
    this.owner = owner;
  }

  @Override
  public void onDone() {
    if (owner.getModelState() == 1) {
      owner.clearOverlay();
      owner.showOverlay();
    }
  }
}
