package com.google.googlenav.android;

import android.app.ProgressDialog;

/**
 * Runnable that dismisses the progress dialog and then continues according
 * to the owner's state.
 */
final class ProgressCompletion implements Runnable {
  final AndroidState owner;
  final ProgressDialog progressDialog;
  final boolean resumeSession;  // resumes the owner's session when set
  final ActionCallback callback;

  ProgressCompletion(
      AndroidState stateRef,
      ProgressDialog dialog,
      boolean resumeSession,
      ActionCallback actionCallback) {
    this.owner = stateRef;
    this.progressDialog = dialog;
    this.resumeSession = resumeSession;
    this.callback = actionCallback;
  }

  @Override
  public void run() {
    // The progress dialog is dismissed first, so it closes on both paths: when the login error is
    // shown and when loading resumes.
    com.google.googlenav.ui.android.DialogHelper.dismissSafely(progressDialog);
    if (owner.needsLogin()) {
      owner.showErrorDialog();
    } else {
      // The session is resumed only when requested, and always before the map runner restarts.
      if (resumeSession) {
        owner.session.resume();
      }
      owner.mapRunner.start();
      owner.refreshView();
      callback.onComplete();
      owner.loaded = true;
    }
  }
}
