package com.google.googlenav.ui.view.android;

import com.google.android.apps.maps.R;
import app.dialog.DialogModel;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.google.googlenav.ui.android.StyledTextBuilder;

import app.ui4.ComponentSpec;

/**
 * Adapter which displays items from the dialog model as checked text views.
 */
public class CheckedItemAdapter extends TemplateListAdapter {

  /**
   * Constructs a new instance of this class.
   *
   * @param dialog the dialog model being wrapped
   */
  public CheckedItemAdapter(DialogModel dialog, DialogManager readOnlyDialogState) {
    super(dialog, readOnlyDialogState);
  }

  /**
   * See android.widget.Adapter#getView(int, View, ViewGroup).
   */
  @Override
  public View getView(int sectionIndex, View convertView, ViewGroup parent) {
    // A new row is inflated on every call; convertView is not reused.
    LayoutInflater inflater = (LayoutInflater) parent.getContext()
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Passing parent with attachToRoot false applies its layout params without adding the row to
    // it.
    View view = inflater.inflate(R.layout.choice_list_view_item, parent, false);

    ComponentSpec spec = (ComponentSpec) getItem(sectionIndex);

    SpannableStringBuilder textSpannable = new SpannableStringBuilder();
    // Runs are appended in order into one spannable, each keeping its own style. The item must be
    // a ComponentSpec.
    for (int i = 0, length = spec.items.length; i < length; i++) {
      StyledTextBuilder.appendRun(spec.items[i], textSpannable);
    } 

    CheckedTextView textView = (CheckedTextView) view.findViewById(android.R.id.text1);
    textView.setText(textSpannable);

    return view;
  }
}
