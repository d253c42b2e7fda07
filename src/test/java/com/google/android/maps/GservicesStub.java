package com.google.android.maps;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * The device's service settings (the "settings" provider that the friend finder flag is read
 * from), with the friend finder on.
 */
public class GservicesStub extends ContentProvider {
  public boolean onCreate() {
    return true;
  }

  public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
    MatrixCursor cursor = new MatrixCursor(new String[] {"name", "value"});
    cursor.addRow(new Object[] {"maps_enable_friend_finder", new Integer(1)});
    return cursor;
  }

  public String getType(Uri uri) {
    return null;
  }

  public Uri insert(Uri uri, ContentValues values) {
    return null;
  }

  public int delete(Uri uri, String where, String[] args) {
    return 0;
  }

  public int update(Uri uri, ContentValues values, String where, String[] args) {
    return 0;
  }
}
