package tilecache;

import app.dataservice.DataRequestDispatcher;
import app.geo.proj.Style;
import app.geo.proj.TileKey;
import app.geo.proj.TileRecord;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Loads tiles of one kind from the server through the request dispatcher and keeps them in its
 * cache. Each tile is asked for once while it loads; every listener that asked for it is told
 * when it arrives. At most a given number of tiles are on their way at once; the others wait.
 */
public abstract class TileStore {

  /**
   * A tile asked for longer ago than this is asked for again, since the dispatcher may have
   * dropped the request.
   */
  private static final long REQUEST_TIMEOUT = 60000L;

  private final DataRequestDispatcher dispatcher;
  private final String name;
  private final TileCache cache;
  private final Style style;
  private final int maxRequests;

  private TileIndex index;
  private boolean running;
  private int version;
  private long lastRequestTime;

  /** Requests by tile key, from the first ask until the reply. */
  private final Hashtable pending = new Hashtable();
  /** Requests not yet handed to the dispatcher, oldest first. */
  private final Vector waiting = new Vector();
  /** Requests handed to the dispatcher and not yet answered. */
  private int sent;

  /**
   * @param name the store's name, sent with each request so the server knows the tile kind
   * @param style handed to the tile index for the records it reads, or null
   * @param maxRequests the most tiles on their way at once
   */
  protected TileStore(DataRequestDispatcher dispatcher, String name, TileCache cache,
      Style style, int maxRequests) {
    this.dispatcher = dispatcher;
    this.name = name;
    this.cache = cache;
    this.style = style;
    this.maxRequests = Math.max(1, maxRequests);
  }

  /**
   * Makes the reader of this store's tiles; called once, by the first start.
   */
  protected abstract TileIndex createTileIndex();

  public synchronized void start() throws IOException {
    if (index == null) {
      index = createTileIndex();
    }
    running = true;
  }

  /**
   * Cancels the requests on their way; their listeners are not told.
   */
  public synchronized void stop() throws IOException {
    running = false;
    for (java.util.Enumeration e = pending.elements(); e.hasMoreElements();) {
      ((TileRequest) e.nextElement()).setCancelled();
    }
    pending.clear();
    waiting.removeAllElements();
    sent = 0;
  }

  public void releaseMemory() {
    cache.clear();
  }

  /**
   * The version of the server's data. It changes when a reply comes from newer data, and the
   * cache is emptied then.
   */
  public synchronized int getVersion() {
    return version;
  }

  /**
   * Milliseconds since a tile was last asked for, or Long.MAX_VALUE if none was.
   */
  public synchronized long getQueueAge() {
    return lastRequestTime == 0 ? Long.MAX_VALUE : System.currentTimeMillis() - lastRequestTime;
  }

  /**
   * Returns the cached tile, the cache's empty marker for a tile without data, or null when the
   * tile is not loaded.
   */
  public TileRecord getTile(TileKey key) {
    return cache.get(key);
  }

  /**
   * Asks for a tile; the listener is told at once when it is cached, else when it arrives.
   *
   * @param immediate send the request now rather than batched with later ones
   */
  public void requestTile(TileKey key, TileLoadListener listener, boolean immediate) {
    TileRecord tile = getTile(key);
    if (tile != null) {
      boolean empty = cache.isEmptyValue(tile);
      listener.onTileLoaded(key, empty ? 2 : 0, empty ? null : tile);
      return;
    }
    TileRequest post = null;
    synchronized (this) {
      if (running) {
        long now = System.currentTimeMillis();
        lastRequestTime = now;
        TileRequest request = (TileRequest) pending.get(key);
        if (request != null && now - request.getTime() < REQUEST_TIMEOUT) {
          request.addListener(listener);
          return;
        }
        TileRequest replaced = request;
        request = new TileRequest(this, key, immediate, now);
        if (replaced != null) {
          replaced.setCancelled();
          request.addListeners(replaced);
          if (!waiting.removeElement(replaced)) {
            sent--;
          }
        }
        request.addListener(listener);
        pending.put(key, request);
        if (sent < maxRequests) {
          sent++;
          post = request;
        } else {
          waiting.addElement(request);
        }
      }
    }
    if (post != null) {
      dispatcher.post(post);
    } else if (!running) {
      listener.onTileLoaded(key, 1, null);
    }
  }

  String getName() {
    return name;
  }

  TileRecord readTile(TileKey key, java.io.DataInput input) throws IOException {
    return index.read(key, input, style);
  }

  /**
   * Stores the tile of an answered request, tells its listeners and sends the next waiting one.
   */
  void onTileRead(TileRequest request, int dataVersion, TileRecord tile) {
    TileKey key = request.getKey();
    TileRequest next = null;
    synchronized (this) {
      if (pending.get(key) != request) {
        // Replaced or stopped meanwhile.
        return;
      }
      pending.remove(key);
      sent--;
      if (dataVersion != version) {
        version = dataVersion;
        cache.clear();
      }
      if (tile == null) {
        cache.putEmpty(key);
      } else {
        cache.put(key, tile);
      }
      if (!waiting.isEmpty()) {
        next = (TileRequest) waiting.elementAt(0);
        waiting.removeElementAt(0);
        sent++;
      }
    }
    if (next != null) {
      dispatcher.post(next);
    }
    request.notifyListeners(tile == null ? 2 : 0, tile);
  }
}
