/*
 * Lets callers ask for columns by accessor-level names, which work against either provider layout.
 * Each name is translated through the subclass mapColumn before the wrapped cursor resolves it.
 */
package com.google.googlenav.android.friend.contacts;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * Wraps a contacts cursor, mapping accessor column names to the columns of
 *    the underlying provider.
 */
public abstract class ContactsAccessorCursor extends CursorWrapper {
  final ContactsAccessor accessor;
  protected Cursor cursor;

  public ContactsAccessorCursor(ContactsAccessor accessor, Cursor cursor) {
    super(cursor);
    this.accessor = accessor;
    this.cursor = cursor;
  }

  @Override
  public int getColumnIndex(String columnName) {
    return super.getColumnIndex(mapColumn(columnName));
  }

  @Override
  public int getColumnIndexOrThrow(String columnName)
      throws IllegalArgumentException {
    return super.getColumnIndexOrThrow(mapColumn(columnName));
  }

  /**
   * Returns the provider column for an accessor column name; both lookups above pass its result on
   * unchanged.
   */
  public abstract String mapColumn(String columnName);
}
