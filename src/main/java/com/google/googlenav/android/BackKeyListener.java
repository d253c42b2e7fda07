/*
 * Dialog key listener that, on the back key, cancels the pending remote strings load and reports
 * the key as handled; every other key returns false so the dialog's default key handling still
 * applies.
 */
package com.google.googlenav.android;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Implementation of DialogInterface.OnKeyListener that cancels the strings load
 * when the back key is pressed.
 */
final class BackKeyListener implements DialogInterface.OnKeyListener {
  final AndroidState owner;
  final com.google.googlenav.ui.android.AndroidRemoteStrings stringLoader;

  BackKeyListener(AndroidState stateRef, com.google.googlenav.ui.android.AndroidRemoteStrings loader) {
    this.owner = stateRef;
    this.stringLoader = loader;
  }

  @Override
  public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    boolean handled = false;
    // No check is made of the event action, so cancelLoad runs for both the press and the release
    // of the back key.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      stringLoader.cancelLoad();
      handled = true;
    }
    return handled;
  }
}
