/*
 * Checks the appwidgets table of TrafficProvider through a ContentResolver. Rows are inserted on
 * the table path, then updated, read and deleted through their row URIs. A row URI reports the
 * item MIME type, and an insert on a row URI throws UnsupportedOperationException.
 */
package com.google.googlenav.android.widget.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrafficProviderTest {

  @Test
  public void keepsOneRowPerWidgetAndRefusesOtherPaths() {
    Robolectric.setupContentProvider(TrafficProvider.class,
        "com.google.android.m4ps.TrafficProvider");
    ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    Uri table = Uri.parse("content://com.google.android.m4ps.TrafficProvider/appwidgets");
    ContentValues values = new ContentValues();
    values.put("title", "Home");
    values.put("startPoint", "Work");
    values.put("endPoint", "Home");
    // The same values object is reused with only the title changed, so the two rows differ only in
    // title.
    Uri home = resolver.insert(table, values);
    values.put("title", "Gym");
    Uri gym = resolver.insert(table, values);
    assertEquals("vnd.android.cursor.item/appwidget", resolver.getType(gym));

    ContentValues update = new ContentValues();
    update.put("duration", 1500);
    update.put("configured", 1);
    // The update through the first row's URI touches that row alone and returns 1.
    assertEquals(1, resolver.update(home, update, null, null));
    Cursor c = resolver.query(home, new String[] {"title", "duration", "configured"}, null,
        null, null);
    assertEquals(1, c.getCount());
    c.moveToFirst();
    assertEquals("Home", c.getString(0));
    // The duration written by the update is read back, and the title set at insert is unchanged.
    assertEquals(1500, c.getInt(1));
    c.close();

    assertEquals(1, resolver.delete(home, null, null));
    // After the first row is deleted, only the second remains. Its _id equals the id at the end of
    // its URI.
    c = resolver.query(table, new String[] {"_id"}, null, null, null);
    assertEquals(1, c.getCount());
    c.moveToFirst();
    assertEquals(ContentUris.parseId(gym), c.getLong(0));
    c.close();

    // An insert aimed at a row URI instead of the table path is refused.
    try {
      resolver.insert(gym, values);
      fail();
    } catch (UnsupportedOperationException expected) {
    }
  }
}
