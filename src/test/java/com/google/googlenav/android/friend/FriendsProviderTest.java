/*
 * Exercises FriendsProvider through a ContentResolver. Rows are inserted, updated and queried, and
 * they are deleted either by a selection on the table URI or by a row URI. Observers registered on
 * the table are told of changes. Each test first registers the provider under the authority of
 * CONTENT_URI.
 */
package com.google.googlenav.android.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FriendsProviderTest {

  /**
   * Builds the values of one row from a people id and an email, the two columns these tests read
   * back.
   */
  private static ContentValues friend(long peopleId, String email) {
    ContentValues values = new ContentValues();
    values.put("people_id", peopleId);
    values.put("email", email);
    return values;
  }

  @Test
  public void storesFriendsAndTellsObservers() {
    Robolectric.setupContentProvider(FriendsProvider.class,
        FriendsProvider.CONTENT_URI.getAuthority());
    ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    final boolean[] changed = new boolean[1];
    resolver.registerContentObserver(FriendsProvider.CONTENT_URI, true,
        new ContentObserver(null) {
          @Override
          public void onChange(boolean selfChange) {
            changed[0] = true;
          }
        });
    resolver.insert(FriendsProvider.CONTENT_URI, friend(4, "ann@example.com"));
    Uri bob = resolver.insert(FriendsProvider.CONTENT_URI, friend(9, "bob@example.com"));
    assertTrue(changed[0]);
    // Row ids count up from 1 here, so the second insert returns the table URI followed by /2.
    assertEquals(FriendsProvider.CONTENT_URI + "/2", bob.toString());

    ContentValues moved = new ContentValues();
    moved.put("email", "bob@example.org");
    // The update by selection matches the single row whose people_id is 9 and reports a count of
    // 1.
    assertEquals(1, resolver.update(FriendsProvider.CONTENT_URI, moved, "people_id=?",
        new String[] {"9"}));
    assertEquals(0, resolver.update(bob, moved, null, null));
    Cursor c = resolver.query(bob, new String[] {"people_id", "email"}, null, null, null);
    assertEquals(1, c.getCount());
    c.moveToFirst();
    assertEquals(9, c.getInt(0));
    assertEquals("bob@example.org", c.getString(1));
    c.close();
    // Deleting by people_id 4 removes only the first row, so the full query after it counts one
    // row.
    assertEquals(1, resolver.delete(FriendsProvider.CONTENT_URI, "people_id=?",
        new String[] {"4"}));
    c = resolver.query(FriendsProvider.CONTENT_URI, null, null, null, null);
    assertEquals(1, c.getCount());
    c.close();
  }

  @Test
  public void deletesOnlyTheRowOfItsUri() {
    Robolectric.setupContentProvider(FriendsProvider.class,
        FriendsProvider.CONTENT_URI.getAuthority());
    ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    resolver.insert(FriendsProvider.CONTENT_URI, friend(4, "ann@example.com"));
    Uri bob = resolver.insert(FriendsProvider.CONTENT_URI, friend(9, "bob@example.com"));
    // Deleting through the second row's own URI removes just that row. The query then finds only
    // the row with people_id 4.
    assertEquals(1, resolver.delete(bob, null, null));
    Cursor c = resolver.query(FriendsProvider.CONTENT_URI, new String[] {"people_id"}, null, null,
        null);
    assertEquals(1, c.getCount());
    c.moveToFirst();
    assertEquals(4, c.getInt(0));
    c.close();
  }
}
