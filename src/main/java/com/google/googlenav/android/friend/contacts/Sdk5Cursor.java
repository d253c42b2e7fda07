/*
 * Resolves accessor column names for SDK 5 rows purely through ContactsAccessorSdk5.columnMap.
 * Names absent from the map come back as null.
 */
package com.google.googlenav.android.friend.contacts;

import android.database.Cursor;

class Sdk5Cursor extends ContactsAccessorCursor {
  final ContactsAccessorSdk5 sdk;

  public Sdk5Cursor(ContactsAccessorSdk5 sdk, Cursor cursor) {
    super(sdk, cursor);
    this.sdk = sdk;
  }

  @Override
  public String mapColumn(String columnName) {
    return (String) ContactsAccessorSdk5.columnMap.get(columnName);
  }
}
