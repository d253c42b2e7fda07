/*
 * Opens friends.db with one table of auto-numbered rows, each holding a people id and an email.
 * Any version change drops that table and two other old table names, then recreates it empty, so
 * stored rows do not survive an upgrade.
 */
package com.google.googlenav.android.friend;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class FriendsDatabaseHelper extends SQLiteOpenHelper {

  private static final String DB_NAME = "friends.db";
  /**
   * Raising this number makes SQLiteOpenHelper call onUpgrade on databases created earlier.
   */
  private static final int DATABASE_VERSION = 19;

  FriendsDatabaseHelper(final Context context) {
    super(context, DB_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(final SQLiteDatabase db) {
    db.execSQL("CREATE TABLE " + FriendsProvider.TABLE_NAME
        + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
        + " people_id INTEGER," + "email TEXT)");
  }

  @Override
  public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    db.execSQL("DROP TABLE IF EXISTS " + "friends");
    db.execSQL("DROP TABLE IF EXISTS " + "my_location");
    db.execSQL("DROP TABLE IF EXISTS " + FriendsProvider.TABLE_NAME);
    onCreate(db);
  }
}
