package com.google.googlenav.android.provider;

import android.database.Cursor;

/**
 * Cursor over the local search history.
 * <p>
 * The stored text is returned for the first text column and the query column.
 */
class HistoryCursor extends SuggestionCursorWrapper {
  private final int dataColumn;

  public HistoryCursor(Cursor delegate) {
    super(delegate);
    this.dataColumn = delegate.getColumnIndexOrThrow("data1");
  }

  @Override
  public String getString(int column) {
    // mPos is -1 before the first move. Only columns 1 and 3 carry a value, and the stored text
    // serves as both display and query.
    if (mPos != -1) {
      cursor.moveToPosition(mPos);
      switch (column) {
        case 1: // SearchManager.SUGGEST_COLUMN_TEXT_1
        case 3: // SearchManager.SUGGEST_COLUMN_QUERY
          return cursor.getString(dataColumn);
      }
    }
    return null;
  }
}
