package com.google.googlenav.android.widget;

import android.view.View;

/**
 * A proxy click listener used by the auto-completer.
 */
class DropDownClickListener implements View.OnClickListener {

  final AndroidAutoCompleteTextView owner;

  /**
   * The click listener set by users of the owner view.
   */
  View.OnClickListener listener;

  DropDownClickListener(AndroidAutoCompleteTextView textView) {
    owner = textView;
  }

  @Override
  public void onClick(View view) {
    // The caller's listener runs first. The drop-down then opens only when the override is set and
    // the field is empty.
    if (listener != null) {
      listener.onClick(view);
    }

    // if the click is on an empty search field then show our fields
    AndroidAutoCompleteTextView labelName = (AndroidAutoCompleteTextView) owner;
    if (labelName.filterOverride && owner.length() == 0) {
      owner.showDropDown();
    }
  }

}
