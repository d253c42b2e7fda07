/*
 * Creates and versions the SQLite store behind the traffic widget provider: one appwidgets table
 * holding each widget's title, endpoints, last traffic figures and configured flag.
 */
package com.google.googlenav.android.widget.traffic;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class TrafficDatabaseHelper extends SQLiteOpenHelper {
  public TrafficDatabaseHelper(Context context) {
    super(context, "TrafficWidgets", null, 2);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE appwidgets (" +
        "_id INTEGER PRIMARY KEY," +
        "title TEXT," +
        "startPoint TEXT," +
        "endPoint TEXT," +
        "duration INTEGER," +
        "delay INTEGER," +
        "lastUpdated REAL," +
        "configured INTEGER" +
        ");");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Any schema older than version 2 is discarded and rebuilt, so stored widgets are lost on that
    // upgrade.
    if (oldVersion != 2) {
      db.execSQL("DROP TABLE IF EXISTS appwidgets");
      onCreate(db);
    }
  }
}
