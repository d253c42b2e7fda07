/*
 * A spinner listener that hides the given button while the item at position 2 is selected and
 * shows it for any other position.
 */
package com.google.googlenav.ui.view.android;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

final class ButtonVisibilityListener implements AdapterView.OnItemSelectedListener {

  final DateTimeDialog owner;
  final Button button;

  ButtonVisibilityListener(DateTimeDialog owner, Button button) {
    this.owner = owner;
    this.button = button;
  }

  @Override
  public void onItemSelected(AdapterView parent, View view, int position, long id) {
    // GONE rather than INVISIBLE, so the hidden button also gives up its layout space; selecting
    // position 0 or 1 brings it back.
    button.setVisibility(position == 2 ? View.GONE : View.VISIBLE);
  }

  @Override
  public void onNothingSelected(AdapterView parent) {
    // do nothing
  }
}
