package app.suggest;

import java.util.Vector;

/**
 * Suggest provider that sends queries to the server after a delay.
 */

public class ScheduledSuggestProvider extends BaseSuggestProvider {
  /**
   * Delay in ms between consecutive sends by the scheduler.
   */
  static long delayMillis = 1000L;

  @Override
  public int getProviderId() {
    return ScheduledSuggestProvider.SUGGEST_REMOTE_PROVIDER;
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  /**
   * Creates a pending request for the query and schedules sending it.
   */
  @Override
  public void query(String query) {
    // Only the newest query is kept. A query that arrives before the next send replaces the
    // pending one.
    synchronized (this) {
      SuggestManager manager = SuggestManager.getInstance();
      pending = new SuggestRequest(this, query, manager.getSettings(), manager.getPreferences(), 0);
    }
    scheduler.schedule();
  }
  @Override
  public synchronized boolean isComplete() {
    return queue.size() == 0 && pending == null;
  }

  @Override
  public String getProviderName() {
    return "r";
  }
  /**
   * Delayed start of request.
   */
  private final ScheduleRunner scheduler = new ScheduleRunner(this);
  SuggestRequest pending;
  final Vector queue = new Vector();
  /**
   * -1 means no ranking override for SUGGEST_MY_PLACE results.
   */
  int mode = -1;
}
