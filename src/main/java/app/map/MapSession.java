package app.map;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The loaded placemark pages of the layers shown on the map, shared by the layer views attached
 * to it. A session stays on the map while any view is attached; reset drops the loaded pages so
 * they are fetched again.
 */
public class MapSession implements MapSource {

  private final Vector listeners = new Vector();
  private final Hashtable pages = new Hashtable();

  /** Attaches a layer view; attaching a view twice keeps one entry. */
  public synchronized void attach(SyncListener listener) {
    if (listener != null && !listeners.contains(listener)) {
      listeners.addElement(listener);
    }
  }

  public synchronized void detach(SyncListener listener) {
    listeners.removeElement(listener);
  }

  /** True while at least one view is attached. */
  public synchronized boolean isAttached() {
    return !listeners.isEmpty();
  }

  /** Drops every loaded page and tells the attached views to refresh. */
  public void reset() {
    pages.clear();
    refreshAll();
  }

  public RouteCache get(Tile tile) {
    return tile == null ? null : (RouteCache) pages.get(tile);
  }

  private void refreshAll() {
    Vector copy;
    synchronized (this) {
      copy = (Vector) listeners.clone();
    }
    for (int i = 0; i < copy.size(); i++) {
      ((SyncListener) copy.elementAt(i)).refresh();
    }
  }
}
