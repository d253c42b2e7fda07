package com.google.googlenav.android.friend;

import com.google.android.apps.maps.R;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.provider.Contacts;

/**
 * The contact groups for the group spinner, behind one first row that stands for all contacts.
 * The rows keep the columns _id, system_id, name and notes of the groups query.
 */
final class GroupCursor extends MergeCursor {

  GroupCursor(final Context context, final Cursor groups) {
    super(new Cursor[] {allContactsRow(context), groups});
  }

  private static Cursor allContactsRow(final Context context) {
    MatrixCursor row = new MatrixCursor(new String[] {Contacts.Groups._ID,
        Contacts.Groups.SYSTEM_ID, Contacts.Groups.NAME, Contacts.Groups.NOTES});
    row.addRow(new Object[] {Long.valueOf(-1), null,
        context.getString(R.string.invite_all_contacts), null});
    return row;
  }
}
