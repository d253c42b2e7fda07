/*
 * Handles the create button: it logs the press, then builds the home-screen shortcut from the
 * activity's fields and finishes the activity.
 */
package com.google.googlenav.android.widget.gohome;

import logging.Logger;

import android.view.View;

final class ShortcutClickListener implements View.OnClickListener {

  final GoHomeCreateShortcutActivity activity;

  ShortcutClickListener(GoHomeCreateShortcutActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    Logger.log((short) 69, "g");
    activity.createShortcut();
  }
}
