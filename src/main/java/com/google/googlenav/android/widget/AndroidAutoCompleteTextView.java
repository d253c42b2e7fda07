package com.google.googlenav.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AutoCompleteTextView;

/**
 * The type-as-you-search search field.
 */
public class AndroidAutoCompleteTextView extends AutoCompleteTextView {

  /**
   * Whether default filtering has been overriden.
   */
  boolean filterOverride;

  /**
   * Read in showDropDown; while true, the first drop-down request is skipped.
   */
  private boolean dropDownSuppressed;
  
  public boolean dropDownEnabled = true;

  private final DropDownClickListener clickRelay = new DropDownClickListener(
      this);

  public AndroidAutoCompleteTextView(Context component) {
    super(component);
    // Calls the superclass directly because this class's setOnClickListener only stores the
    // listener in the relay.
    super.setOnClickListener(clickRelay);
  }

  public AndroidAutoCompleteTextView(Context component, AttributeSet attrSet) {
    super(component, attrSet);
    super.setOnClickListener(clickRelay);
  }

  public AndroidAutoCompleteTextView(Context component, AttributeSet attrSet,
      int defStyle) {
    super(component, attrSet, defStyle);
    super.setOnClickListener(clickRelay);
  }

  public void setFilterOverride(boolean filterOverride) {
    this.filterOverride = filterOverride;
  }

  /**
   * While the override is set, any text is enough to filter.
   */
  @Override
  public boolean enoughToFilter() {
    // With the override set, even empty text counts as enough, so the drop-down can open on an
    // empty field.
    return filterOverride ? true : super.enoughToFilter();
  }

  @Override
  public void onEditorAction(int actionCode) {
    super.onEditorAction(actionCode);
    // The drop-down is closed after every editor action, after the default handling has run.
    dismissDropDown();
  }

  /**
   * The relay stays the view's own click listener; the given listener is
   * called through it.
   */
  @Override
  public void setOnClickListener(View.OnClickListener listener) {
    // The listener may be null; the relay checks for null before calling it.
    clickRelay.listener = listener;
  }

  /**
   * While suppressed, the first request for the drop-down is skipped; later
   * requests show it.
   */
  @Override
  public void showDropDown() {
    if (dropDownSuppressed && dropDownEnabled) {
      dropDownEnabled = false;
    } else {
      dropDownEnabled = false;
      super.showDropDown();
    }
    
  }
}
