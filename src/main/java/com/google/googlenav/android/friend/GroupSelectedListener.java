package com.google.googlenav.android.friend;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

/**
 * Picking a group in the spinner lists that group's members: a system group by its system id,
 * another group by its name, and the first row all contacts. The contacts are queried again.
 */
final class GroupSelectedListener implements AdapterView.OnItemSelectedListener {
  private final InviteActivity activity;

  GroupSelectedListener(final InviteActivity activity) {
    this.activity = activity;
  }

  public void onItemSelected(final AdapterView parent, final View view, final int position,
                             final long id) {
    Cursor group = (Cursor) parent.getItemAtPosition(position);
    if (position == 0 || group == null) {
      activity.setPeopleUris();
    } else if (!TextUtils.isEmpty(group.getString(1))) {
      activity.setGroupSystemId(group.getString(1));
    } else {
      activity.setGroupName(group.getString(2));
    }
    activity.queryContacts();
  }

  public void onNothingSelected(final AdapterView parent) {
    activity.setPeopleUris();
    activity.queryContacts();
  }
}
