package app.map;

import java.util.Vector;

/**
 * The overlays of a map view, kept in the order they were added.
 */
public class OverlayManager {
  private final Vector overlays = new Vector();

  public synchronized void add(MapViewOverlay overlay) {
    if (overlay != null && !overlays.contains(overlay)) {
      overlays.addElement(overlay);
    }
  }

  /** Brings every overlay up to date for the frame about to be drawn. */
  public void update(boolean vMapState, boolean htmlResult, MapView map) {
    Vector copy;
    synchronized (this) {
      copy = (Vector) overlays.clone();
    }
    for (int i = 0; i < copy.size(); i++) {
      ((MapViewOverlay) copy.elementAt(i)).update(vMapState, htmlResult, map);
    }
  }
}
