/*
 * Caches tile overlays by TileKey in an LRU cache and fetches missing ones from the TileStore
 * registered under the constructor's tile type. getTile returns a ready overlay or null; on a miss
 * it asks the store at most once per key until that load completes. Results come back through
 * TileLoadForwarder into onLoadResult, which builds an overlay by record type, caches it and
 * notifies listeners. A placeholder marks keys whose load returned result 2, so they are not
 * requested again, and a change in the store's version evicts everything. The cache and pending
 * set are guarded by this object's monitor, and the listener list by its own.
 */
package com.google.android.maps.driveabout.vector;

import app.dataservice.LruCache;
import app.geo.proj.MarkerTile;
import app.geo.proj.StyledTile;
import app.geo.proj.TileImage;
import app.geo.proj.TileKey;
import app.geo.proj.TileRecord;
import tilecache.TileStore;
import tilecache.TileStoreRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;

public class TileCache {

  /**
   * Scratch vectors shared by tile builders such as StrokeLayer.
   */
  static final ScratchVectors monitor = new ScratchVectors();

  /**
   * Cached for keys whose load returned result 2; getTile and peekTile report it as null without
   * starting a new request.
   */
  private static final Overlay EMPTY_TILE = new NullOverlay();

  private final LruCache cache;
  /**
   * Keys with a request in flight, so repeated getTile calls do not request the same tile twice.
   */
  private final HashSet pendingRequests;
  private final LinkedList listeners;

  private TileStore tileStore;
  private int dataVersion;

  /**
   * Default capacity of 64 entries.
   */
  public TileCache(String tileType) {
    this(tileType, 64);
  }

  /**
   * If no store is registered for the type, tileStore stays null and requestTile does nothing.
   */
  public TileCache(String tileType, int maxSize) {
    this.cache = new ApplyAdapter(this, maxSize);
    this.pendingRequests = new HashSet();
    this.listeners = new LinkedList();

    // Attach to a tile store instance.
    if (TileStoreRegistry.contains(tileType)) {
      this.tileStore = TileStoreRegistry.get(tileType);
    }
  }

  final void onLoadResult(TileKey tileKey, int result, TileRecord rawTile) {
    Overlay tile = null;
    // A new store version makes every cached overlay stale, so all are evicted before the new
    // result is stored.
    int version = tileStore.getVersion();
    if (dataVersion != version) {
      dataVersion = version;
      cache.evictAll();
    }
    // Result 0 with a known record type yields an overlay; any other result or type leaves tile
    // null.
    if (result == 0) {
      if (rawTile instanceof MarkerTile) {
        tile = ElementGroup.create(rawTile);
      } else if (rawTile instanceof TileImage) {
        tile = RasterTile.fromData(rawTile);
      } else if (rawTile instanceof StyledTile) {
        tile = TileRenderable.fromTile(rawTile);
      }
    }
    synchronized (this) {
      // The key leaves the pending set whatever the result, so a failed load other than result 2
      // is requested again on the next getTile.
      pendingRequests.remove(tileKey);
      if (tile != null) {
        cache.put(tileKey, tile);
        notifyListeners(tileKey, tile);
      } else if (result == 2) {
        cache.put(tileKey, EMPTY_TILE);
      }
    }
  }

  private void notifyListeners(TileKey key, Overlay tile) {
    synchronized (listeners) {
      // With several listeners it iterates over a copy, so changes made to the list from a
      // callback on this thread do not disturb the loop.
      if (listeners.size() == 1) {
        TileListener listener = (TileListener) listeners.get(0);
        listener.onTileReady(key, tile);
      } else {
        ArrayList threadSafeListeners =
            new ArrayList(listeners.size());
        threadSafeListeners.addAll(listeners);
        for (int i = 0; i < threadSafeListeners.size(); ++i) {
          TileListener listener = (TileListener) threadSafeListeners.get(i);
          listener.onTileReady(key, tile);
        }
      }
    }
  }

  private void requestTile(TileKey tileKey) {
    if (tileStore != null) {
      // The forwarder routes the load result back into onLoadResult.
      tileStore.requestTile(tileKey, new TileLoadForwarder(this), true);
    }
  }

  synchronized
  public Overlay getTile(TileKey tileKey) {
    // The empty placeholder gives null with no request. A missing or active entry gives null and
    // starts a request unless one is pending. Any other entry is returned as cached.
    Overlay tile = (Overlay) cache.get(tileKey);
    if (tile == EMPTY_TILE) {
      tile = null;
    } else if (tile == null || tile.isActive()) {
      if (!pendingRequests.contains(tileKey)) {
        pendingRequests.add(tileKey);
        requestTile(tileKey);
      }
      tile = null;
    }
    return tile;
  }

  synchronized
  public void clear() {
    cache.evictAll();
  }

  public void addListener(TileListener listener) {
    synchronized (listeners) {
      // Removing first prevents duplicates and moves an existing listener to the end.
      listeners.remove(listener);
      listeners.add(listener);
    }
  }

  synchronized
  public void onMemoryPressure(boolean severe) {
    // For example, 20 entries shrink to 10, 6 entries shrink to 4, and 3 entries stay as they are.
    if (severe) {
      clear();
    } else {
      // Shrink the cache to half its size, but to no fewer than 4 entries.
      cache.trimToSize(Math.max(cache.size() / 2, 4));
    }
  }

  synchronized
  public Overlay peekTile(TileKey tileKey) {
    Overlay tile = (Overlay) cache.get(tileKey);
    // Same rules as getTile, but a miss never starts a request.
    if (tile == EMPTY_TILE || tile == null || tile.isActive()) {
      tile = null;
    }
    return tile;
  }

  public synchronized void releaseAll() {
    // Frees each overlay's resources but leaves the entries in the cache.
    Collection i = cache.values();
    for (Object element : i) {
      Overlay tile = (Overlay) element;
      tile.clear();
    }
  }
}
