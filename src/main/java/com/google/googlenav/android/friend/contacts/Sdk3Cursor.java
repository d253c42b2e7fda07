/*
 * Resolves accessor column names for SDK 3 rows. Group id goes to system_id when the current row
 * has a non-null system_id, and otherwise through ContactsAccessorSdk3.columnMap.
 */
package com.google.googlenav.android.friend.contacts;

import android.database.Cursor;

class Sdk3Cursor extends ContactsAccessorCursor {
  final ContactsAccessorSdk3 sdk;

  public Sdk3Cursor(ContactsAccessorSdk3 sdk, Cursor cursor) {
    super(sdk, cursor);
    this.sdk = sdk;
  }

  @Override
  public String mapColumn(String columnName) {
    if ("contacts_accessor_group_id".equals(columnName) && hasSystemId()) {
      return "system_id";
    }
    return (String) ContactsAccessorSdk3.columnMap.get(columnName);
  }

  /**
   * Tests the current row only, so the answer can change as the cursor moves.
   */
  public boolean hasSystemId() {
    return !isNull(cursor.getColumnIndex("system_id"));
  }
}
