/*
 * Checks SearchHistoryProvider through a ContentResolver. Suggestions inserted on SUGGESTIONS_URI
 * come back in insert order, and a single row can be read by its own URI. An insert on a path the
 * provider does not match raises an SQLException.
 */
package com.google.googlenav.android.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchHistoryProviderTest {

  /**
   * Registers the provider under the authority of HISTORY_URI before returning the resolver. Each
   * test calls this first, because without the registration the resolver has no provider for these
   * URIs.
   */
  private ContentResolver resolver() {
    Robolectric.setupContentProvider(SearchHistoryProvider.class,
        SearchHistoryProvider.HISTORY_URI.getAuthority());
    return RuntimeEnvironment.getApplication().getContentResolver();
  }

  /**
   * Each row sets the suggestion text in data1 and sets singleResult to 0.
   */
  private static ContentValues row(String text) {
    ContentValues values = new ContentValues();
    values.put("data1", text);
    values.put("singleResult", 0);
    return values;
  }

  @Test
  public void insertedSuggestionsAreReadBack() {
    ContentResolver resolver = resolver();
    resolver.insert(SearchHistoryProvider.SUGGESTIONS_URI, row("pizza"));
    Uri second = resolver.insert(SearchHistoryProvider.SUGGESTIONS_URI, row("coffee"));
    Cursor c = resolver.query(SearchHistoryProvider.SUGGESTIONS_URI, new String[] {"data1"},
        null, null, "_id asc");
    assertEquals(2, c.getCount());
    c.moveToFirst();
    assertEquals("pizza", c.getString(0));
    c.moveToNext();
    assertEquals("coffee", c.getString(0));
    c.close();
    // Querying the URI that the second insert returned narrows the result to that row, so its
    // first row is coffee.
    Cursor one = resolver.query(second, new String[] {"data1"}, null, null, "_id asc");
    one.moveToFirst();
    assertEquals("coffee", one.getString(0));
    one.close();
  }

  @Test
  public void unknownUriIsRefused() {
    ContentResolver resolver = resolver();
    try {
      // The authority is the same but the path "other" is unknown. The insert must throw, and fail
      // runs only if it does not.
      resolver.insert(Uri.parse("content://com.google.android.m4ps.SearchHistoryProvider/other"),
          row("x"));
      fail();
    } catch (SQLException expected) {
    }
  }
}
