package tilecache;

import app.dataservice.DataRequestDispatcher;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Fetches named images from the server through the request dispatcher and keeps them by name, so
 * an image is asked for once however often it is wanted.
 */
public class ImageStore {

  private static ImageStore instance;

  private final DataRequestDispatcher dispatcher;
  private final Hashtable results = new Hashtable();

  private ImageStore(DataRequestDispatcher dispatcher) {
    this.dispatcher = dispatcher;
  }

  public static synchronized void initialize(DataRequestDispatcher dispatcher) {
    instance = new ImageStore(dispatcher);
  }

  /**
   * Returns the manager, or null before initialize and after shutdown.
   */
  public static synchronized ImageStore getInstance() {
    return instance;
  }

  /**
   * Cancels the images on their way and drops the manager.
   */
  public static synchronized void shutdown() {
    if (instance != null) {
      synchronized (instance.results) {
        for (Enumeration e = instance.results.elements(); e.hasMoreElements();) {
          TileResult result = (TileResult) e.nextElement();
          if (result.getStatus() == TileResult.LOADING) {
            result.setCancelled();
          }
        }
        instance.results.clear();
      }
      instance = null;
    }
  }

  /**
   * Sends the request now, in the foreground.
   */
  public TileResult fetch(String name, TileListener listener) {
    return fetch(name, listener, true, true);
  }

  /**
   * Returns the image's result at once; while its status is LOADING the listener, if not null,
   * is told when it changes. A failed image is asked for again.
   */
  public TileResult fetch(String name, TileListener listener, boolean immediate,
      boolean foreground) {
    TileResult result;
    boolean post = false;
    synchronized (results) {
      result = (TileResult) results.get(name);
      if (result == null || result.getStatus() == TileResult.FAILED) {
        result = new TileResult(name, immediate, foreground);
        results.put(name, result);
        post = true;
      }
      if (listener != null) {
        result.addListener(listener);
      }
    }
    if (post) {
      dispatcher.post(result);
    }
    return result;
  }

  /**
   * Drops the images that have arrived; callers that hold one keep it, and the next fetch of
   * its name asks again.
   */
  public void releaseUnused() {
    synchronized (results) {
      Vector done = new Vector();
      for (Enumeration e = results.keys(); e.hasMoreElements();) {
        Object name = e.nextElement();
        if (((TileResult) results.get(name)).getStatus() != TileResult.LOADING) {
          done.addElement(name);
        }
      }
      for (int i = 0; i < done.size(); i++) {
        results.remove(done.elementAt(i));
      }
    }
  }
}
