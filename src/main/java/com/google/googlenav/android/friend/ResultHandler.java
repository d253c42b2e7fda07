package com.google.googlenav.android.friend;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import com.google.googlenav.ui.android.DialogHelper;

/**
 * Runs on the UI thread of an InviteActivity. Message 0: the invites were handed to the event
 * bus, so a cancelable spinner is shown. Message 1: the server answered, so the spinner goes and
 * the activity finishes. Cancelling the spinner only hides it.
 */
final class ResultHandler extends Handler {
  private final InviteActivity activity;
  private ProgressDialog progress;

  ResultHandler(final InviteActivity activity) {
    this.activity = activity;
  }

  @Override
  public void handleMessage(final Message msg) {
    if (msg.what == 0) {
      progress = new ProgressDialog(activity);
      progress.setIndeterminate(true);
      progress.setCancelable(true);
      DialogHelper.showSafely(progress);
    } else if (msg.what == 1) {
      if (progress != null) {
        DialogHelper.dismissSafely(progress);
        progress = null;
      }
      activity.finish();
    }
  }
}
