/*
 * Task callback that, when done, refreshes the owner's active cursor, but only if a cursor exists
 * and the model state is 3; an ItemException from the refresh is ignored.
 */
package app.browser2;

import app.input.ItemException;
import photocache.Task;

final class ModeThreeListener implements Task {
  final PlaceActionLayer owner;

  ModeThreeListener(PlaceActionLayer owner) {
    this.owner = owner;
  }

  public void onDone() {
    if (owner.activeCursor != null) {
      if (owner.getModelState() == 3) {
        try { owner.activeCursor.refresh(); } catch (ItemException e) { }
      }
    }
  }
}
