/*
 * Throttles a ScheduledSuggestProvider: the first query is queued and posted to the EventBus at
 * once, and later ones are coalesced so only the newest pending request goes out every
 * delayMillis.
 */
package app.suggest;

import app.net.EventBus;
import app.tasks2.DelayedTask;

public class ScheduleRunner implements Runnable {
  final ScheduledSuggestProvider owner;

  protected ScheduleRunner(ScheduledSuggestProvider owner) {
    this.owner = owner;
    scheduled = false;
  }

  public synchronized void schedule() {
    if (!scheduled) {
      scheduled = true;
      run();
    }
  }

  @Override
  public synchronized void run() {
    if (owner.pending != null) {
      synchronized (owner) {
        owner.queue.addElement(owner.pending);
        EventBus.getInstance().post(owner.pending);
        owner.pending = null;
      }
      task = new DelayedTask(SuggestManager.getInstance().getExecutor(), this);
      task.setDelay(ScheduledSuggestProvider.delayMillis);
      task.submit();
    }
    else {
      scheduled = false;
    }
  }
  private DelayedTask task;
  private boolean scheduled;
}
