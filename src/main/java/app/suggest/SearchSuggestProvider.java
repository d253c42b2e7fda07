/*
 * Runs search asynchronously for each query and counts unfinished tasks, so isComplete reports
 * false until every submitted QueryTask ends.
 */
package app.suggest;

public abstract class SearchSuggestProvider extends BaseSuggestProvider {
  volatile String query;
  volatile int pendingCount = 0;
  @Override
  public void query(String query) {
    // QueryTask reads this to drop stale results.
    this.query = query;
    synchronized (this) {
      pendingCount ++;
    }
    new QueryTask(this, SuggestManager.getInstance().getExecutor(), query).submit();
  }

  protected abstract SuggestionList search(String query);

  @Override
  public synchronized boolean isComplete() {
    return pendingCount == 0;
  }
}
