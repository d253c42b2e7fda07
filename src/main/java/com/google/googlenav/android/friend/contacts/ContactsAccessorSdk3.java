/*
 * Queries the pre-SDK-5 contacts provider for email contact methods, optionally narrowed to one
 * group's members and to display names containing a filter, sorted case-insensitively by name. A
 * group is first resolved to a parenthesized list of member ids through the group members URI.
 * That list and the filter are merged into one selection. The resulting cursor is wrapped in
 * Sdk3Cursor, which translates accessor column names through columnMap.
 */
package com.google.googlenav.android.friend.contacts;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;

import app.model.StringTable;

import java.util.HashMap;

class ContactsAccessorSdk3 extends ContactsAccessor {

  private static final String[] groupColumns = new String[] {
    "_id",
    "system_id",
    "name"
  };

  private static final String[] idColumns = new String[] {
    "_id"
  };

  private static final String[] contactColumns = new String[] {
    "_id",
    "display_name",
    "primary_email",
    "data"
  };

  private static final String[] emailColumns = new String[] {
    "_id",
    "display_name",
    "primary_email",
    "data"
  };

  private static final String[] phoneColumns = new String[] {
    "_id",
    "display_name",
    "primary_phone",
    "number"
  };

  /**
   * Static map from accessor column names to this provider's column names, read by
   * Sdk3Cursor.mapColumn.
   */
  static final HashMap columnMap = createColumnMap();

  @Override
  public Cursor query(ContentResolver resolver, String groupId, boolean isSystemId,
      CharSequence filter) {
    String joinIds = null;
    // A null group id, or one equal to StringTable entry 19, skips group narrowing.
    if (groupId != null && !StringTable.getString(19).equals(groupId)) {
      joinIds = getGroupMemberIds(resolver, groupId, isSystemId);
    }
    // With neither a group nor a filter the selection is empty, and every email row is returned.
    String where = buildSelection(joinIds, filter);
    Cursor cursor = resolver.query(Contacts.ContactMethods.CONTENT_EMAIL_URI, contactColumns,
        where, null, "display_name COLLATE NOCASE ASC");

    return wrapCursor(cursor);
  }

  /**
   * isSystemId chooses between the system_id and name forms of the members URI. The cursor is
   * closed in the finally block after buildIdList has read it, and a group with no members yields
   * "()".
   */
  private String getGroupMemberIds(ContentResolver resolver, String groupId, boolean isSystemId) {
    Uri uri;
    if (isSystemId) {
      uri = Uri.parse("content://contacts/groups/system_id/" + groupId + "/members");
    } else {
      uri = Uri.parse("content://contacts/groups/name/" + groupId + "/members");
    }
    Cursor cursor = resolver.query(uri, idColumns, null, null, null);
    try {
      int idColumn = cursor.getColumnIndex("_id");
      return buildIdList(cursor, idColumn);
    } finally {
      cursor.close();
    }
  }

  /**
   * Example: idSet "(3,7)" and filter "O'Neil" give people._id IN (3,7) AND display_name LIKE
   * '%O''Neil%'. With both null the result is an empty string.
   */
  private String buildSelection(String idSet, CharSequence filter) {
    StringBuilder selection = new StringBuilder();
    if (idSet != null) {
      selection.append("people._id");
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
    return new Sdk3Cursor(this, wrapped);
  }

  private static final HashMap createColumnMap() {
    HashMap<String, String> map = new HashMap<String, String>();

    // Common columns.
    map.put("_id", "_id");

    // Contacts.People columns.
    map.put("contacts_accessor_contact_display_name", "display_name");
    map.put("contacts_accessor_contact_id", "_id");

    // Contacts.ContactsMethods columns.
    map.put("contacts_accessor_email_address", "data");

    // Contacts.Phones columns.
    map.put("contacts_accessor_phone_number", "primary_phone");

    // Contacts.GroupColumns columns.
    map.put("contacts_accessor_group_system_id", "system_id");

    // Group id and title both map to name here, but Sdk3Cursor sends group id to system_id
    // whenever the current row has one.
    map.put("contacts_accessor_group_title", "name");
    map.put("contacts_accessor_group_id", "name");
    return map;
  }
}
