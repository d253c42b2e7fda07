/*
 * Writes the photo index, one key message per saved photo under field 1, as the single
 * PROTO_CLIENT_SAVED_PHOTO_CACHE record that LoadIndexTask reads back.
 */
package photocache;

import app.core.AppContext;
import logging.Logger;
import app.descriptors.DescriptorRegistry;
import app.io.Storage;
import app.tags.ProtoMessage;
import app.tasks2.PrioritizedTask;
import app.tasks2.TaskRunner;

import java.io.IOException;
import java.util.Vector;

final class SaveIndexTask extends PrioritizedTask {

  final PhotoManager manager;
  final Vector photos;

  SaveIndexTask(PhotoManager manager, TaskRunner runner, Vector photos) {
    super(runner);
    this.manager = manager;
    this.photos = photos;
  }

  @Override
  public void runAction() {
    Storage local = AppContext.getInstance().getStorage();
    try {
      ProtoMessage index = new ProtoMessage(DescriptorRegistry.indexDescriptor);

      int count = photos.size();
      for (int i = 0; i < count; i++) {
        index.addMessage(1, ((PhotoKey) photos.elementAt(i)).toProto());
      }

      byte[] data = index.toByteArray();
      // A negative result from write counts as failure. The IOException is caught below, which
      // logs it and calls clearSaved to drop every saved photo along with the index.
      if (local.write(data, "PROTO_CLIENT_SAVED_PHOTO_CACHE") < 0) {
        throw new IOException("write failed");
      }
      
    } catch (IOException e) {
      Logger.log("SOURCE_PROFILE_PHOTO_MANAGER_IMP-" + PhotoManager.class.getName() + " can't save photo index", e);
      manager.clearSaved();
    }
  }
}
