/*
 * Writes each complete photo's message to its own PHOTO_ record in the background. Each success is
 * reported to the callback, and onComplete follows at the end.
 */
package photocache;

import app.core.AppContext;
import logging.Logger;
import app.io.Storage;
import app.tasks2.PrioritizedTask;
import app.tasks2.TaskRunner;

import java.io.IOException;
import java.util.Vector;

class SaveToDiskTask extends PrioritizedTask {

  private final Vector photos;

  private final PhotoCallback client;

  public SaveToDiskTask(TaskRunner runner, Vector photos, PhotoCallback c) {
    super(runner);
    this.photos = photos;
    this.client = c;
  }

  @Override
  public void runAction() {
    Storage local = AppContext.getInstance().getStorage();
    int n = photos.size();
    for (int i = 0; i < n; i++) {
      CachedPhoto photo = (CachedPhoto) photos.elementAt(i);
      // Incomplete photos are skipped and reported neither as saved nor as failed.
      if (photo.isComplete()) {
        try {
          byte[] data = photo.toProto().toByteArray();
          int err = local.write(data, "PHOTO_" + photo.getPhotoId());
          // A result of zero or less is a failure: onError runs, and the remaining photos are not
          // written and onComplete is not called.
          if (err <= 0) {
            throw new IOException("write failed, error Code:" + err);
          }
          client.onPhoto(photo);
        } catch (IOException ioe) {
          Logger.log("FLASH-PhotoSaveToDiskTask can't savePHOTO_" + photo.getPhotoId(), ioe);
          client.onError();
          return; // Stop saving photos.
        }
      }
    }
    client.onComplete();
  }
}
