package photocache;

import app.core.AppContext;
import logging.Logger;
import app.descriptors.DescriptorRegistry;
import app.tags.ProtoMessage;
import app.tasks2.PrioritizedTask;
import app.tasks2.TaskRunner;

import java.util.Vector;

/**
 * Reads the saved index into manager.photos, marks the manager loaded and replays queued requests.
 */
final class LoadIndexTask extends PrioritizedTask {

  final PhotoManager manager;

  LoadIndexTask(PhotoManager manager, TaskRunner runner) {
    super(runner);
    this.manager = manager;
  }

  @Override
  public void runAction() {
    try {
      byte[] index = AppContext.getInstance().getStorage().read("PROTO_CLIENT_SAVED_PHOTO_CACHE");
      if (index != null && index.length != 0) {
        ProtoMessage photo = new ProtoMessage(DescriptorRegistry.indexDescriptor);
        photo.parse(index);

        int count = photo.getCount(1);
        synchronized (manager.photos) {
          PhotoKey key;
          for (int i = 0; i < count; i++) {
            key = PhotoKey.fromProto(photo.getMessageAt(1, i));
            manager.photos.put(key.getPhotoId(), key);
          }
        }
        
      }
    } catch (Exception e) {
      Logger.log("SOURCE_PROFILE_PHOTO_MANAGER_IMP-" + PhotoManager.class.getName() + " failed to load IDs", e);
      // An unreadable index wipes all saved photos.
      manager.clearSaved();
    } finally {
      // Set even when the index is missing or fails, so later requests are not queued forever.
      // Set before the replay so loadAll runs requestAll instead of queuing again.
      manager.loaded = true;
      // Replay the requests that arrived before the index was loaded.
      synchronized (manager.pending) {
        if (manager.pending.size() > 0) {
          Vector toLoad = manager.pending;
          // pending is swapped for a fresh vector before the replay.
          manager.pending = new Vector();
          manager.loadAll(toLoad, (Task) null);
        }
      }
    }
  }
}
