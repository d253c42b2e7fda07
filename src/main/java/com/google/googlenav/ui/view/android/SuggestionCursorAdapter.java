/*
 * Adapts rows from the local suggestion provider for an auto-complete drop-down. Each row is shown
 * in a two-line item built from columns 1 and 2, and column 3 is the text placed into the field
 * when a row is chosen. Filtering queries the provider again, passing the typed text as the only
 * selection argument. The accessors read whichever row the adapter's cursor is currently on.
 */
package com.google.googlenav.ui.view.android;

import com.google.android.apps.maps.R;
import android.content.Context;
import android.database.Cursor;
import android.provider.Contacts;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.google.googlenav.android.provider.LocalSuggestionProvider;

/**
 * A cursor adapter over local search suggestions.
 */
public class SuggestionCursorAdapter extends CursorAdapter {

  private final Context context;
 
  public SuggestionCursorAdapter(Context context, Cursor cursor) {
    super(context, cursor);
    this.context = context;
  }
  
  /**
   * Create a new cursor adapter.
   * @param context the current activity
   * @return adapter for local suggestions
   */
  public static SuggestionCursorAdapter createForQuery(Context context) {
    // The first query passes an empty argument, before any text has been typed.
    Cursor cursor = context.getContentResolver().query(
        LocalSuggestionProvider.CONTENT_URI,
        null, null, new String[] {""}, "");

    return new SuggestionCursorAdapter(context, cursor);
  }
  
  public long getSuggestionId() {
    return getCursor().getLong(0);
  }

  @Override
  public String convertToString(Cursor cursor) {
    return cursor.getString(3);
  }
  
  /**
   * Returns column 1 only for rows whose column 4 holds the contacts content URI; every other row
   * gives an empty string.
   */
  public String getSuggestionText() {
    if (isContactRow()) {
      return getCursor().getString(1);
    }
    return "";
  }

  @Override
  public void bindView(View view, Context context, Cursor cursor) {
    ((TextView) view.findViewById(android.R.id.text1))
        .setText(cursor.getString(1));
    ((TextView) view.findViewById(android.R.id.text2))
        .setText(cursor.getString(2));
  }
  
  public boolean isContactRow() {
    return Contacts.ContactMethods.CONTENT_URI.toString()
        .equals(getCursor().getString(4));
  }

  @Override
  public View newView(Context context, Cursor cursor, ViewGroup parent) {
    final LayoutInflater inflater = LayoutInflater.from(context);
    final View view = inflater.inflate(
        R.layout.search_dropdown_item_1line, parent, false);
    return view;
  }

  @Override
  public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
    // A null constraint is sent as an empty string, so the provider always receives exactly one
    // argument.
    String query = (constraint != null) ? constraint.toString() : "";

    return context.getContentResolver().query(
        LocalSuggestionProvider.CONTENT_URI,
        null, null, new String[] {query}, null);
  }
}
