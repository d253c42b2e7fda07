package com.google.googlenav.android;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

/**
 * Activity that hosts Google Maps for Android.
 */
public abstract class BaseMapsActivity extends Activity {

  /**
   * Attempts to load a Contacts data column that we are interested in from Content Provider and
   * if found, returns that column value as a String.
   *
   * @param url the url of the ContentProvider representing the contact to get data on
   * @return null if no such data is found, otherwise the value of the data column
   */
  public String queryDataColumn(Uri url) {
    String lookupKey = "data";
    // Contacts provider URIs are read from column "data1", and all others from "data".
    if (url.getAuthority().contains("com.android.contacts")) {
      lookupKey = "data" + "1";
    }
    Cursor cursor = getContentResolver().query(
        url, new String[] { lookupKey }, null, null, null);
    String returnable = null;
    // Only the first row is read. A null or empty cursor yields null, and the cursor is always
    // closed.
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        int columnIndex = cursor.getColumnIndexOrThrow(lookupKey);
        returnable = cursor.getString(columnIndex);
      }
      cursor.close();
    }
    return returnable;
  }

  public abstract AndroidState getState();
  
  public abstract View getMapView();
}
