package app.map;

import app.core.AppContext;
import app.input.CanvasHost;
import app.net.EventBus;
import app.text.Image;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The tile store of a map view. It keeps the tiles it was asked for in memory, up to its byte
 * budget, dropping the tiles used longest ago first; queues the tiles that are not loaded and
 * sends them to the server in batches, nearest to the view center first; and holds what the tile
 * overlays (filters) drew and the layer pages (decorators) for each tile.
 */
public class TileImageStore implements MapSource {
  /** A load that has not answered after this long counts as failed. */
  private static final long LOAD_TIMEOUT = 30000;

  private final int memoryBytes;
  private final int maxLoads;
  private final int maxRetries;
  private final String name;

  private final Hashtable tiles = new Hashtable();
  /** Tiles waiting to be sent, with their squared distance to the view center. */
  private final Vector queue = new Vector();
  private final Hashtable distances = new Hashtable();
  private final Hashtable trackedTiles = new Hashtable();
  private final Vector inFlight = new Vector();

  private final Vector filters = new Vector();
  private final Hashtable filterContexts = new Hashtable();
  private final Vector decorators = new Vector();
  private final Hashtable pages = new Hashtable();
  private final Vector hosts = new Vector();

  private boolean caching = true;
  private boolean paused;

  /**
   * @param memoryBytes memory budget of the tile images
   * @param fileCacheKB file cache size; no file cache is kept
   * @param maxLoads most tiles loading at once
   * @param maxRetries failed loads after which a tile is no longer asked for
   * @param name name of the store, for the log
   */
  public TileImageStore(int memoryBytes, int fileCacheKB, int maxLoads, int maxRetries, String name) {
    this.memoryBytes = memoryBytes;
    this.maxLoads = maxLoads <= 0 ? Integer.MAX_VALUE : maxLoads;
    this.maxRetries = maxRetries;
    this.name = name;
  }

  /**
   * The tile for drawing; loadIndex is the drawing order within the frame. priority 2 means the
   * view is being drawn, so the load is timed.
   */
  public StoredTile request(Tile tile, int distanceSquared, boolean runNetwork, int priority,
      long loadIndex) {
    return lookup(tile, distanceSquared, priority > 1, runNetwork);
  }

  /**
   * The tile, made if the store does not have it. With runNetwork, a tile that is not loaded is
   * queued for the next batch.
   */
  public synchronized StoredTile lookup(Tile tile, int distanceSquared, boolean track,
      boolean runNetwork) {
    StoredTile p = (StoredTile) tiles.get(tile);
    if (p == null) {
      p = new StoredTile(tile, maxRetries);
      tiles.put(tile, p);
    }
    if (runNetwork && !paused && p.isLoadable() && !p.isLoading()) {
      if (!queue.contains(p)) {
        queue.addElement(p);
      }
      distances.put(p, new Integer(distanceSquared));
      if (track) {
        trackedTiles.put(p, Boolean.TRUE);
      }
    }
    return p;
  }

  /**
   * Sends the queued tiles, nearest first, as far as the loads in flight allow. Loads that timed
   * out count as failed first, so their tiles may be queued again.
   */
  public void startLoading(boolean immediate) {
    StoredTile[] batch;
    boolean[] track;
    synchronized (this) {
      long now = AppContext.getInstance().getClock().now();
      for (int i = inFlight.size() - 1; i >= 0; i--) {
        StoredTile p = (StoredTile) inFlight.elementAt(i);
        if (!p.isLoading()) {
          inFlight.removeElementAt(i);
        } else if (now - p.getRequestTime() > LOAD_TIMEOUT) {
          p.fail();
          inFlight.removeElementAt(i);
        }
      }
      if (paused || queue.isEmpty()) {
        return;
      }
      int n = Math.min(queue.size(), maxLoads - inFlight.size());
      if (n <= 0) {
        return;
      }
      sortQueue();
      batch = new StoredTile[n];
      track = new boolean[n];
      for (int i = 0; i < n; i++) {
        batch[i] = (StoredTile) queue.elementAt(i);
        track[i] = trackedTiles.get(batch[i]) != null;
        batch[i].startLoad(now, track[i]);
        inFlight.addElement(batch[i]);
      }
      for (int i = 0; i < n; i++) {
        queue.removeElementAt(0);
        distances.remove(batch[i]);
        trackedTiles.remove(batch[i]);
      }
    }
    EventBus bus = EventBus.getInstance();
    if (bus != null) {
      bus.post(new TileImageRequest(this, batch));
    } else {
      for (int i = 0; i < batch.length; i++) {
        batch[i].fail();
      }
    }
  }

  /** Insertion sort of the queue by distance to the view center. */
  private void sortQueue() {
    for (int i = 1; i < queue.size(); i++) {
      Object p = queue.elementAt(i);
      int d = distanceOf(p);
      int j = i - 1;
      while (j >= 0 && distanceOf(queue.elementAt(j)) > d) {
        queue.setElementAt(queue.elementAt(j), j + 1);
        j--;
      }
      queue.setElementAt(p, j + 1);
    }
  }

  private int distanceOf(Object p) {
    Integer d = (Integer) distances.get(p);
    return d == null ? Integer.MAX_VALUE : d.intValue();
  }

  /**
   * Images of a batch arrived (null for a tile without one). With a host, they are applied on its
   * thread.
   */
  void deliver(StoredTile[] batch, Image[] images, int[] sizes) {
    Runnable apply = new Delivery(this, batch, images, sizes);
    CanvasHost host = null;
    synchronized (this) {
      if (!hosts.isEmpty()) {
        host = (CanvasHost) hosts.firstElement();
      }
    }
    if (host != null) {
      host.post(apply);
    } else {
      apply.run();
    }
  }

  void applyDelivery(StoredTile[] batch, Image[] images, int[] sizes) {
    synchronized (this) {
      for (int i = 0; i < batch.length; i++) {
        inFlight.removeElement(batch[i]);
      }
    }
    for (int i = 0; i < batch.length; i++) {
      if (images[i] != null) {
        batch[i].setImage(images[i], sizes[i]);
      } else {
        batch[i].fail();
      }
    }
  }

  /** Begins a frame: each overlay takes its tick, which keys the tiles that it draws. */
  public void startFrame() {
    MapListener[] current;
    synchronized (this) {
      current = new MapListener[filters.size()];
      filters.copyInto(current);
    }
    for (int i = 0; i < current.length; i++) {
      current[i].updateTick();
    }
  }

  /**
   * Ends a frame: redraws for overlays that drew something new, and keeps the images within the
   * memory budget (or, without caching, to the tiles of the last two frames).
   */
  public void endFrame() {
    boolean redraw = false;
    synchronized (this) {
      for (Enumeration e = filterContexts.elements(); e.hasMoreElements();) {
        TileCache cache = (TileCache) e.nextElement();
        for (Enumeration t = tiles.keys(); t.hasMoreElements();) {
          TileContext ctx = cache.get((Tile) t.nextElement(), false);
          if (ctx != null && ctx.takeRedraw()) {
            redraw = true;
          }
        }
      }
      trim();
    }
    if (redraw) {
      StoredTile.redrawHosts();
    }
  }

  /**
   * Drops the least recently used tiles until the budget holds. Tiles drawn in this or the last
   * frame, and tiles loading or queued, stay.
   */
  private void trim() {
    long frame = StoredTile.currentFrame();
    int used = 0;
    for (Enumeration e = tiles.elements(); e.hasMoreElements();) {
      used += ((StoredTile) e.nextElement()).getByteSize();
    }
    while (used > memoryBytes || !caching) {
      StoredTile oldest = null;
      for (Enumeration e = tiles.elements(); e.hasMoreElements();) {
        StoredTile p = (StoredTile) e.nextElement();
        if (p.isLoading() || queue.contains(p)) {
          continue;
        }
        if (p.getLastUsedFrame() >= frame - 1) {
          continue;
        }
        if (oldest == null || p.getLastUsedFrame() < oldest.getLastUsedFrame()) {
          oldest = p;
        }
      }
      if (oldest == null) {
        break;
      }
      used -= oldest.getByteSize();
      remove(oldest.getTile());
    }
  }

  private void remove(Tile tile) {
    tiles.remove(tile);
    for (Enumeration e = filterContexts.elements(); e.hasMoreElements();) {
      ((TileCache) e.nextElement()).remove(tile);
    }
  }

  /** The view's inset moved: tiles queued for the old one are not sent. */
  public synchronized void invalidateBounds() {
    clearQueue();
  }

  /** The view changed: the queue starts over from the next frame. */
  public synchronized void reset() {
    clearQueue();
  }

  private void clearQueue() {
    queue.removeAllElements();
    distances.clear();
    trackedTiles.clear();
  }

  /** Adds a host; loaded images are applied on the first host's thread. */
  public synchronized void addHost(CanvasHost host) {
    if (host != null && !hosts.contains(host)) {
      hosts.addElement(host);
    }
  }

  /** Adds a tile overlay, drawn over every tile in the order added. */
  public synchronized void addFilter(MapListener filter) {
    if (filter != null && !filters.contains(filter)) {
      filters.addElement(filter);
      filterContexts.put(filter, new TileCache());
    }
  }

  public synchronized void removeFilter(MapListener filter) {
    filters.removeElement(filter);
    TileCache cache = (TileCache) filterContexts.remove(filter);
    if (cache != null) {
      cache.clear();
    }
  }

  /** Adds a layer whose page images are drawn over the tiles. */
  public synchronized void addDecorator(SyncListener layer) {
    if (layer != null && !decorators.contains(layer)) {
      decorators.addElement(layer);
    }
  }

  /** Removes a layer that addDecorator added; its pages are no longer drawn once none is left. */
  public synchronized void removeDecorator(SyncListener layer) {
    decorators.removeElement(layer);
  }

  /** The layer page of the tile, or null when it has not been loaded. */
  public synchronized RouteCache get(Tile tile) {
    return tile == null ? null : (RouteCache) pages.get(tile);
  }

  /**
   * What is drawn over the tile, bottom to top: each overlay's image (the overlay is first
   * brought up to date for the tile), then the loaded layer page's image.
   */
  public Vector getDecorations(Tile tile, boolean runNetwork) {
    Vector result = new Vector();
    MapListener[] current;
    synchronized (this) {
      current = new MapListener[filters.size()];
      filters.copyInto(current);
    }
    for (int i = 0; i < current.length; i++) {
      TileCache cache;
      synchronized (this) {
        cache = (TileCache) filterContexts.get(current[i]);
      }
      if (cache == null) {
        continue;
      }
      TileContext ctx = cache.get(tile, true);
      current[i].refreshTile(ctx, runNetwork);
      Image image = ctx.getImage();
      if (image != null) {
        result.addElement(image);
      }
    }
    RouteCache page = get(tile);
    if (page != null && page.hasData() && !decorators.isEmpty()) {
      result.addElement(page.getData());
    }
    return result;
  }

  /** Without caching only the tiles drawn in the last two frames are kept. */
  public synchronized void setCaching(boolean caching) {
    this.caching = caching;
  }

  /** Tiles whose image is in memory. */
  public synchronized int getCachedCount() {
    int n = 0;
    for (Enumeration e = tiles.elements(); e.hasMoreElements();) {
      if (((StoredTile) e.nextElement()).isCached()) {
        n++;
      }
    }
    return n;
  }

  /** Bytes of the tile images held, as they were sent. */
  public synchronized int getTileBytes() {
    int used = 0;
    for (Enumeration e = tiles.elements(); e.hasMoreElements();) {
      used += ((StoredTile) e.nextElement()).getByteSize();
    }
    return used;
  }

  /** The memory budget of the tile images. */
  public int getMemoryBytes() {
    return memoryBytes;
  }

  /** The file cache; this store keeps none. */
  public DataSource getCache() {
    return null;
  }

  public synchronized void pause() {
    paused = true;
  }

  public void resume() {
    synchronized (this) {
      paused = false;
    }
    startLoading(true);
  }

  /** Drops every tile, page and overlay drawing, and has the overlays release their data. */
  public void flush() {
    MapListener[] current;
    synchronized (this) {
      Vector idle = new Vector();
      for (Enumeration e = tiles.elements(); e.hasMoreElements();) {
        StoredTile p = (StoredTile) e.nextElement();
        if (!p.isLoading()) {
          idle.addElement(p.getTile());
        }
      }
      for (int i = 0; i < idle.size(); i++) {
        remove((Tile) idle.elementAt(i));
      }
      clearQueue();
      clearLayers();
      current = new MapListener[filters.size()];
      filters.copyInto(current);
    }
    for (int i = 0; i < current.length; i++) {
      current[i].flush();
    }
  }

  /** Drops the layer pages and overlay drawings, as when the shown layers changed. */
  public synchronized void clear() {
    clearLayers();
  }

  private void clearLayers() {
    for (Enumeration e = pages.elements(); e.hasMoreElements();) {
      ((RouteCache) e.nextElement()).clear();
    }
    pages.clear();
    for (Enumeration e = filterContexts.elements(); e.hasMoreElements();) {
      ((TileCache) e.nextElement()).clear();
    }
  }

  public String toString() {
    return name;
  }

  /** Applies a delivered batch on the host's thread. */
  private static final class Delivery implements Runnable {
    private final TileImageStore store;
    private final StoredTile[] batch;
    private final Image[] images;
    private final int[] sizes;

    Delivery(TileImageStore store, StoredTile[] batch, Image[] images, int[] sizes) {
      this.store = store;
      this.batch = batch;
      this.images = images;
      this.sizes = sizes;
    }

    public void run() {
      store.applyDelivery(batch, images, sizes);
    }
  }
}
