/*
 * Relays each travel-mode radio change to the activity, which enables the navigation checkbox only
 * while driving is selected.
 */
package com.google.googlenav.android.widget.gohome;

import android.widget.RadioGroup;

final class CheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

  final GoHomeCreateShortcutActivity activity;

  CheckedChangeListener(GoHomeCreateShortcutActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onCheckedChanged(RadioGroup group, int checkedId) {
    activity.updateNavigationCheck();
  }
}
