package com.google.googlenav.ui.view.android;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Writes the route fields' text back to the route each time it is edited.
 */
final class SuggestTextWatcher implements TextWatcher {
  final RouteEditDialog owner;

  SuggestTextWatcher(RouteEditDialog owner) {
    this.owner = owner;
  }

  @Override
  public void afterTextChanged(Editable s) {
    owner.commitTextChanges();
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }
}
