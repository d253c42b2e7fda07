/*
 * The base for cursors that present a delegate cursor in the fixed SUGGESTIONS_PROJECTION layout.
 * It reports the delegate's row count and the projection as column names, answers column 0 from
 * the delegate's _id, and closes the delegate along with itself. Subclasses move the delegate to
 * mPos and map the projection indexes to delegate columns.
 */
package com.google.googlenav.android.provider;

import android.database.Cursor;

/**
 * Base search suggestion cursor.
 */
abstract class SuggestionCursorWrapper extends ReadOnlyCursor {
  private final int idColumn;
  protected final Cursor cursor;

  public SuggestionCursorWrapper(Cursor delegate) {
    this.cursor = delegate;
    // getColumnIndexOrThrow throws IllegalArgumentException if the delegate has no _id column.
    this.idColumn = cursor.getColumnIndexOrThrow("_id");
  }

  @Override
  public void close() {
    super.close();
    // Closing the delegate here releases the underlying query along with the wrapper.
    cursor.close();
  }

  @Override
  public String[] getColumnNames() {
    return LocalSuggestionProvider.SUGGESTIONS_PROJECTION;
  }

  @Override
  public int getCount() {
    return cursor.getCount();
  }

  @Override
  public long getLong(int column) {
    // Any column other than 0, or a position of -1, yields 0.
    if (mPos != -1) {
      cursor.moveToPosition(mPos);
      if (column == 0) {
        return cursor.getLong(idColumn);
      }
    }
    return 0;
  }
}
