package com.google.googlenav.ui.view.android;

import app.ui4.Callback;

final class ForwardingCallback implements Callback {
    final ChoiceMenuDialog host;
    ForwardingCallback(ChoiceMenuDialog host) {
      this.host = host;
    }
    @Override
    public boolean onResult(int id, int value, Object vector) {
      // Both paths close the menu and send event 334 first. onResult then forwards the original
      // event and returns its result.
      host.menuDialog.close();
      host.dialogManager.dispatchEvent(334, -1, null);
      return host.dialogManager.dispatchEvent(id, value, vector);
    }
    @Override
    public void onDone() {
      host.menuDialog.close();
      host.dialogManager.dispatchEvent(334, -1, null);
    }
  }
