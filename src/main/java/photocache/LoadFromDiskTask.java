/*
 * Background task that reads saved photos from storage, one record per photo id, and passes each
 * result and then the whole list to a BatchListener.
 */
package photocache;

import app.core.AppContext;
import logging.Logger;
import app.descriptors.DescriptorRegistry;
import app.tags.ProtoMessage;
import app.tasks2.PrioritizedTask;
import app.tasks2.TaskRunner;

import java.util.Vector;

class LoadFromDiskTask extends PrioritizedTask {

  private final Vector keys;

  private final PhotoManager manager;

  private final BatchListener listener;

  public LoadFromDiskTask(TaskRunner runner, Vector requests, PhotoManager manager, BatchListener listener) {
    super(runner);
    this.keys = requests;
    this.manager = manager;
    this.listener = listener;
  }

  /**
   * Returns null when nothing is stored under the id, or when the record fails to parse or decode.
   * A failure also wipes every saved photo and the index through clearSaved.
   */
  public CachedPhoto loadOne(PhotoKey request) {
    CachedPhoto result = null;
    byte[] data = AppContext.getInstance().getStorage().read("PHOTO_" + request.getPhotoId());
    if (data != null && data.length != 0) {
      result = null;
      try {
        ProtoMessage info = new ProtoMessage(DescriptorRegistry.profilePhotoDataDescriptor);
        info.parse(data);
        int offset = 0;

        // Field 2 holds the repeated image messages and field 3 the image bytes inside each one,
        // matching what CachedPhoto.toProto writes.
        result = CachedPhoto.fromStream(request, offset, info, 2, 3);

        // Touch the image so a broken entry fails here.
        result.getBest().getWidth();

      } catch (Exception io) {
        Logger.log("PHOTO_LOAD-PhotoLoadFromDiskTask failed to load photo", io);
        manager.clearSaved();
        result = null;
      }
    }
    return result;
  }

  /**
   * Null results still go to onPhoto and into the batch, so the list has one entry per key in
   * request order.
   */
  @Override
  public void runAction() {
    Vector cphotos = new Vector();
    int count = keys.size();
    for (int i = 0; i < count; i++) {
      CachedPhoto loaded = loadOne((PhotoKey) keys.elementAt(i));
      cphotos.addElement(loaded);
      listener.onPhoto(loaded);
    }
    listener.onBatch(cphotos);
  }
}
