package com.google.googlenav.android.widget.traffic;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches the title, start and end fields, and enables the save button only while all three
 * hold text.
 */
final class InputTextWatcher implements TextWatcher {
  final TrafficWidgetConfigureActivity activity;

  InputTextWatcher(TrafficWidgetConfigureActivity activity) {
    this.activity = activity;
  }

  @Override
  public void afterTextChanged(Editable s) {
    activity.saveButton.setEnabled(activity.isInputValid());
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }
}
