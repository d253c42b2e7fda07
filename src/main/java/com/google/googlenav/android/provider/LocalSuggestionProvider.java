/*
 * Serves search suggestions built from local data. query takes the typed text from
 * selectionArgs[0] and matches it against the suggestions table of SearchHistoryProvider. For
 * non-empty text it also matches postal contact addresses. The results are wrapped as
 * HistoryCursor and ContactSuggestionCursor, which present SUGGESTIONS_PROJECTION, and merged with
 * history first. Insert, update and delete always throw.
 */
package com.google.googlenav.android.provider;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.provider.Contacts;
import android.text.TextUtils;

import app.net.EventBus;

/**
 * Serves search queries that are done locally, i.e., against local data
 * (contacts, search history) and not over the network.
 */
public class LocalSuggestionProvider extends ContentProvider {

  public static final Uri CONTENT_URI =
      Uri.parse("content://com.google.android.m4ps.LocalSuggestionProvider");

  /**
   * ContactSuggestionCursor looks up NAME, DATA and PERSON_ID by name, so they must stay in this
   * projection.
   */
  private static final String[] PROJECTION = {
    Contacts.ContactMethods._ID,
    Contacts.ContactMethods.NAME,
    Contacts.ContactMethods.DATA,
    Contacts.ContactMethods.PERSON_ID
  };

  /**
   * The order fixes the indexes 0 to 4 that the wrapper cursors switch on, so reordering changes
   * which value each column returns.
   */
  static final String[] SUGGESTIONS_PROJECTION = {
    Contacts.ContactMethods._ID,
    SearchManager.SUGGEST_COLUMN_TEXT_1,
    SearchManager.SUGGEST_COLUMN_TEXT_2,
    SearchManager.SUGGEST_COLUMN_QUERY,
    SearchManager.SUGGEST_COLUMN_FORMAT
  };

  /**
   * Matches text at the start of the stored string or after a space. "pi" matches "pizza" and
   * "best pizza" but not "api". An empty string yields the patterns "%" and "% %", so every row
   * matches. Newest rows come first.
   */
  private Cursor queryHistory(String queryString) {
    String select = "data1 like ? OR data1 like ?";
    String[] selectArgs = { queryString + "%", "% " + queryString + "%" };
    Cursor historyCursor = getContext().getContentResolver().query(
        SearchHistoryProvider.SUGGESTIONS_URI, null, select,
        selectArgs, "_id DESC");

    // An empty cursor is closed and null is returned, so callers only ever get a cursor that has
    // rows.
    if (historyCursor != null) {
      if (historyCursor.getCount() > 0) {
        return new HistoryCursor(historyCursor);
      } else {
        historyCursor.close();
      }
    }
    return null;
  }

  private Cursor queryContacts(String queryString) {
    String[] selectionArgs = null;
    // Only postal-address contact methods are searched.
    String selection = Contacts.ContactMethodsColumns.KIND + "=" +
        Contacts.KIND_POSTAL;
    if (!TextUtils.isEmpty(queryString)) {
      selection += " AND (" + Contacts.ContactMethodsColumns.DATA +
          " like ? OR " + Contacts.ContactMethodsColumns.DATA +
          " like ? OR " + Contacts.PeopleColumns.NAME +
          " like ? OR " + Contacts.PeopleColumns.NAME +
          " like ? )";
      String prefix = queryString + "%";
      String substring = "% " + queryString + "%";
      // The order matches the four placeholders: data prefix, data word, name prefix, name word.
      selectionArgs = new String[] { prefix, substring, prefix, substring };
    }

    Cursor c = getContext().getContentResolver().query(
        Contacts.ContactMethods.CONTENT_URI,
        PROJECTION,
        selection,
        selectionArgs,
        "name ASC");
    if (c != null) {
      if (c.getCount() > 0) {
        return new ContactSuggestionCursor(c);
      } else {
        c.close();
      }
    }
    return null;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    throw new UnsupportedOperationException(
        "You cannot delete suggestions");
  }

  @Override
  public String getType(Uri uri) {
    return SearchManager.SUGGEST_MIME_TYPE;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    throw new UnsupportedOperationException(
    "You cannot insert suggestions");
  }

  @Override
  public boolean onCreate() {
    return true;
  }

  /**
   * selectionArgs must hold at least one element, or indexing it throws. The bus is notified
   * before any lookup runs.
   */
  @Override
  public Cursor query(Uri url, String[] projectionIn, String selectionIn,
      String[] selectionArgs, String sortOrder) {
    EventBus eventBus = EventBus.getInstance();
    if (eventBus != null) {
      eventBus.post("s-key");
    }
    String query = selectionArgs[0];
    Cursor history = queryHistory(query);
    // For an empty query the contacts lookup is skipped, leaving only history, which then holds
    // every stored suggestion.
    if (query.length() > 0) {
      Cursor contacts = queryContacts(query);
      if (contacts != null) {
        if (history != null) {
          // MergeCursor yields all history rows before any contact rows.
          return new MergeCursor(new Cursor[] {history, contacts});
        }
        return contacts;
      }
    }
    return history;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    throw new UnsupportedOperationException(
    "You cannot update suggestions");
  }
}
