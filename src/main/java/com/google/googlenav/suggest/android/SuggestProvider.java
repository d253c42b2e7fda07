package com.google.googlenav.suggest.android;

import app.suggest.SuggestManager;
import app.suggest.SuggestionList;

/**
 * Prepares the suggestions for the platform search dialog.
 */
public class SuggestProvider {

  private SuggestProvider() {
  }

  /**
   * A search is about to start: the suggestions of an earlier search are dropped and the
   * listener told, so the new search starts from an empty list. Does nothing before the
   * SuggestManager is initialized.
   */
  public static void setQueryReady() {
    SuggestManager manager = SuggestManager.getInstance();
    if (manager != null) {
      manager.publish(new SuggestionList(""));
    }
  }
}
