package Strings;

import app.core.AppContext;
import logging.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A list of at most maxSize items kept in a storage record named after its id. It is read from
 * storage on first use and written back by persist. One list is open per id: findCached gives
 * the one already made.
 */
public abstract class PersistentList {
  private static final Hashtable open = new Hashtable();

  protected final Vector items = new Vector();
  protected final int maxSize;
  private final String id;
  private boolean loaded;

  protected PersistentList(String id, int capacity) {
    this.id = id;
    this.maxSize = capacity;
    open.put(id, this);
  }

  /** The list already opened under this id, or null. */
  protected static PersistentList findCached(String id) {
    return (PersistentList) open.get(id);
  }

  /** The text shown for item i. */
  public abstract String labelAt(int i);

  protected abstract void load(DataInputStream in) throws IOException;

  protected abstract void save(DataOutputStream out) throws IOException;

  /** Reads the stored record once; a missing or broken record leaves the list empty. */
  protected synchronized void ensureLoaded() {
    if (loaded) {
      return;
    }
    loaded = true;
    byte[] data = AppContext.getInstance().getStorage().read(id);
    if (data != null && data.length > 0) {
      try {
        load(new DataInputStream(new ByteArrayInputStream(data)));
      } catch (IOException e) {
        items.removeAllElements();
        Logger.log("PersistentList", e);
      }
    }
  }

  /** Writes the list to its storage record. */
  protected synchronized void persist() {
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      save(new DataOutputStream(bytes));
      AppContext.getInstance().getStorage().write(bytes.toByteArray(), id);
    } catch (IOException e) {
      Logger.log("PersistentList", e);
    }
  }

  public int count() {
    ensureLoaded();
    return items.size();
  }

  /** The list index of row i as the list is shown (in stored order), or -1 when out of range. */
  public int resolveIndex(int i) {
    return (i >= 0 && i < count()) ? i : -1;
  }

  /** The labels of all items, in stored order: the most recent last. */
  public String[] getAllLabels() {
    String[] labels = new String[count()];
    for (int i = 0; i < labels.length; i++) {
      labels[i] = labelAt(i);
    }
    return labels;
  }
}
