/*
 * A row layout that forwards every Checkable call to its child with id android.R.id.text1, so a
 * list that checks rows sees that child's state as the row's own.
 */
package com.google.googlenav.ui.view.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * List item whose checked state is that of its child view with id
 * {@code android.R.id.text1}.
 */
public class AndroidRadioButtonListItem extends LinearLayout
    implements Checkable {

  public AndroidRadioButtonListItem(Context c) {
    super(c);
  }

  public AndroidRadioButtonListItem(Context c, AttributeSet atts) {
    super(c, atts);
  }

  @Override
  public boolean isChecked() {
    // The row must contain a child with that id that implements Checkable, or each of these calls
    // fails at the lookup or the cast.
    return ((Checkable)findViewById(android.R.id.text1)).isChecked();
  }

  @Override
  public void setChecked(boolean isChecked) {
    ((Checkable)findViewById(android.R.id.text1)).setChecked(isChecked);
  }

  @Override
  public void toggle() {
    ((Checkable)findViewById(android.R.id.text1)).toggle();
  }
}
