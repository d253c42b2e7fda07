/*
 * Bounded map that evicts the oldest inserted key when adding a key would exceed maxSize. get does
 * not reorder keys, so eviction follows insertion order, and putting an existing key again moves
 * it to the end.
 */
package photocache;

import java.util.Hashtable;
import java.util.Vector;

public class LruCache {

  private final int maxSize;

  private Vector order;

  private Hashtable map;

  public LruCache(int maxSize) {
    this.maxSize = maxSize;
    init();
  }

  /**
   * Integer.MAX_VALUE means unbounded, so default capacities are used instead of presizing to that
   * value.
   */
  private void init() {
    if (maxSize == Integer.MAX_VALUE) {
      order = new Vector();
      map = new Hashtable();
    } else {
      order = new Vector(maxSize);
      map = new Hashtable(maxSize);
    }
  }

  public synchronized int size() {
    return map.size();
  }

  public synchronized Object get(Object k) {
    return map.get(k);
  }

  public synchronized Object put(Object k, Object v) {
    if (containsKey(k)) {
      remove(k);
    }

    // Evict the oldest inserted key when full.
    if (size() + 1 > maxSize && size() > 0) {
      // With maxSize 2 holding a and b, putting c evicts a. The size() > 0 check means a maxSize
      // of 0 still keeps one entry.
      remove(order.elementAt(0));
    }
    order.addElement(k);
    return map.put(k, v);
  }

  public synchronized Object remove(Object k) {
    order.removeElement(k);

    return map.remove(k);
  }

  public synchronized void clear() {
    map.clear();
    order.removeAllElements();
    init();
  }

  public synchronized boolean containsKey(Object k) {
    return map.containsKey(k);
  }
}
