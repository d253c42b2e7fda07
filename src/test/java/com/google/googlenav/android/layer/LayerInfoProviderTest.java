/*
 * Inserts two layers through a ContentResolver and reads them back in _id order. It also checks
 * that an insert with a null display name is refused with an SQLException.
 */
package com.google.googlenav.android.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LayerInfoProviderTest {

  /**
   * Every row built here is active. Passing null as the name puts a null layerDisplayName into the
   * values.
   */
  private static ContentValues layer(String id, String name) {
    ContentValues values = new ContentValues();
    values.put("layerId", id);
    values.put("layerDisplayName", name);
    // The boolean is stored as a number, which getInt reads back as 1 below.
    values.put("isActive", true);
    return values;
  }

  @Test
  public void insertsAndReadsLayersAndRefusesUnnamedOne() {
    Robolectric.setupContentProvider(LayerInfoProvider.class,
        LayerInfoProvider.CONTENT_URI.getAuthority());
    ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    resolver.insert(LayerInfoProvider.CONTENT_URI, layer("traffic", "Traffic"));
    resolver.insert(LayerInfoProvider.CONTENT_URI, layer("bike", "Bicycling"));
    Cursor c = resolver.query(LayerInfoProvider.CONTENT_URI,
        new String[] {"layerId", "layerDisplayName", "isActive"}, null, null, "_id");
    assertEquals(2, c.getCount());
    c.moveToLast();
    assertEquals("bike", c.getString(0));
    assertEquals("Bicycling", c.getString(1));
    assertEquals(1, c.getInt(2));
    c.close();
    // fail is reached only if the insert returns normally. The expected SQLException is caught,
    // and the test then passes.
    try {
      resolver.insert(LayerInfoProvider.CONTENT_URI, layer("nameless", null));
      fail();
    } catch (SQLException expected) {
    }
  }
}
