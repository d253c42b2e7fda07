package app.map;

import app.core.AppContext;
import app.input.CanvasHost;
import app.text.Image;
import callbacks.MapCallbacks;

import java.util.Vector;

/**
 * One map tile as the tile store holds it: its image once loaded, and the bookkeeping of its
 * load. State 0 means not loaded (a placeholder is drawn), 1 that the image arrived and has not
 * been on screen for a whole frame yet, 2 that it has been shown.
 */
public class StoredTile {
  /** 3 on large screens, where the high-resolution tiles are used. */
  private static int quality = 1;
  /** Hosts told to redraw when an image arrives. */
  private static final Vector hosts = new Vector();
  /** Raised by resumeLoading so tiles that gave up may load again. */
  private static int generation;
  /** Frames drawn so far. */
  private static long frames;
  private static Image placeholder;

  private final Tile tile;
  private final int maxRetries;
  private Image image;
  private int state;
  private long requestTime;
  private boolean tracked;
  private boolean loading;
  private int failures;
  private int failedGeneration = -1;
  private long lastDrawnTime;
  private long lastUsedFrame;
  private int byteSize;

  StoredTile(Tile tile, int maxRetries) {
    this.tile = tile;
    this.maxRetries = maxRetries;
    this.lastUsedFrame = frames;
  }

  public static void setQuality(int q) {
    quality = q;
  }

  public static int getQuality() {
    return quality;
  }

  /** Registers a host that is told to redraw when a tile image arrives. */
  public static void registerHost(CanvasHost host) {
    synchronized (hosts) {
      if (host != null && !hosts.contains(host)) {
        hosts.addElement(host);
      }
    }
  }

  /** Lets tiles that ran out of retries try again, as after the network came back. */
  public static void resumeLoading() {
    generation++;
  }

  /** Counts a drawn frame; tiles not used for the longest time leave the store first. */
  public static void onFrameDrawn() {
    frames++;
  }

  static long currentFrame() {
    return frames;
  }

  private static synchronized Image getPlaceholder() {
    if (placeholder == null) {
      int[] rgb = new int[Tile.SIZE * Tile.SIZE];
      for (int i = 0; i < rgb.length; i++) {
        rgb[i] = 0xFFEEEAE2;
      }
      placeholder = AppContext.getInstance().getImageFactory()
          .createRgbImage(rgb, Tile.SIZE, Tile.SIZE, false);
    }
    return placeholder;
  }

  public Tile getTile() {
    return tile;
  }

  public synchronized int getState() {
    return state;
  }

  /** Clock time of the last request of the image. */
  public synchronized long getRequestTime() {
    return requestTime;
  }

  /** Requested while drawing the view, so its load time is logged. */
  public synchronized boolean isTracked() {
    return tracked;
  }

  public synchronized boolean isReady() {
    return image != null;
  }

  public synchronized boolean isCached() {
    return image != null;
  }

  /** Not loaded yet, and either still within its retries or allowed again since a resume. */
  public synchronized boolean isLoadable() {
    return image == null
        && (failures <= maxRetries || failedGeneration != generation);
  }

  /** The image, or a plain placeholder while it is not loaded. */
  public synchronized Image getImage(long loadIndex) {
    lastUsedFrame = frames;
    return image != null ? image : getPlaceholder();
  }

  /**
   * Records that the tile was drawn at now. A tile that arrived (state 1) and was already drawn
   * in the previous frame, which started at previousFrame, counts as shown (state 2).
   */
  public synchronized void markDrawn(long now, long previousFrame) {
    if (state == 1 && lastDrawnTime != 0 && lastDrawnTime >= previousFrame) {
      state = 2;
    }
    lastDrawnTime = now;
    lastUsedFrame = frames;
  }

  // ---- the store's side

  synchronized boolean isLoading() {
    return loading;
  }

  synchronized void startLoad(long now, boolean track) {
    loading = true;
    requestTime = now;
    tracked = track;
  }

  /** The image arrived (bytes long as sent): the tile is ready, and the hosts redraw. */
  void setImage(Image img, int bytes) {
    synchronized (this) {
      image = img;
      byteSize = bytes;
      state = 1;
      loading = false;
      lastDrawnTime = 0;
    }
    redrawHosts();
  }

  /** Has every registered host redraw the map on its own thread. */
  static void redrawHosts() {
    Vector copy;
    synchronized (hosts) {
      copy = (Vector) hosts.clone();
    }
    for (int i = 0; i < copy.size(); i++) {
      CanvasHost host = (CanvasHost) copy.elementAt(i);
      host.post(new Redraw(host));
    }
  }

  /** The load failed; after maxRetries failures the tile is no longer loaded. */
  synchronized void fail() {
    loading = false;
    failures++;
    failedGeneration = generation;
  }

  synchronized long getLastUsedFrame() {
    return lastUsedFrame;
  }

  /** Size of the image data as it was sent; 0 while not loaded. */
  synchronized int getByteSize() {
    return image == null ? 0 : byteSize;
  }

  /** Invalidates a host's view on its own thread. */
  private static final class Redraw implements Runnable {
    private final CanvasHost host;

    Redraw(CanvasHost host) {
      this.host = host;
    }

    public void run() {
      if (host instanceof MapCallbacks) {
        ((MapCallbacks) host).clear();
      }
    }
  }
}
