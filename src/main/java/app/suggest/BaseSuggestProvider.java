/*
 * Shared base for suggestion providers: holds the ranking priority assigned by SuggestManager,
 * reports completion by default, and publishes results.
 */
package app.suggest;

/**
 * Base class for all suggest provider implementations.
 */
public abstract class BaseSuggestProvider implements SuggestSource {
  public static final int SUGGEST_REMOTE_PROVIDER = 1;
  public static final int SUGGEST_HISTORY_PROVIDER = 3;
  public static final int SUGGEST_STARRED_PROVIDER = 6;

  public abstract int getProviderId();


  public void publish(SuggestionList results) {
    SuggestManager manager = SuggestManager.getInstance();
    // Dropping this provider's earlier entries first makes each publish replace its previous
    // results rather than add to them.
    manager.removeResultsByProvider(getProviderId());
    manager.publish(results);
  }


  public void setPriority(int priority) {
    this.priority = priority;
  }

  @Override
  public boolean isComplete() {
    return true;
  }

  public String getProviderName() {
    return "o";
  }

  public int getPriority() {
    return priority;
  }

  private int priority = 0;
}
