package app.map;

import app.net.BaseRequest;
import app.net.EventBus;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Vector;

/**
 * Loads the traffic of the tiles the traffic service queued. Request: the tile count (short),
 * then per tile its zoom level (byte), column and row (ints). Reply: one traffic record per tile,
 * in the same order. Tiles queued while a batch is on its way go in the next one.
 */
class RouteListener extends BaseRequest {
  static final int MESSAGE_TYPE = 68;

  private final TrafficService service;
  private final Vector queued = new Vector();
  private Vector sent = new Vector();
  private boolean posted;

  RouteListener(TrafficService service) {
    this.service = service;
  }

  /** Queues a tile's traffic for loading. */
  void accept(TrafficData data) {
    boolean post;
    synchronized (this) {
      if (!queued.contains(data)) {
        queued.addElement(data);
      }
      post = !posted;
      posted = true;
    }
    if (post && EventBus.getInstance() != null) {
      EventBus.getInstance().post(this);
    }
  }

  public int getMessageType() {
    return MESSAGE_TYPE;
  }

  public void write(DataOutput out) throws IOException {
    synchronized (this) {
      sent = (Vector) queued.clone();
      queued.removeAllElements();
    }
    out.writeShort(sent.size());
    for (int i = 0; i < sent.size(); i++) {
      Tile tile = ((TrafficData) sent.elementAt(i)).getOwner();
      out.writeByte(tile.getLevel());
      out.writeInt(tile.getColumn());
      out.writeInt(tile.getRow());
    }
  }

  public boolean read(DataInput in) throws IOException {
    for (int i = 0; i < sent.size(); i++) {
      ((TrafficData) sent.elementAt(i)).read(in);
    }
    return true;
  }

  /** Moves the loaded tiles into the service, redraws, and sends what was queued meanwhile. */
  public void onComplete() {
    for (int i = 0; i < sent.size(); i++) {
      service.loaded((TrafficData) sent.elementAt(i));
    }
    StoredTile.redrawHosts();
    boolean again;
    synchronized (this) {
      sent = new Vector();
      again = !queued.isEmpty() && !isCancelled();
      posted = again;
    }
    if (again && EventBus.getInstance() != null) {
      EventBus.getInstance().post(this);
    }
  }

  /** Tiles load in the background. */
  public boolean isForeground() {
    return false;
  }
}
