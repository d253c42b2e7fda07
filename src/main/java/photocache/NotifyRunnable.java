/*
 * Posted by DownloadListener after an image is cached, to call onDone on that listener's task and
 * ignore any ItemException.
 */
package photocache;

import app.input.ItemException;

final class NotifyRunnable implements Runnable {

  final DownloadListener listener;

  NotifyRunnable(DownloadListener listener) {
    this.listener = listener;
  }

  @Override
  public void run() {
    try {
      if (false) {
        throw (ItemException) null;
      }
      this.listener.task.onDone();
    } catch (ItemException e) {
      // ignored
    }
  }
}
