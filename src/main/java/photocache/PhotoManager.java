/*
 * Caches profile photos in memory by id and keeps complete ones on disk in PHOTO_ records listed
 * in a saved index. loadAll queues requests until the index is read. After that, requestAll sends
 * indexed ids to LoadFromDiskTask and the rest to the server, and marks each one as in flight.
 * ManagerCallback or DownloadCallback then call putPhoto and notify through the poster. putBitmap
 * uploads a bitmap, and PhotoLoadCallback updates the cache from the reply.
 */
package photocache;

import app.core.AppContext;
import app.net.EventBus;
import app.locationhistory.PhoneNumberRequest;
import app.locationhistory.ResponseListener;
import app.locationhistory.PhotoBatchRequest;
import app.locationhistory.UnsupportedStringHandler;
import callbacks.MapCallbacks;
import app.model.NavSettings;
import app.photos.PhotoRef;
import app.tasks2.TaskRunner;
import app.text.BitmapOps;
import app.text.Image;
import app.ui4.DrawableHolder;
import app.ui4.UiHelper;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class PhotoManager {

  /**
   * Stands in for an incomplete photo so the id is not fetched again. getBitmap and hasPhoto treat
   * it as no photo, and removePhoto leaves storage alone for it.
   */
  private static final CachedPhoto EMPTY = new CachedPhoto(null, null, null, null, new Long(0));

  private static final Object LOADING = new Object();

  /**
   * False until the index is read or skipped; it is set from a task and read by loadAll callers.
   */
  volatile boolean loaded;

  /**
   * Maps each photo id to the PhotoKey of a photo saved on disk; saveIndex writes these values.
   */
  final Hashtable photos = new Hashtable();

  /**
   * Requests received before the index was loaded; LoadIndexTask swaps in a new vector and replays
   * them.
   */
  Vector pending = new Vector();

  /**
   * Ids with a load in flight; putPhoto and removePhoto clear an entry.
   */
  private final Hashtable loading = new Hashtable();

  private final LruCache cache;

  final boolean saveToDisk;

  private final MapCallbacks poster;

  final TaskRunner runner;

  Vector listeners;

  public PhotoManager(MapCallbacks poster, TaskRunner runner, boolean saveToDisk, int cachesize) {
    this.cache = new LruCache(cachesize);
    this.saveToDisk = saveToDisk;
    this.poster = poster;
    this.runner = runner;
    this.listeners = new Vector();
    init();
  }

  void persist(CachedPhoto photo) {
    if (saveToDisk) {
      Vector toSave = new Vector(1);
      toSave.addElement(photo);
      new SaveToDiskTask(runner, toSave, new CacheListener(this)).submit();
    }
  }

  void putAll(Vector photos) {
    int n = photos.size();
    for (int i = 0; i < n; i++) {
      CachedPhoto photo = (CachedPhoto) photos.elementAt(i);
      if (photo != null) {
        putPhoto(photo.getPhotoId(), photo);
      }
    }
  }

  /**
   * Only photos complete for the current screen are kept, and others become EMPTY. Either way the
   * in-flight mark is cleared.
   */
  void putPhoto(Long id, CachedPhoto photo) {
    if (photo.isComplete()) {
      cache.put(id, photo);
    } else {
      cache.put(id, EMPTY);
    }
    loading.remove(id);
  }

  /**
   * Does nothing unless the id is cached. For a real photo it also deletes the record, drops the
   * id from the index map and rewrites the index.
   */
  void removePhoto(Long id) {
    CachedPhoto previous = (CachedPhoto) cache.get(id);
    if (previous != null) {
      loading.remove(id);
      cache.remove(id);
      if (previous != EMPTY) {
        AppContext.getInstance().getStorage().delete("PHOTO_" + id.longValue());
        photos.remove(id);
        saveIndex();
      }
    }
  }

  void notifyOne(Task task) {
    if (task != null) {
      poster.post(new NotifyOneRunnable(this, task));
    }
  }

  final void notifyListeners() {
    poster.post(new NotifyAllRunnable(this));
  }

  private void requestAll(Vector rawrequests, Task task) {
    Vector requests = new Vector();
    Vector local = new Vector();

    int n = rawrequests.size();
    for (int i = 0; i < n; i++) {
      PhotoKey request = (PhotoKey) rawrequests.elementAt(i);
      Long id = request.getPhotoId();
      // An id is skipped when the cached entry matches the requested URL or a load is already
      // running.
      if (PhotoManager.needsLoad((CachedPhoto) cache.get(id), request.getUrl()) && !loading.containsKey(id)) {
        if (photos.containsKey(request.getPhotoId())) {
          local.addElement(request);
        } else {
          requests.addElement(request);
        }
        loading.put(id, LOADING);
      }
    }

    if (!local.isEmpty()) {
      new LoadFromDiskTask(runner, local, this, new ManagerCallback(this, task)).submit();
    }

    if (!requests.isEmpty()) {
      EventBus.getInstance().post(new PhotoBatchRequest(requests, poster, new DownloadCallback(this, task)));
    }
  }

  /**
   * Examples: nothing cached gives true, and cached a with request a gives false. Cached a with
   * request b or null gives true, cached null (as in EMPTY) with request b gives true, and both
   * null gives false.
   */
  private static boolean needsLoad(CachedPhoto photo, String url) {
    if (photo == null) {
      return true;
    } else if (photo.getKey().getUrl() == null && url == null) {
      return false;
    } else if (photo.getKey().getUrl() != null && !photo.getKey().getUrl().equals(url)) {
      return true;
    } else {
      return photo.getKey().getUrl() == null && url != null;
    }
  }

  /**
   * Copies the keys under the photos lock, then writes them in a background SaveIndexTask.
   */
  final void saveIndex() {
    Vector indexedPhotos = new Vector();
    synchronized (photos) {
      Enumeration ph_enum = photos.elements();
      while (ph_enum.hasMoreElements()) {
        indexedPhotos.addElement(ph_enum.nextElement());
      }
    }

    new SaveIndexTask(this, runner, indexedPhotos).submit();
  }

  /**
   * When checkVersionOnce returns true, saved photos are discarded and no index is read, so
   * loadAll proceeds at once.
   */
  private void init() {
    if (NavSettings.getInstance().checkVersionOnce()) {
      clearSaved();
      loaded = true;
    } else {
      new LoadIndexTask(this, runner).submit();
    }
  }

  final void clearSaved() {
    photos.clear();
    AppContext.getInstance().getStorage().delete("PROTO_CLIENT_SAVED_PHOTO_CACHE");
    AppContext.getInstance().getStorage().deletePrefix("PHOTO_");
  }

  public CachedPhoto getPhoto(Long id) {
    return (CachedPhoto) cache.get(id);
  }

  public String getUrl(PhotoRef id) {
    return getPhoto(id.getPhotoId()).getKey().getUrl();
  }

  /**
   * Size 0 gives the thumbnail and 1 the small image. Size 2 gives the best image on a large
   * screen and the small one otherwise, and any other size gives null.
   */
  public Image getBitmap(DrawableHolder idholder) {
    PhotoRef id = (PhotoRef) idholder;
    CachedPhoto cphoto = getPhoto(id.getPhotoId());
    if (cphoto == null || cphoto == EMPTY) {
      return null;
    }

    switch (id.getSize()) {
      case 0:
        return cphoto.getThumbnail();
      case 2:
        if (UiHelper.getInstance().isLargeScreen()) {
          return cphoto.getBest();
        }
        // falls through to the medium size
      case 1:
        return cphoto.getSmall();
      default:
        return null;
    }
  }

  public void clear() {
    cache.clear();
  }

  public void addListener(Task task) {
    synchronized (listeners) {
      if (!listeners.contains(task)) {
        listeners.addElement(task);
      }
    }
  }

  /**
   * Queued requests lose their task, because LoadIndexTask replays them with none, so only
   * listeners hear of them.
   */
  public void loadAll(Vector requests, Task task) {
    if (!loaded) {
      pending.addAll(requests);
    } else {
      requestAll(requests, task);
    }
  }

  /**
   * A null bitmap removes the photo from memory and disk. Otherwise the bitmap is uploaded and the
   * cache is updated when the reply arrives.
   */
  public void putBitmap(
      DrawableHolder id, Image bitmap, String url, UnsupportedStringHandler listener) {
    Long userId = ((PhotoRef) id).getPhotoId();
    if (bitmap == null) {
      removePhoto(userId);
    } else {
      this.sendPhoto(bitmap, new PhotoLoadCallback(
          listener, 
          userId, 
          url, 
          bitmap, 
          this));
    }
  }

  private void sendPhoto(Image b, ResponseListener listener) {
    byte[] data = BitmapOps.toBmpBytes(b);
    EventBus.getInstance().post(new PhoneNumberRequest(null,
        null,
        null,
        data,
        poster,
        listener));
  }

  public boolean hasPhoto(DrawableHolder id) {
    CachedPhoto photo = (CachedPhoto) cache.get(((PhotoRef) id).getPhotoId());
    return (photo != null) && (photo != EMPTY);
  }
}
