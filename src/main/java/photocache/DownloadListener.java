/*
 * Receives the downloaded bytes for one ImageLoader key. It decodes and caches the image and posts
 * a NotifyRunnable so the task's onDone runs through the poster. Null data removes the key, so a
 * later load requests the image again.
 */
package photocache;

import app.core.AppContext;
import app.model.ByteSink;
import app.text.Image;

final class DownloadListener implements ByteSink {

  final ImageLoader loader;

  final String key;

  final Task task;

  DownloadListener(ImageLoader loader, String key, Task task) {
    this.loader = loader;
    this.key = key;
    this.task = task;
  }

  @Override
  public void write(String contentType, byte[] data) {
    if (data != null) {
      Image bitmap = AppContext.getInstance().getImageFactory()
              .createImage(data, 0, data.length);
      loader.cache.put(key, bitmap);
      if (task != null) {
        this.loader.poster.post(new NotifyRunnable(this));
      }
    } else {
      loader.cache.remove(key);
    }
  }
}
