package com.google.googlenav.android.friend;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Handler;

/**
 * A Content Provider to store FriendFinder data on the Android device.
 */
public class FriendsProvider extends ContentProvider {

  /**
   * Used both as the SQLite table name and as the last path segment of CONTENT_URI, so renaming it
   * changes the stored table and the public URI together.
   */
  public static final String TABLE_NAME = "contacts_using_ff";
  public static final Uri CONTENT_URI =
    Uri.parse("content://com.google.android.m4ps.FriendsProvider/" + TABLE_NAME);

  private UriMatcher uriMatcher;
  private SQLiteOpenHelper databaseHelper;
  private Handler handler;

  @Override
  public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
    int count;
    SQLiteDatabase mDB = databaseHelper.getWritableDatabase();
    // A row URI, such as contacts_using_ff/5, removes that row alone and the selection is not
    // consulted. For the table URI the selection alone picks the rows, and a null selection
    // removes every row in the table. Observers of the given URI are told afterwards.
    if (uriMatcher.match(uri) == TABLE_PATH) {
      count = mDB.delete(TABLE_NAME, "_id=?", new String[] {uri.getPathSegments().get(1)});
    } else {
      count = mDB.delete(TABLE_NAME, selection, selectionArgs);
    }
    getContext().getContentResolver().notifyChange(uri, null);
    return count;
  }

  @Override
  public String getType(final Uri uri) {
    /**
     * Returns null, no reserved types.  provided to satisfy the ContentProvider API.
     */
    return null;
  }

  @Override
  public Uri insert(final Uri uri, final ContentValues values) {
    SQLiteDatabase mDB = databaseHelper.getWritableDatabase();
    // SQLiteDatabase.insert returns -1 when the row cannot be written; AUTOINCREMENT ids start at
    // 1, so only a real row passes the check below.
    long rowId = mDB.insert(TABLE_NAME, TABLE_NAME, values);
    // If the insert succeeded, the row ID exists.
    if (rowId > 0) {
      // For example, row 7 gives CONTENT_URI/7. Observers are told about that row URI, not the URI
      // passed in.
      Uri rowUri = ContentUris.withAppendedId(uri, rowId);
      getContext().getContentResolver().notifyChange(rowUri, null);
      return rowUri;
    }
    throw new SQLException("Failed to insert row into " + uri);
  }

  @Override
  public boolean onCreate() {
    // The argument is the code of the bare root URI; a URI no pattern accepts gives NO_MATCH.
    uriMatcher = new UriMatcher(1);
    uriMatcher.addURI("com.google.android.m4ps.FriendsProvider", TABLE_NAME,
        TABLES_PATH);
    uriMatcher.addURI("com.google.android.m4ps.FriendsProvider", TABLE_NAME + "/#",
      TABLE_PATH);
    databaseHelper = new FriendsDatabaseHelper(getContext());
    handler = new ProviderHandler(this);
    return true;
  }

  private static final int TABLES_PATH = 1;
  private static final int TABLE_PATH = 2;

  @Override
  public Cursor query(final Uri uri,
                      final String[] projection,
                      final String selection,
                      final String[] selectionArgs,
                      final String sortOrder) {
    SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
    queryBuilder.setTables(TABLE_NAME);
    switch (uriMatcher.match(uri)) {
      case TABLES_PATH:
        break;
      case TABLE_PATH:
        // The "#" pattern accepts digits only, so segment 1 is a number. For example,
        // contacts_using_ff/5 adds "_id=5".
        queryBuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
        break;
    }
    SQLiteDatabase mDB = databaseHelper.getReadableDatabase();
    Cursor cursor = queryBuilder.query(mDB, projection, selection, selectionArgs, null, null,
        sortOrder);

    // Ties the cursor to this URI, so notifyChange from insert or delete can refresh it.
    cursor.setNotificationUri(getContext().getContentResolver(), uri);
    return cursor;
  }

  @Override
  public int update(final Uri uri, final ContentValues values, final String selection,
                    final String[] selectionArgs) {
    int count = 0;
    boolean generateOnChange = false;
    // Only a whole-table match writes. Any other match returns 0 and leaves the rows untouched.
    switch (uriMatcher.match(uri)) {
      case TABLES_PATH:
        generateOnChange = true;
        break;
    }
    SQLiteDatabase db = databaseHelper.getWritableDatabase();
    if (generateOnChange) {
      count = db.update(TABLE_NAME, values, selection, selectionArgs);
      getContext().getContentResolver().notifyChange(uri, null);
    }

    return count;
  }
}
