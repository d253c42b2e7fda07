/*
 * Posted through the manager's poster to call onDone on each registered listener in order. An
 * ItemException from one listener stops the rest from being called.
 */
package photocache;

import app.input.ItemException;

final class NotifyAllRunnable implements Runnable {

  final PhotoManager manager;

  NotifyAllRunnable(PhotoManager manager) {
    this.manager = manager;
  }

  @Override
  public void run() {
    int i = 0;
    try {
      if (false) {
        throw (ItemException) null;
      }
      for (; i < manager.listeners.size(); ++i) {
        ((Task) (manager.listeners.elementAt(i))).onDone();
      }
    } catch (ItemException e) {
      // ignored
    }
  }
}
