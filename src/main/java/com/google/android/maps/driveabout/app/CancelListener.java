/*
 * When a dialog is cancelled, asks the shared UiEventHandler to ensureReady; the dialog passed in
 * is never inspected.
 */
package com.google.android.maps.driveabout.app;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {
  final UiEventHandler eventHandler;

  CancelListener(UiEventHandler eventHandler) {
    this.eventHandler = eventHandler;
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    eventHandler.ensureReady();
  }
}
