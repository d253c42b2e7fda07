/*
 * Exposes the LayerInfo table as a content provider at CONTENT_URI. The URI path is ignored and
 * caller selections go straight to SQLite. Each write notifies observers, so cursors returned by
 * query can learn of changes. onCreate must open the database before any other call, because every
 * operation uses the database field.
 */
package com.google.googlenav.android.layer;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class LayerInfoProvider extends ContentProvider {

  public static final Uri CONTENT_URI =
      Uri.parse("content://com.google.android.m4ps.LayerInfoProvider");

  private SQLiteDatabase database;

  @Override
  public int delete(Uri uri, String where, String[] whereArgs) {
    int count = database.delete("LayerInfo", where, whereArgs);
    getContext().getContentResolver().notifyChange(uri, null);
    return count;
  }

  @Override
  public String getType(Uri uri) {
    // Every URI, including one with a row id appended, reports the same directory type.
    return "vnd.android.cursor.dir/vnd.gmm.layerinfo";
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    // The database returns -1 when the insert fails, which becomes an SQLException. Example: row 5
    // yields CONTENT_URI with /5 appended, and that URI is what gets notified.
    long rowID = database.insert("LayerInfo", "", values);
    // Did it insert?
    if (rowID > 0) {
      Uri newUri = ContentUris.withAppendedId(CONTENT_URI, rowID);
      getContext().getContentResolver().notifyChange(newUri, null);
      return newUri;
    }
    throw new SQLException("Failed to insert row into " + uri);
  }

  @Override
  public boolean onCreate() {
    Context context = getContext();
    LayerInfoDatabaseHelper dbHelper = new LayerInfoDatabaseHelper(context);
    database = dbHelper.getWritableDatabase();
    // Reports creation as successful only when a database handle was obtained.
    return database != null;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
      String sortOrder) {
    SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
    builder.setTables("LayerInfo");
    Cursor cursor = builder.query(database, projection, selection, selectionArgs, null, null,
        sortOrder);
    // Registers the URI so that notifications for it, such as those sent by delete and update,
    // mark this cursor as changed.
    cursor.setNotificationUri(getContext().getContentResolver(), uri);
    return cursor;
  }

  @Override
  public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
    int count = database.update("LayerInfo", values, where, whereArgs);
    getContext().getContentResolver().notifyChange(uri, null);
    return count;
  }
}
