package com.google.googlenav.suggest.android;

import java.util.ArrayList;
import java.util.Vector;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import app.suggest.SuggestManager;
import app.suggest.Suggestion;
import app.suggest.SuggestionList;
import app.suggest.SuggestionListener;

/**
 * A text field that offers suggestions from the SuggestManager while the user types. Suggestions
 * arrive on the provider threads and are shown on the UI thread.
 */
public class SuggestView extends AutoCompleteTextView implements SuggestionListener, TextWatcher {
  private final ArrayAdapter adapter;
  private boolean suggestionsEnabled;

  public SuggestView(Context context, AttributeSet attrs) {
    super(context, attrs);
    adapter = new ArrayAdapter(context, android.R.layout.simple_dropdown_item_1line,
        new ArrayList());
    addTextChangedListener(this);
  }

  /**
   * While enabled, each edit asks the SuggestManager for suggestions.
   */
  public void setSuggestionsEnabled(boolean enabled) {
    suggestionsEnabled = enabled;
    setAdapter(enabled ? adapter : null);
  }

  /**
   * Stops asking for suggestions and hides the ones shown, as when the screen goes away.
   */
  public void stopSuggestions() {
    SuggestManager manager = SuggestManager.getInstance();
    if (manager != null) {
      manager.setListener(null);
    }
    dismissDropDown();
    adapter.clear();
  }

  @Override
  public void afterTextChanged(Editable text) {
    SuggestManager manager = SuggestManager.getInstance();
    if (suggestionsEnabled && manager != null && hasFocus() && text.length() > 0) {
      manager.setListener(this);
      manager.query(text.toString());
    }
  }

  @Override
  public void beforeTextChanged(CharSequence text, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence text, int start, int before, int count) {
  }

  @Override
  public void onSuggestionsReady(SuggestionList suggestions, boolean complete) {
    final Vector items = suggestions.getItems();
    post(new Runnable() {
      @Override
      public void run() {
        adapter.clear();
        for (int i = 0; i < items.size(); i++) {
          adapter.add(((Suggestion) items.elementAt(i)).getText());
        }
        adapter.notifyDataSetChanged();
        if (suggestionsEnabled && hasFocus() && !items.isEmpty()) {
          showDropDown();
        }
      }
    });
  }
}
