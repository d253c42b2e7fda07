/*
 * Suggests visible, allowed catalog labels that match the trimmed, lower-cased query, then
 * publishes them.
 */
package app.suggest;

import app.catalog.CategoryCatalog;
import app.catalog.CategoryItem;
import html.TextUtil;

import java.util.Vector;

public class HistorySuggestProvider extends BaseSuggestProvider {
  @Override
  public int getProviderId() {
    return SUGGEST_HISTORY_PROVIDER;
  }

  @Override
  public void query(String query) {
    results = new SuggestionList(query);
    if (!TextUtil.isEmpty(query) && query.trim().length() > 0) {
      CategoryCatalog provider = CategoryCatalog.getInstance();
      Vector items = provider.getItems();
      query = query.trim().toLowerCase();
      // The leading space makes the second test match only at a word start; e.g. 'park' matches
      // 'central park' but not 'skatepark'.
      String workingItem = " " + query;
      for (int i = 0; i < items.size(); i++) {
        CategoryItem item = (CategoryItem)items.elementAt(i);
        if (item.isVisible()
            && provider.isAllowed(item.getId())) {
          String label = item.getLabel().toLowerCase();
          // A label identical to the query is not suggested.
          if (!label.equals(query)) {
            // Prefix hits rank at the base priority; word-start hits rank 50 later.
            if (label.startsWith(query)) {
              results.insertSorted(new Suggestion(label, label, Suggestion.SUGGEST_FREE, SUGGEST_HISTORY_PROVIDER, getPriority()));
            }
            else if (label.indexOf(workingItem) != -1) {
              results.insertSorted(new Suggestion(label, label, Suggestion.SUGGEST_FREE, SUGGEST_HISTORY_PROVIDER, getPriority() + 50));
            }
          }
        }
      }
    }
    // A blank query still publishes an empty list, clearing earlier entries.
    publish(results);
  }
  SuggestionList results;
}
