package com.google.googlenav.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

/**
 * An auto-completing text-field with support for multiple segments.
 */
public class AndroidMultiAutoCompleteTextView extends MultiAutoCompleteTextView {

  /**
   * Create a new instance with the supplied context.
   */
  public AndroidMultiAutoCompleteTextView(Context component) {
    super(component);
  }

  /**
   * Create a new instance for the supplied context and attributes.
   */
  public AndroidMultiAutoCompleteTextView(Context component,
      AttributeSet attrSet) {
    super(component, attrSet);
  }

  /**
   * Create a new instance for the supplied context and attributes with a custom
   * style.
   */
  public AndroidMultiAutoCompleteTextView(Context component,
      AttributeSet attrSet, int defStyle) {
    super(component, attrSet, defStyle);
  }

  /**
   * Runs the default editor action first, then always closes the suggestion drop-down.
   */
  @Override
  public void onEditorAction(int actionCode) {
    super.onEditorAction(actionCode);
    dismissDropDown();
  }
}
