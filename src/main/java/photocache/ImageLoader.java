/*
 * Fetches server-rendered images by key and width, caching them in an LRU cache keyed by the
 * request path. load stores a PENDING marker before posting a StringsRequest, and DownloadListener
 * later replaces it with the image or removes it. getCached and isCached treat the marker as
 * absent.
 */
package photocache;

import app.net.EventBus;
import callbacks.MapCallbacks;
import app.model.StringsRequest;
import app.text.Image;
import app.ui4.ImageRequest;
import android.util.Base64;

import java.util.Vector;

public class ImageLoader {

  /**
   * Stored while a download is in flight; it takes an LRU slot like a real image.
   */
  private static final Object PENDING = new Object();

  final MapCallbacks poster;

  final LruCache cache;

  public ImageLoader(int cachesize, MapCallbacks poster) {
    this.poster = poster;
    cache = new LruCache(cachesize);
  }

  /**
   * The text's bytes are encoded as web-safe Base64 for the path, and width sets maxW.
   */
  private String buildUrl(String text, int width) {
    String encoded = Base64.encodeToString(text.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
    return "/imageservice/" + encoded + "?fmt=JPEG&maxW=" + width;
  }

  private String keyOf(ImageRequest dim) {
    return buildUrl(dim.getImageKey(), dim.getMaxWidth());
  }

  public Image getCached(ImageRequest dim) {
    Object result = cache.get(this.keyOf(dim));
    return (result == null || result.equals(PENDING))
            ? null
            : (Image) ((result));
  }

  public void loadAll(Vector cells, Task task) {
    for (int i = 0; i < cells.size(); i++) {
      load((ImageRequest) cells.elementAt(i), task);
    }
  }

  /**
   * Only a missing key starts a download, so a PENDING or cached entry is left alone. If the
   * marker is evicted by newer entries, a later load requests the image again.
   */
  public void load(ImageRequest dim, Task task) {
    String key = keyOf(dim);
    if (cache.get(key) == null) {
      // Mark as requested so the image is fetched only once.
      cache.put(key, PENDING);
      EventBus.getInstance().post(new StringsRequest(
          key,
          new DownloadListener(this, key, task)));
    }
  }

  public boolean isCached(ImageRequest dimensions) {
    String key = keyOf(dimensions);
    return cache.containsKey(key) && (!cache.get(key).equals(PENDING));
  }
}
