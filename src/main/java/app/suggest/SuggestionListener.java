package app.suggest;

/**
 * The listener receives a clone of the combined list, not the live one.
 */
public interface SuggestionListener {
  // complete is true once all providers have finished their queries.
  void onSuggestionsReady(SuggestionList suggestion, boolean complete);
}
