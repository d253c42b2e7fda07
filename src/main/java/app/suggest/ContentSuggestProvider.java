/*
 * Suggests starred items whose titles match the query, ranking prefix matches ahead of substring
 * matches, and publishes the list to SuggestManager. Display text is enriched with route labels
 * from the item's star record when that record has extras.
 */
package app.suggest;

import app.model.Route;
import app.model.TextJoin;
import app.tags.ProtoMessage;
import html.TextUtil;
import store.StarRecord;
import store.StarredItem;
import store.StarringService;

import java.util.Vector;

public class ContentSuggestProvider extends BaseSuggestProvider {
  @Override
  public int getProviderId() {
    return SUGGEST_STARRED_PROVIDER;
  }

  private String resolveDisplayText(StarredItem item) {
    String buffer = item.getTitle();
    SuggestManager manager = SuggestManager.getInstance();
    StarringService service = manager.getDataSource();
    StarRecord starRecord = service.getItems().getRecord(item.getUrl());
    // Without a record or extras, the plain title is returned.
    if ((starRecord != null) && (starRecord.getExtras() != null)) {
      ProtoMessage extras = starRecord.getExtras();
      Route route = Route.fromProto(extras.getMessage(1));
      String piece1 = route.getPrimaryLabel();
      String piece2 = route.getSecondaryLabel();
      // Labels equal to the title are skipped to avoid repeating it; e.g. title 'Home' with labels
      // 'Home' and 'Main St' gives TextJoin.join('Home', 'Main St').
      if (!piece1.equals(item.getTitle())) {
        piece2 = TextJoin.join(piece1, piece2);
      }
      if (!piece2.equals(item.getTitle())) {
        buffer = TextJoin.join(item.getTitle(), piece2);
      }
    }
    return buffer;
  }

  @Override
  public void query(String query) {
    suggestions = new SuggestionList(query);
    SuggestManager manager = SuggestManager.getInstance();
    StarringService provider = manager.getDataSource();

    if (!TextUtil.isEmpty(query)) {
      Vector items = provider.getItems().listItems();
      String workingItem = query.toLowerCase();
      for (int i = 0; i < items.size(); i++) {
        StarredItem item = (StarredItem)items.elementAt(i);
        if (item.isStarred()) {
          String label = item.getTitle().toLowerCase();
          // Prefix matches use the base priority; substring matches need two or more query
          // characters and get priority + 50, and a larger ranking sorts later.
          if (label.startsWith(workingItem)) {
            suggestions.insertSorted(new Suggestion(resolveDisplayText(item), item.getTitle(),
                                                    Suggestion.SUGGEST_STARRED, SUGGEST_STARRED_PROVIDER, getPriority()));
          }
          else if (label.indexOf(workingItem) != -1 && workingItem.length() > 1){
            suggestions.insertSorted(new Suggestion(resolveDisplayText(item), item.getTitle(),
                                                    Suggestion.SUGGEST_STARRED, SUGGEST_STARRED_PROVIDER, getPriority() + 50));
          }

        }
      }
    }
    // Publishes even an empty list, so results from an earlier query are cleared.
    publish(suggestions);

  }
  SuggestionList suggestions;

}
