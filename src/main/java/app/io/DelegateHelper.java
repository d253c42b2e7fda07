package app.io;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Does the record work of one DelegatingBase. While paused, written records are held in memory
 * (and read from there); resumeAll() and close() write them to the owner's files.
 */
class DelegateHelper {
  private final Storage owner;
  /** Records written while paused; a deleted record maps to this table itself. */
  private final Hashtable held = new Hashtable();
  private boolean paused;

  DelegateHelper(Storage owner) {
    this.owner = owner;
  }

  /** Writes the record (null deletes it); false when writing failed. */
  synchronized boolean write(String key, byte[] data) {
    if (paused) {
      held.put(key, data == null ? (Object) held : data);
      return true;
    }
    return owner.write(data, key) >= 0;
  }

  /** Returns the record, or null when there is none. */
  synchronized byte[] read(String key) {
    Object value = held.get(key);
    if (value != null) {
      return (value == held) ? null : (byte[]) value;
    }
    return Storage.readFile(owner.fileFor(key));
  }

  synchronized void pauseAll() {
    paused = true;
  }

  synchronized void resumeAll() {
    paused = false;
    flush();
  }

  /** Writes the held records and the owner's preferences. */
  synchronized void close() {
    flush();
    owner.save();
  }

  private void flush() {
    for (Enumeration keys = held.keys(); keys.hasMoreElements();) {
      String key = (String) keys.nextElement();
      Object value = held.get(key);
      owner.write(value == held ? null : (byte[]) value, key);
    }
    held.clear();
  }
}
