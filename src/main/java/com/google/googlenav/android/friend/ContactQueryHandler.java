package com.google.googlenav.android.friend;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

/**
 * Runs the two contact queries of InviteActivity off the UI thread. Token 0 brings the selected
 * contacts, token 1 the others; the list shows the first above the second.
 */
final class ContactQueryHandler extends AsyncQueryHandler {
  private final InviteActivity activity;

  ContactQueryHandler(final InviteActivity activity, final ContentResolver resolver) {
    super(resolver);
    this.activity = activity;
  }

  @Override
  protected void onQueryComplete(final int token, final Object cookie, final Cursor cursor) {
    if (cursor == null) {
      return;
    }
    activity.startManagingCursor(cursor);
    if (token == 0) {
      if (activity.emailAdapter == null) {
        activity.emailAdapter = new ContactListAdapter(activity, cursor);
      } else {
        activity.emailAdapter.changeCursor(cursor);
      }
    } else {
      if (activity.contactsAdapter == null) {
        activity.contactsAdapter = new ContactListAdapter(activity, cursor);
      } else {
        activity.contactsAdapter.changeCursor(cursor);
      }
    }
    if (activity.adapter == null && activity.emailAdapter != null
        && activity.contactsAdapter != null) {
      activity.adapter = new ConcatenatedAdapter(activity.emailAdapter, activity.contactsAdapter);
      activity.setListAdapter(activity.adapter);
    }
  }
}
