package com.google.googlenav.android.provider;

import android.database.Cursor;
import android.provider.Contacts.ContactMethods;

/**
 * Cursor over contacts.
 * <p>
 * The name is returned as the first text column, the contact data as the
 * second text column and the query column.
 */
class ContactSuggestionCursor extends SuggestionCursorWrapper {
  private final int nameColumn;
  private final int dataColumn;
  private final int personColumn;

  public ContactSuggestionCursor(Cursor delegate) {
    super(delegate);
    this.nameColumn = delegate.getColumnIndexOrThrow(ContactMethods.NAME);
    this.dataColumn = delegate.getColumnIndexOrThrow(ContactMethods.DATA);
    this.personColumn = delegate.getColumnIndexOrThrow(ContactMethods.PERSON_ID);
  }

  /**
   * Column 0 reports the person id instead of the contact-method _id, so all addresses of one
   * person share an id.
   */
  @Override
  public long getLong(int columnIndex) {
    long value = 0;
    if (mPos != -1) {
      cursor.moveToPosition(mPos);
      switch (columnIndex) {
        case 0:
          return cursor.getLong(personColumn);
      }
    }
    return value;
  }

  @Override
  public String getString(int column) {
    String value = null;
    if (mPos != -1) {
      cursor.moveToPosition(mPos);
      switch (column) {
        case 1: // SearchManager.SUGGEST_COLUMN_TEXT_1
          value = cursor.getString(nameColumn);
          if (value != null) {
            // Normalize all whitespace characters to plain spaces.
            value = value.replaceAll("\\s", " ");
          }
          break;
        case 2: // SearchManager.SUGGEST_COLUMN_TEXT_2
        case 3: // SearchManager.SUGGEST_COLUMN_QUERY
          // The address is both displayed and used as the query, with line breaks turned into
          // spaces, e.g. "1 Main St\nSpringfield" becomes "1 Main St Springfield".
          value = cursor.getString(dataColumn);
          if (value != null) {
            value = value.replaceAll("\\s", " ");
          }
          break;
        case 4: // SearchManager.SUGGEST_COLUMN_FORMAT
          // Every row gets the same value: the contact methods URI as a string.
          value = ContactMethods.CONTENT_URI.toString();
          break;
      }
    }
    return value;
  }
}
