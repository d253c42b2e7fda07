/*
 * Creates and versions the SQLite file behind SearchHistoryProvider, with a history table and a
 * suggestions table.
 */
package com.google.googlenav.android.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class HistoryDatabaseHelper extends SQLiteOpenHelper {
    public HistoryDatabaseHelper(Context context) {
        // Raising the version number from 4 makes onUpgrade run on existing installs.
        super(context, "search_history.db", null, 4);
      }

      @Override
      public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE history ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "type INTEGER, "
            + "data1 TEXT, "
            + "data2 TEXT);");

        // LocalSuggestionProvider matches typed text against data1 in this table.
        db.execSQL("CREATE TABLE suggestions ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "data1 TEXT, "
            + "singleResult INTEGER);");
      }

      @Override
      public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrades drop and recreate both tables, so all stored history and suggestions are lost
        // on any version change.
        db.execSQL("DROP TABLE IF EXISTS history");
        db.execSQL("DROP TABLE IF EXISTS suggestions");
        onCreate(db);
      }
}
