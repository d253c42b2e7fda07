/*
 * A content provider over the two HistoryDatabaseHelper tables, addressed by HISTORY_URI and
 * SUGGESTIONS_URI, optionally followed by "/#" for a single row. insert writes a row, trims its
 * table to the 20 newest rows and notifies observers. query builds a SQLiteQueryBuilder and
 * registers the same URI for change notification. delete works only on the two base URIs, and
 * update always throws.
 */
package com.google.googlenav.android.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

/**
 * Persistent storage for search-as-you-type suggestions.
 */
public class SearchHistoryProvider extends ContentProvider {

  public static final Uri HISTORY_URI = Uri.parse(
    "content://com.google.android.m4ps.SearchHistoryProvider/history");

  public static final Uri SUGGESTIONS_URI = Uri.parse(
      "content://com.google.android.m4ps.SearchHistoryProvider/suggestions");

  /**
   * Codes: 1 is history, 2 is one history row, 3 is suggestions, 4 is one suggestion row.
   */
  private UriMatcher uriMatcher;
  private HistoryDatabaseHelper dbHelper;

  /**
   * rows must be zero or more. Zero gives a null clause, which deletes every row. Otherwise,
   * ordering by _id DESC with LIMIT -1 OFFSET rows selects everything older than the newest rows;
   * with ids 1 to 23 and rows 20, ids 3, 2 and 1 are deleted. The delete goes through the
   * resolver, so it reaches this provider's delete.
   */
  private void trimTable(ContentResolver resolver, String tableName, Uri uri, int rows) {
    if (rows < 0) {
      throw new IllegalArgumentException();
    }

    String trimClause = null;
    if (rows > 0) {
      trimClause = "_id IN (SELECT _id FROM " + tableName
        + " ORDER BY _id DESC LIMIT -1 OFFSET " + String.valueOf(rows) + ")";
    }

    resolver.delete(uri, trimClause, null);
  }

  @Override
  public int delete(Uri uri, String where, String[] selectionArgs) {
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    int count = 0;
    // The URI must equal a base URI exactly. Any other URI deletes nothing and returns 0, yet
    // still sends a change notification.
    if (uri.equals(SUGGESTIONS_URI)) {
      count = db.delete("suggestions", where, selectionArgs);
    } else if (uri.equals(HISTORY_URI)) {
      count = db.delete("history", where, selectionArgs);
    }
    getContext().getContentResolver().notifyChange(uri, null);
    return count;
  }

  @Override
  public String getType(Uri uri) {
    return null;
  }

  @Override
  public Uri insert(Uri uri, ContentValues initialValues) {
    String table = null;
    Uri baseUri = null;
    int matchCode = uriMatcher.match(uri);

    // Validate the requested uri
    if (matchCode == 1 || matchCode == 2) {
      table = "history";
      baseUri = HISTORY_URI;
    } else if (matchCode == 3 || matchCode == 4){
      table = "suggestions";
      baseUri = SUGGESTIONS_URI;
    } else {
      throw new SQLException("Unknown table " + uri);
    }

    SQLiteDatabase db = dbHelper.getWritableDatabase();
    ContentResolver contentResolver = getContext().getContentResolver();
    long rowID = db.insert(table, table, initialValues);
    // SQLiteDatabase.insert returns -1 on failure, which this check turns into an exception.
    if (rowID <= 0) {
      throw new SQLException("Failed to insert row into " + uri);
    }

    // Trimming after each insert caps each table at 20 rows. The oldest ids go first.
    trimTable(contentResolver, table, uri, 20);
    Uri newUri = ContentUris.withAppendedId(baseUri, rowID);
    contentResolver.notifyChange(newUri, null);
    return newUri;
  }

  @Override
  public boolean onCreate() {
    // The constructor argument is the code returned for unmatched URIs, so an unknown URI gets
    // code 1 and is treated as the history table.
    uriMatcher = new UriMatcher(1);
    uriMatcher.addURI(HISTORY_URI.getAuthority(), "history", 1);
    uriMatcher.addURI(HISTORY_URI.getAuthority(), "history/#", 2);
    uriMatcher.addURI(SUGGESTIONS_URI.getAuthority(), "suggestions", 3);
    uriMatcher.addURI(SUGGESTIONS_URI.getAuthority(), "suggestions/#", 4);

    dbHelper = new HistoryDatabaseHelper(getContext());
    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection,
      String selection, String[] selectionArgs, String sortOrder) {

    SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
    String orderBy;
    // The "type asc" default applies only when the caller gives no sort order.
    if (sortOrder == null) {
        orderBy = "type asc";
    } else {
        orderBy = sortOrder;
    }

    int matchCode = uriMatcher.match(uri);
    // Validate the requested uri
    if (matchCode == 1 || matchCode == 2) {
      queryBuilder.setTables("history");
      if (matchCode == 2) {
        // The "#" pattern guarantees that this path segment is numeric before it is concatenated
        // into the where clause.
        queryBuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
      }
    } else if (matchCode == 3 || matchCode == 4){
      queryBuilder.setTables("suggestions");
      if (matchCode == 4) {
        queryBuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
      }
    } else {
      throw new IllegalArgumentException("Couldn't match Uri: " + uri);
    }

    Cursor c = queryBuilder.query(dbHelper.getReadableDatabase(),
        projection, selection, selectionArgs, null, null, orderBy);
    // Registering the URI lets this cursor see the notifyChange calls that insert and delete send.
    c.setNotificationUri(getContext().getContentResolver(), uri);
    return c;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    throw new UnsupportedOperationException("No updates allowed.");
  }
}
