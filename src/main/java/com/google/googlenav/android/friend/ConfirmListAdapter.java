/*
 * Shows an array of ContactEntry as list rows: the ArrayAdapter builds or reuses each row from the
 * layout, and getView then writes the entry's name into the row's text view.
 */
package com.google.googlenav.android.friend;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Rows of the confirm dialog: one checkable line with the name of each contact to invite.
 */
final class ConfirmListAdapter extends ArrayAdapter {
  /**
   * The id of the text view inside each row that getView fills.
   */
  private final int textViewId;

  ConfirmListAdapter(final Context context, final InviteActivity activity, final int layoutId,
                     final int textViewId, final ContactEntry[] entries) {
    super(context, layoutId, textViewId, entries);
    this.textViewId = textViewId;
  }

  @Override
  public View getView(final int position, final View convertView, final ViewGroup parent) {
    // The row comes from layoutId or reuses convertView, so only its text changes here.
    View view = super.getView(position, convertView, parent);
    ContactEntry entry = (ContactEntry) getItem(position);
    ((TextView) view.findViewById(textViewId)).setText(entry.name);
    return view;
  }
}
