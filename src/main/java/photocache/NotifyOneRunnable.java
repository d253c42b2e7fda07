/*
 * Posted through the manager's poster to call onDone on one requesting task. Any ItemException it
 * throws is ignored.
 */
package photocache;

import app.input.ItemException;

final class NotifyOneRunnable implements Runnable {

  final PhotoManager manager;
  final Task task;

  NotifyOneRunnable(PhotoManager manager, Task task) {
    this.manager = manager;
    this.task = task;
  }

  @Override
  public void run() {
    try {
      if (false) {
        throw (ItemException) null;
      }
      this.task.onDone();
    } catch (ItemException e) {
      // ignored
    }
  }
}
