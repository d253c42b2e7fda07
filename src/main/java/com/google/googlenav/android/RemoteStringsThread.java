package com.google.googlenav.android;

import app.core.AppContext;
import android.app.ProgressDialog;
import android.os.Handler;

import com.google.googlenav.ui.android.AndroidRemoteStrings;


/* Thread that gets remote strings and completes callback after. */
final class RemoteStringsThread extends Thread {
  final AndroidState state;
  final Handler handler;
  final ActionCallback callback;
  final ProgressDialog dialog;
  final boolean refreshing;
  final AndroidRemoteStrings stringLoader;
      
  RemoteStringsThread(AndroidState state, String threadName,
    AndroidRemoteStrings stringLoader, Handler handler,
    ActionCallback callback, ProgressDialog loadingDialog,
    boolean refreshing) {
    super(threadName);
    this.state = state;
    this.stringLoader = stringLoader;
    this.handler = handler;
    this.callback = callback;
    this.dialog = loadingDialog;
    // Holds the session's running state from before the pause, not whether a refresh was needed.
    this.refreshing = refreshing;
  }

  /**
   * The fetch and setLocale run on this thread. The callback reaches the handler's thread through
   * postResult.
   */
  @Override
  public void run() {
    AppContext.getInstance().setLocaleOverrides(stringLoader.loadStrings(true));
    state.postResult(handler, callback, dialog, refreshing);
  }
}
