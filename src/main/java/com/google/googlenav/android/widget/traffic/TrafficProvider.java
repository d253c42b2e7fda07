/*
 * Exposes the appwidgets table as a content provider, with URIs for the whole table and for one
 * row by id. Each operation matches the URI, opens the database through the helper created in
 * onCreate, and runs the matching SQLite call; the single-row form turns the last path segment
 * into an _id condition. The configure activity inserts rows, the update service and task read and
 * update them, and the widget provider deletes them.
 */
package com.google.googlenav.android.widget.traffic;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class TrafficProvider extends ContentProvider {

  private static final String DATABASE_TABLE = "appwidgets";

  private static final int WIDGETS = 101;
  private static final int WIDGET_ID = 102;

  private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
  
  private TrafficDatabaseHelper dbHelper;

  static {
    // Both patterns use the authority in TrafficWidgetContract.CONTENT_URI; '#' matches a numeric
    // segment, so appwidgets/7 yields WIDGET_ID.
    URI_MATCHER.addURI("com.google.android.m4ps.TrafficProvider", "appwidgets", WIDGETS);
    URI_MATCHER.addURI("com.google.android.m4ps.TrafficProvider", "appwidgets/#", WIDGET_ID);
  }
  
  @Override
  public int delete(Uri uri, String where, String[] whereArgs) {
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    int count;
    switch (URI_MATCHER.match(uri)) {
      case WIDGETS: {
        count = db.delete(DATABASE_TABLE, where, whereArgs);
        break;
      }
      case WIDGET_ID: {
        long id = Long.parseLong(uri.getPathSegments().get(1));
        count = db.delete(DATABASE_TABLE, TrafficWidgetContract._ID + "=" + id, null);
        break;
      }
      default: {
        throw new UnsupportedOperationException();
      }
    }
    return count;
  }

  @Override
  public String getType(Uri uri) {
    String type;
    switch (URI_MATCHER.match(uri)) {
      case WIDGETS: {
        type = "vnd.android.cursor.dir/appwidget";
        break;
      }
      case WIDGET_ID: {
        type = "vnd.android.cursor.item/appwidget";
        break;
      }
      default: {
        throw new IllegalStateException();
      }
    }
    return type;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    switch (URI_MATCHER.match(uri)) {
      case WIDGETS: {
        // Inserts go through the collection URI only; "title" is the null-column hack, so an empty
        // ContentValues still makes a row. The returned URI appends the new row id, which equals
        // the widget id when the caller sets _id.
        long rowId = db.insert(DATABASE_TABLE, "title", values);
        return rowId != -1 ? ContentUris.withAppendedId(TrafficWidgetContract.CONTENT_URI, rowId)
            : null;
      }
      default: {
        throw new UnsupportedOperationException();
      }
    }
  }

  @Override
  public boolean onCreate() {
    dbHelper = new TrafficDatabaseHelper(getContext());
    return true;
  }


  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
      String sortOrder) {
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    switch (URI_MATCHER.match(uri)) {
      case WIDGETS: {
        qb.setTables(DATABASE_TABLE);
        break;
      }
      case WIDGET_ID: {
        String id = uri.getPathSegments().get(1);
        qb.setTables(DATABASE_TABLE);
        // SQLiteQueryBuilder ANDs this id condition with any caller selection.
        qb.appendWhere(TrafficWidgetContract._ID + "=" + id);
        break;
      }
    }
    Cursor c =
      qb.query(db, projection, selection, selectionArgs, null, null, sortOrder, null);
    return c;
  }

  @Override
  public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    int count;
    switch (URI_MATCHER.match(uri)) {
      case WIDGETS: {
        count = db.update(DATABASE_TABLE, values, where, whereArgs);
        break;
      }
      case WIDGET_ID: {
        // As in delete, the id from the path replaces the caller's where clause.
        long id = Long.parseLong(uri.getPathSegments().get(1));
        count = db.update(DATABASE_TABLE, values, TrafficWidgetContract._ID + "=" + id, null);
        break;
      }
      default: {
        throw new UnsupportedOperationException();
      }
    }
    return count;
  }
}
