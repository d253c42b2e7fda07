package tilecache;

import java.util.Hashtable;

/**
 * The running tile stores, by name ("map", "satellite", "traffic", "layers").
 */
public class TileStoreRegistry {

  private static final Hashtable stores = new Hashtable();

  private TileStoreRegistry() {
  }

  /**
   * Replaces a store registered earlier under the same name.
   */
  public static void register(String name, TileStore store) {
    stores.put(name, store);
  }

  public static boolean contains(String name) {
    return stores.containsKey(name);
  }

  /**
   * Returns the store, or null when none is registered under the name.
   */
  public static TileStore get(String name) {
    return (TileStore) stores.get(name);
  }

  public static void remove(String name) {
    stores.remove(name);
  }
}
