/*
 * Feeds disk-loaded photos into the manager. Each non-null photo is cached as it arrives, then the
 * batch is stored again and the task and all listeners are notified.
 */
package photocache;

import java.util.Vector;

final class ManagerCallback implements BatchListener {

  final PhotoManager manager;
  final Task task;

  ManagerCallback(PhotoManager manager, Task task) {
    this.manager = manager;
    this.task = task;
  }

  @Override
  public void onPhoto(CachedPhoto photo) {
    if (photo == null) {
      return;
    }
    manager.putPhoto(photo.getPhotoId(), photo);
  }

  @Override
  public void onBatch(Vector photos) {
    manager.putAll(photos);
    manager.notifyOne(this.task);
    manager.notifyListeners();
  }
}
