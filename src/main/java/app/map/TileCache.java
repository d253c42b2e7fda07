package app.map;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The drawing contexts of one tile overlay, one per map tile.
 */
public class TileCache {
  private final Hashtable contexts = new Hashtable();

  /** The context of the tile; a new one is made when create is set and there is none. */
  public synchronized TileContext get(Tile tile, boolean create) {
    TileContext ctx = (TileContext) contexts.get(tile);
    if (ctx == null && create) {
      ctx = new TileContext(tile);
      contexts.put(tile, ctx);
    }
    return ctx;
  }

  /** Drops the context of a tile that left the store; it is marked complete so nobody draws it. */
  public synchronized void remove(Tile tile) {
    TileContext ctx = (TileContext) contexts.remove(tile);
    if (ctx != null) {
      ctx.release();
    }
  }

  /** Drops every context. */
  public synchronized void clear() {
    for (Enumeration e = contexts.elements(); e.hasMoreElements();) {
      ((TileContext) e.nextElement()).release();
    }
    contexts.clear();
  }

  public synchronized int size() {
    return contexts.size();
  }
}
