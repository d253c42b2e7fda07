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
  final boolean resumeSession;
  final AndroidRemoteStrings stringLoader;
      
  RemoteStringsThread(AndroidState state, String threadName,
    AndroidRemoteStrings stringLoader, Handler handler,
    ActionCallback callback, ProgressDialog loadingDialog,
    boolean resumeSession) {
    super(threadName);
    this.state = state;
    this.stringLoader = stringLoader;
    this.handler = handler;
    this.callback = callback;
    this.dialog = loadingDialog;
    // Whether the session was running before the pause, so that it is resumed afterwards.
    this.resumeSession = resumeSession;
  }

  /**
   * The fetch and setLocale run on this thread. The callback reaches the handler's thread through
   * postResult.
   */
  @Override
  public void run() {
    AppContext.getInstance().setLocaleOverrides(stringLoader.loadStrings(true));
    state.postResult(handler, callback, dialog, resumeSession);
  }
}
