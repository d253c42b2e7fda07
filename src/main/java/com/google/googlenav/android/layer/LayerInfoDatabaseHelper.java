/*
 * Creates and versions the LayerInfo SQLite table, one row per reported layer or search: an
 * optional layer key, a required display name, and active and search flags. An upgrade from any
 * older version drops the table and rebuilds it, discarding stored rows.
 */
package com.google.googlenav.android.layer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class LayerInfoDatabaseHelper extends SQLiteOpenHelper {

  LayerInfoDatabaseHelper(Context context) {
    // The NULL is the factory argument; 2 is the database version
    super(context, "LayerInfo", null, 2);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    StringBuilder builder = new StringBuilder();
    builder.append("create table LayerInfo (");
    builder.append("_id integer primary key autoincrement, ");
    builder.append("layerId string, ");
    builder.append("layerDisplayName string not null, ");
    builder.append("isActive boolean, ");
    builder.append("isSearch boolean");
    builder.append(");");
    db.execSQL(builder.toString());
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    db.execSQL("DROP TABLE IF EXISTS LayerInfo");
    onCreate(db);
  }
}
