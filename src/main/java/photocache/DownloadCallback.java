/*
 * Handles a downloaded photo batch: caches the photos, notifies the requesting task and all
 * listeners, and writes them in the background when disk saving is on.
 */
package photocache;

import app.locationhistory.ItemsListener;

import java.util.Vector;

final class DownloadCallback implements ItemsListener {

  final PhotoManager manager;
  final Task task;

  DownloadCallback(PhotoManager manager, Task task) {
    this.manager = manager;
    this.task = task;
  }

  @Override
  public void onItemsLoaded(Vector photos) {
    manager.putAll(photos);
    manager.notifyOne(this.task);
    manager.notifyListeners();
    if (manager.saveToDisk) {
      new SaveToDiskTask(manager.runner, photos, new CacheListener(manager)).submit();
    }
  }
}
