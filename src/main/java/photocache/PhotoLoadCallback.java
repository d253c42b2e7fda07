/*
 * Completes a photo upload for one id. On success it builds a CachedPhoto from the uploaded
 * bitmap, caches it and persists it. On an error code it restores the photo cached when the
 * callback was created. Both paths notify listeners before forwarding to the wrapped handler.
 */
package photocache;

import app.locationhistory.UnsupportedStringHandler;
import app.text.Image;

class PhotoLoadCallback extends UnsupportedStringHandler {

  private final UnsupportedStringHandler client;

  private final PhotoManager manager;

  private final Long photoId;

  private final String url;

  private final Image b;

  private final CachedPhoto photo;

  PhotoLoadCallback(UnsupportedStringHandler client, Long id, String url, Image b, PhotoManager parent) {
    this.client = client;
    this.manager = parent;
    this.photoId = id;
    this.url = url;

    this.b = b;
    // Captured at construction so that onCode can put the previous photo back after removePhoto
    // discards it.
    this.photo = parent.getPhoto(id);
  }

  @Override
  public void onCode(int error) {
    // removePhoto also deletes the stored copy, which is why the restored photo is persisted again
    // below.
    manager.removePhoto(this.photoId);
    if (this.photo != null) {
      manager.putPhoto(this.photoId, this.photo);
    }
    manager.notifyListeners();
    if (this.photo != null) {
      manager.persist(this.photo);
    }
    client.onCode(error);
  }

  @Override
  public void onBytes(byte[] data) {
    manager.removePhoto(photoId);
    CachedPhoto photo = CachedPhoto.fromBitmap(b, url, photoId);
    manager.putPhoto(photoId, photo);
    manager.notifyListeners();
    manager.persist(photo);
    client.onBytes(data);
  }
}
