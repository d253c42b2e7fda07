package com.google.googlenav.android.friend;

import com.google.android.apps.maps.R;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

/**
 * Shows contact rows of InviteActivity.CONTACT_PROJECTION: the name, the number below it, and a
 * check mark when the contact is among the selected ids.
 */
final class ContactListAdapter extends CursorAdapter {
  private final InviteActivity activity;

  ContactListAdapter(final InviteActivity activity, final Cursor cursor) {
    super(activity, cursor);
    this.activity = activity;
  }

  @Override
  public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
    return activity.inflater.inflate(R.layout.invite_item, parent, false);
  }

  @Override
  public void bindView(final View view, final Context context, final Cursor cursor) {
    InviteItemView item = (InviteItemView) view;
    item.bind(cursor.getString(1), cursor.getString(2), null);
    item.setChecked(activity.selectedIds.contains(cursor.getString(0)));
  }
}
