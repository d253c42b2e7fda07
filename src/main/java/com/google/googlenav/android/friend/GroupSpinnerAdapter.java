package com.google.googlenav.android.friend;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

/**
 * Shows the group names in the spinner. The group cursor is closed with the activity.
 */
final class GroupSpinnerAdapter extends SimpleCursorAdapter {

  GroupSpinnerAdapter(final Context context, final InviteActivity activity, final int layout,
                      final Cursor groups, final String[] from, final int[] to) {
    super(context, layout, groups, from, to);
    activity.startManagingCursor(groups);
  }
}
