/*
 * Chooses one contacts query implementation per process by the device SDK level and loads it by
 * class name, so only the matching subclass is ever instantiated. Subclasses run the email-contact
 * query, and both use buildIdList to turn a cursor of ids into a parenthesized SQL IN set.
 */
package com.google.googlenav.android.friend.contacts;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Build;

public abstract class ContactsAccessor {
  private static ContactsAccessor instance;

  /**
   * Builds the instance on the first call and returns the same object afterwards.
   */
  public static ContactsAccessor getInstance() {
    if (instance == null) {
      String androidSdkVersion = Build.VERSION.SDK;
      String preferred;
      int currentVersion = Integer.parseInt(androidSdkVersion);
      // Example: an SDK string of "4" parses to 4 and selects the SDK 3 class, while "5" or higher
      // selects the SDK 5 class; a non-numeric string makes parseInt throw NumberFormatException.
      if (currentVersion < 5) {
        preferred = "com.google.googlenav.android.friend.contacts.ContactsAccessorSdk3";
      } else {
        preferred = "com.google.googlenav.android.friend.contacts.ContactsAccessorSdk5";
      }

      // Reflection failures are rethrown as unchecked IllegalStateException, leaving instance null
      // so a later call tries again.
      try {
        Class<? extends ContactsAccessor> accessorClass = Class.forName(preferred)
            .asSubclass(ContactsAccessor.class);
        instance = accessorClass.newInstance();
      } catch (ClassNotFoundException ex) {
        throw new IllegalStateException(ex);
      } catch (IllegalAccessException ex) {
        throw new IllegalStateException(ex);
      } catch (InstantiationException ex) {
        throw new IllegalStateException(ex);
      }
    }
    return instance;
  }

  public abstract Cursor query(ContentResolver resolver,
        String groupId, boolean isSystemId, CharSequence filter);

  /**
   * Example: rows with ids 3, 7 and 9 give "(3,7,9)", and a null or empty cursor gives "()";
   * isLast keeps a trailing comma out, and the caller still owns and closes the cursor.
   */
  protected String buildIdList(Cursor cursor, int column) {
    StringBuffer sb = new StringBuffer();
    sb.append("(");
    if (cursor != null && cursor.getCount() > 0) {
      cursor.moveToFirst();
      do {
        String id = cursor.getString(column);
        sb.append(id);
        if (!cursor.isLast()) {
          sb.append(",");
        }
      } while (cursor.moveToNext());
    }
    sb.append(")");
    return sb.toString();
  }
}
