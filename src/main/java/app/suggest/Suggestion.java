/*
 * One suggestion with its query, display text, type, provider id and ranking. isDuplicateOf
 * compares only query and text, ignoring case, while equals compares all five fields exactly
 * through toString.
 */
package app.suggest;

import html.TextUtil;

public class Suggestion {
  private String text;
  private int type;
  private int providerId;
  private int ranking;
  private String query;

  public Suggestion(String query, String text, int suggestType, int providerId, int rank) {
    this.query = query;
    // An empty text falls back to the query.
    this.text = TextUtil.isEmpty(text) ? query : text;
    this.type = suggestType;
    this.providerId = providerId;
    // SuggestionList.insertSorted orders by ascending ranking, so lower values appear first.
    this.ranking = rank;
  }

  private boolean textEquals(String string1, String string2) {
    // Two nulls are equal and one null is not; otherwise the comparison ignores case.
    if ((string1 == null) && (string2 == null)) {
      return true;
    }
    else if ((string1 == null) || (string2 == null)) {
      return false;
    }
    else {
      return string1.toLowerCase().equals(string2.toLowerCase());
    }
  }

  public int getProviderId() {
    return providerId;
  }

  public boolean isDuplicateOf(Suggestion anotherSuggestion) {
    return ((textEquals(getQuery(), anotherSuggestion.getQuery())) &&
            (textEquals(getText(), anotherSuggestion.getText())));
  }

  public String getQuery() {
    return query;
  }

  public String getText() {
    return text;
  }

  public int getRanking() {
    return ranking;
  }

  public String getTypeName() {
    String result;
    // Maps each type code to a one-letter name; unknown codes get the same letter as
    // SUGGEST_ADDRESS.
    switch (type) {
      case Suggestion.SUGGEST_ADDRESS:
        result = "d";
        break;
      case Suggestion.SUGGEST_PLACE:
        result = "f";
        break;
      case Suggestion.SUGGEST_MY_PLACE:
        result = "h";
        break;
      case Suggestion.SUGGEST_MY_WAY:
        result = "r";
        break;
      case Suggestion.SUGGEST_STARRED:
        result = "v";
        break;
      case Suggestion.SUGGEST_FREE:
        result = "c";
        break;
      default:
        result = "d";
    }
    return result;
  }

  /**
   * Suggestion types.
   */
  public static final int SUGGEST_ADDRESS = 0;
  public static final int SUGGEST_PLACE = 1;
  public static final int SUGGEST_FREE = 2;
  public static final int SUGGEST_MY_PLACE = 3;
  public static final int SUGGEST_MY_WAY = 4;
  public static final int SUGGEST_STARRED = 5;

  @Override
  public boolean equals(Object object) {
    // Two suggestions that differ only in case are unequal here, yet still duplicates by
    // isDuplicateOf.
    return (!(object instanceof Suggestion)) ? false : toString().equals(object.toString());
  }

  @Override
  public String toString() {
    // The output includes every field, which equals relies on; a field left out here would be
    // ignored by equals.
    StringBuffer buffer = new StringBuffer();
    buffer.append("query:").append(query);
    buffer.append(" description:").append(text);
    buffer.append(" type:").append(type);
    buffer.append(" providerId:").append(providerId);
    buffer.append(" ranking:").append(ranking);
    return buffer.toString();
  }

}
