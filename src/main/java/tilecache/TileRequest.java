package tilecache;

import app.geo.proj.TileKey;
import app.geo.proj.TileRecord;
import app.geo.proj.VarIntCodec;
import app.net.BaseRequest;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Vector;

/**
 * Asks the server for one tile of a store. The request names the store and the tile key; the
 * reply holds the data version, a flag for whether the tile has data, and then the tile as the
 * store's {@link TileIndex} reads it.
 */
class TileRequest extends BaseRequest {

  private final TileStore store;
  private final TileKey key;
  private final boolean immediate;
  private final long time;
  private final Vector listeners = new Vector();

  private int version;
  private TileRecord tile;

  TileRequest(TileStore store, TileKey key, boolean immediate, long time) {
    this.store = store;
    this.key = key;
    this.immediate = immediate;
    this.time = time;
  }

  TileKey getKey() {
    return key;
  }

  long getTime() {
    return time;
  }

  synchronized void addListener(TileLoadListener listener) {
    listeners.addElement(listener);
  }

  /**
   * Takes over the listeners of a request this one replaces.
   */
  synchronized void addListeners(TileRequest other) {
    for (int i = 0; i < other.listeners.size(); i++) {
      listeners.addElement(other.listeners.elementAt(i));
    }
  }

  void notifyListeners(int status, TileRecord tile) {
    Vector copy;
    synchronized (this) {
      copy = (Vector) listeners.clone();
    }
    for (int i = 0; i < copy.size(); i++) {
      ((TileLoadListener) copy.elementAt(i)).onTileLoaded(key, status, tile);
    }
  }

  @Override
  public int getMessageType() {
    return 26;
  }

  @Override
  public void write(DataOutput out) throws IOException {
    out.writeUTF(store.getName());
    key.write(out);
  }

  @Override
  public boolean read(DataInput in) throws IOException {
    version = VarIntCodec.readVarInt(in);
    tile = in.readBoolean() ? store.readTile(key, in) : null;
    return true;
  }

  @Override
  public void onComplete() {
    store.onTileRead(this, version, tile);
  }

  @Override
  public boolean isImmediate() {
    return immediate;
  }

  /**
   * Tiles asked for ahead of time do not count as something the user waits for.
   */
  @Override
  public boolean isForeground() {
    return immediate;
  }
}
