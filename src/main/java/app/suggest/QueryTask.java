/*
 * Runs one SearchSuggestProvider search on the task runner and publishes the result only if the
 * provider's latest query still matches.
 */
package app.suggest;

import logging.Logger;
import app.tasks2.PrioritizedTask;
import app.tasks2.TaskRunner;
import html.TextUtil;

final class QueryTask extends PrioritizedTask {
  final String query;
  final SearchSuggestProvider owner;
  QueryTask(SearchSuggestProvider owner, TaskRunner taskRunner, String query) {
    super(taskRunner);
    this.owner = owner;
    this.query = query;
  }

  @Override
  public void runAction() {
    try {
      SuggestionList suggestion = owner.search(query);
      if (TextUtil.sameText(owner.query, query)) {
        owner.publish(suggestion);
      }
    } catch (Exception e) {
      Logger.log("BaseQueryInSeparateThreadProvider", e);
    } finally {
      // Decrementing in finally keeps isComplete accurate even when search throws.
      synchronized (owner) {
        owner.pendingCount --;
      }
    }
  }
}
