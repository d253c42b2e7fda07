package app.core;

import app.io.Storage;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.util.Vector;

/**
 * Helpers on the application's Storage: records read as DataInput, boolean preferences, saving,
 * and the registry of caches that are dropped when memory runs short.
 */
public class PersistentStore {
  private static final Vector caches = new Vector();

  private PersistentStore() {
  }

  /** Returns the record of the given storage as a DataInput, or null when there is none. */
  public static DataInput read(Storage storage, String name) {
    byte[] data = storage.read(name);
    return (data == null) ? null : new DataInputStream(new ByteArrayInputStream(data));
  }

  /** Reads a record of the application's storage. */
  public static DataInput read(String name) {
    return read(AppContext.getInstance().getStorage(), name);
  }

  /** A boolean preference stored as one byte, 1 for true. */
  public static boolean getBoolean(String key, boolean defaultValue) {
    byte[] value = AppContext.getInstance().getStorage().get(key);
    return (value == null || value.length == 0) ? defaultValue : value[0] != 0;
  }

  public static void putBoolean(String key, boolean value) {
    AppContext.getInstance().getStorage().put(key, new byte[] {(byte) (value ? 1 : 0)});
  }

  /** Writes the changed preferences of the application's storage, when there is one. */
  public static void save() {
    AppContext context = AppContext.getInstance();
    if (context != null) {
      context.getStorage().save();
    }
  }

  public static void register(Invalidatable cache) {
    synchronized (caches) {
      if (!caches.contains(cache)) {
        caches.addElement(cache);
      }
    }
  }

  public static void unregister(Invalidatable cache) {
    caches.removeElement(cache);
  }

  /** Tells every registered cache to drop its data; called when an allocation has failed. */
  public static void release() {
    Object[] targets;
    synchronized (caches) {
      targets = new Object[caches.size()];
      caches.copyInto(targets);
    }
    for (int i = 0; i < targets.length; i++) {
      ((Invalidatable) targets[i]).invalidate(true);
    }
  }
}
