package app.chatlist;

import app.model.MediaItem;
import app.model.TimedEntry;

import java.util.Vector;

/**
 * A friend's message threads: the threads (MediaItems), the people who wrote them (TimedEntries
 * keyed by user id, with the name as text) and the selected thread, which a group screen shows
 * with its replies.
 */
public class ThreadModel {
  private Vector items = new Vector(0);
  private Vector entries = new Vector(0);
  private MediaItem selected;

  /**
   * Takes fresh threads and writers. The selected thread is looked up again by name, so it follows
   * the fresh data; a null vector counts as empty.
   */
  public void update(Vector items, Vector entries) {
    this.items = items != null ? items : new Vector(0);
    this.entries = entries != null ? entries : new Vector(0);
    if (selected != null) {
      MediaItem fresh = findItem(selected.getName());
      if (fresh != null) {
        selected = fresh;
      }
    }
  }

  /**
   * Takes one loaded thread: it replaces the thread of the same name (or is added first) and
   * becomes the selected one.
   */
  public void apply(MediaItem item) {
    if (item == null) {
      return;
    }
    MediaItem old = findItem(item.getName());
    Vector next = new Vector(items.size() + 1);
    if (old == null) {
      next.addElement(item);
    }
    for (int i = 0; i < items.size(); i++) {
      next.addElement(items.elementAt(i) == old ? item : items.elementAt(i));
    }
    items = next;
    selected = item;
  }

  private MediaItem findItem(String name) {
    if (name == null) {
      return null;
    }
    for (int i = 0; i < items.size(); i++) {
      MediaItem item = (MediaItem) items.elementAt(i);
      if (name.equals(item.getName())) {
        return item;
      }
    }
    return null;
  }

  /** @return the threads, as last given to update */
  public Vector getThreads() {
    return items;
  }

  /** @return the writers, as last given to update */
  public Vector getWriters() {
    return entries;
  }

  public boolean hasItems() {
    return !items.isEmpty();
  }

  public int getItemCount() {
    return items.size();
  }

  public MediaItem getItem(int index) {
    return (MediaItem) items.elementAt(index);
  }

  /** @return the first thread, or null when there is none */
  public MediaItem getFirst() {
    return items.isEmpty() ? null : (MediaItem) items.elementAt(0);
  }

  /** @return the writer with the given user id, or null */
  public TimedEntry getEntry(long id) {
    for (int i = 0; i < entries.size(); i++) {
      TimedEntry entry = (TimedEntry) entries.elementAt(i);
      if (entry.getTimestamp() == id) {
        return entry;
      }
    }
    return null;
  }

  /**
   * @return a new vector of the writers' photo keys, which the caller may extend before loading
   */
  public Vector getEntries() {
    Vector keys = new Vector(entries.size() + 1);
    for (int i = 0; i < entries.size(); i++) {
      keys.addElement(((TimedEntry) entries.elementAt(i)).getHolder());
    }
    return keys;
  }

  public void select(int index) {
    selected = getItem(index);
  }

  /**
   * Selects the thread with the given name; an unknown name clears the selection.
   */
  public void select(String name) {
    selected = findItem(name);
  }

  /** @return the selected thread, whose replies a group screen lists, or null */
  public MediaItem getThread() {
    return selected;
  }

  /** @return true when a thread is selected, so a group screen can be built */
  public boolean hasSelection() {
    return selected != null;
  }

  /** @return the selected thread's label, shown under its attachment, or null */
  public String getSelectedLabel() {
    return selected != null ? selected.getLabel() : null;
  }
}
