/*
 * Callback that, for both a result and completion, first closes the owner's dialog and dispatches
 * event 334 to its dialog manager; onResult then forwards the received event and returns that
 * dispatch's outcome.
 */
package com.google.googlenav.ui.view.android;

import app.ui4.Callback;

final class DismissListener implements Callback {
  final MenuDialogSelector owner;

  DismissListener(MenuDialogSelector owner) {
    this.owner = owner;
  }

  @Override
  public boolean onResult(int eventId, int eventSubtype, Object value) {
    owner.dialog.close();
    owner.dialogManager.dispatchEvent(334, -1, null);
    return owner.dialogManager.dispatchEvent(eventId, eventSubtype, value);
  }

  @Override
  public void onDone() {
    owner.dialog.close();
    owner.dialogManager.dispatchEvent(334, -1, null);
  }
}
