package com.google.googlenav.android.widget.gohome;

import android.text.Editable;
import android.text.TextWatcher;

import com.google.android.apps.maps.R;

/**
 * Enables the Create button only while both the destination and the shortcut name hold text
 * other than blanks.
 */
final class ShortcutTextWatcher implements TextWatcher {
  final GoHomeCreateShortcutActivity activity;

  ShortcutTextWatcher(GoHomeCreateShortcutActivity activity) {
    this.activity = activity;
  }

  @Override
  public void afterTextChanged(Editable s) {
    boolean ready = activity.destinationView.getText().toString().trim().length() > 0
        && activity.nameView.getText().toString().trim().length() > 0;
    activity.findViewById(R.id.create_shortcut).setEnabled(ready);
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int before, int start, int count) {
  }
}
