/*
 * Checks how SuggestionList merges suggestions from several providers. Duplicates that differ only
 * in case keep the lower rank, items stay sorted by ascending rank, and a full list keeps only its
 * best ranked items.
 */
package app.suggest;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

public class SuggestionListTest {

  private static Suggestion s(String query, int provider, int rank) {
    return new Suggestion(query, null, Suggestion.SUGGEST_PLACE, provider, rank);
  }

  private static String texts(SuggestionList list) {
    StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < list.getItems().size(); i++) {
      buffer.append(list.getItem(i).getText()).append(';');
    }
    return buffer.toString();
  }

  @Test
  public void mergesProvidersByRankWithoutDuplicates() {
    SuggestionList list = new SuggestionList("pi");
    Vector history = new Vector();
    history.addElement(s("pizza", 1, 50));
    history.addElement(s("pier 39", 1, 0));
    list.addAll(history);
    Vector server = new Vector();
    server.addElement(s("Pizza", 2, 10));
    server.addElement(s("PIER 39", 2, 60));
    server.addElement(s("pike place", 2, 50));
    list.addAll(server);
    // pier 39 at rank 0 from history beats PIER 39 at 60, and Pizza at 10 beats pizza at 50, so
    // the order is 0, 10 and then pike place at 50.
    assertEquals("pier 39;Pizza;pike place;", texts(list));
    list.removeByProvider(2);
    // Removing provider 2 does not bring back the history entry pizza, because it was replaced
    // during the merge.
    assertEquals("pier 39;", texts(list));
  }

  @Test
  public void keepsOnlyTheBestRankedOnceFull() {
    SuggestionList list = new SuggestionList("a");
    for (int i = 0; i < SuggestionList.maxSize; i++) {
      // Ranks run from 10 upward, so the last item is the worst ranked.
      list.insertSorted(s("place " + i, 1, 10 + i));
    }
    // Rank 0 sorts first and pushes the worst item out, so the list size stays at maxSize.
    list.insertSorted(s("better", 2, 0));
    list.add(s("late", 2, 0));
    assertEquals(SuggestionList.maxSize, list.getItems().size());
    assertEquals("better", list.getItem(0).getText());
    // After the eviction the last item is place maxSize-2, and "late" was not kept.
    assertEquals("place " + (SuggestionList.maxSize - 2),
        list.getItem(SuggestionList.maxSize - 1).getText());
  }
}
