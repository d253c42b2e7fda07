/*
 * Links disk saves to PhotoManager: saved photos enter the index map, completion rewrites the
 * index, and an error clears saved data.
 */
package photocache;

class CacheListener implements PhotoCallback {

  private final PhotoManager manager;

  public CacheListener(PhotoManager mgr) {
    this.manager = mgr;
  }

  @Override
  public void onComplete() {
    manager.saveIndex();
  }

  @Override
  public void onPhoto(CachedPhoto photo) {
    manager.photos.put(photo.getPhotoId(), photo.getKey());
  }

  @Override
  public void onError() {
    manager.clearSaved();
  }
}
