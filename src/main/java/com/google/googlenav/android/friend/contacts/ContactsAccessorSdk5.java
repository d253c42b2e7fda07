/*
 * Queries the ContactsContract provider for email data rows, optionally limited to one group's
 * contacts and to display names containing a filter, sorted case-insensitively by name. Group
 * membership is read from Data rows of the group membership mimetype, and their contact ids become
 * an IN set. The cursor is wrapped in Sdk5Cursor, which translates accessor names through
 * columnMap.
 */
package com.google.googlenav.android.friend.contacts;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.HashMap;

class ContactsAccessorSdk5 extends ContactsAccessor {
  private static final String[] groupColumns = new String[] {
    "_id",
    "system_id",
    "title"
  };

  private static final String[] idColumns = new String[] {
    "_id",
    "contact_id"
  };

  private static final String[] contactColumns = new String[] {
    "_id",
    "contact_id",
    "data1",
    "display_name"
  };

  private static final String[] emailColumns = new String[] {
    "_id",
    "data1",
    "contact_id",
    "display_name"
  };

  private static final String[] phoneColumns = new String[] {
    "_id",
    "data1",
    "contact_id",
    "display_name"
  };

  /**
   * Static map from accessor column names to ContactsContract column names, read by
   * Sdk5Cursor.mapColumn.
   */
  static final HashMap columnMap = createColumnMap();

  @Override
  public Cursor query(ContentResolver resolver, String groupId, boolean isSystemId,
      CharSequence filter) {
    String joinIds = null;
    // Every non-null group id narrows the query here, and isSystemId is not used.
    if (groupId != null) {
      joinIds = getGroupContactIds(resolver, groupId);
    }
    String where = buildSelection(joinIds, filter);
    Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
        contactColumns, where, null, "display_name COLLATE NOCASE ASC");
    return wrapCursor(cursor);
  }

  /**
   * Finds membership rows whose data1 equals the group id and collects the contact_id of each into
   * an IN list. The group id is bound as a selection argument, and the cursor is closed in
   * finally.
   */
  private String getGroupContactIds(ContentResolver resolver, String groupId) {
    Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, idColumns,
        "data1=? AND mimetype=?",
        new String[] {
          groupId,
          "vnd.android.cursor.item/group_membership"
        }, null);
    try {
      int idColumn = cursor.getColumnIndex("contact_id");
      return buildIdList(cursor, idColumn);
    } finally {
      cursor.close();
    }
  }

  /**
   * Example: idSet "(4,8)" and filter "ann" give contact_id IN (4,8) AND display_name LIKE
   * '%ann%'. A filter alone gives just the LIKE clause.
   */
  private String buildSelection(String idSet, CharSequence filter) {
    StringBuilder selection = new StringBuilder();
    if (idSet != null) {
      selection.append("contact_id");
      selection.append(" IN ");
      selection.append(idSet);
    }

    if (filter != null && idSet != null) {
      selection.append(" AND ");
    }

    if (filter != null) {
      selection.append("display_name");
      selection.append(" LIKE '%");
      // Quotes are doubled so the filter stays inside the SQL string literal.
      selection.append(filter.toString().replace("'", "''"));
      selection.append("%'");
    }

    return selection.toString();
  }

  public ContactsAccessorCursor wrapCursor(Cursor wrapped) {
    return new Sdk5Cursor(this, wrapped);
  }

  private static final HashMap createColumnMap() {
    HashMap<String, String> map = new HashMap<String, String>();

    // Common columns.
    map.put("_id", "_id");

    // Contacts.People columns.
    map.put("contacts_accessor_contact_id", "_id");

    // Contacts.ContactsMethods columns.
    map.put("contacts_accessor_email_address", "data1");

    // Contacts.Phones columns.
    map.put("contacts_accessor_phone_number", "_id");

    map.put("contacts_accessor_contact_display_name", "display_name");

    // Contacts.GroupColumns columns.
    map.put("contacts_accessor_group_id", "_id");
    map.put("contacts_accessor_group_system_id", "system_id");
    map.put("contacts_accessor_group_title", "title");
    return map;
  }
}
