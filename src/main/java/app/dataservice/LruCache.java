package app.dataservice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * A simple LRU cache backed by a HashMap, providing direct access to
 * the cache entries. The cache access order is specified by the order in
 * which accesses are made.
 */
public class LruCache
{


  /**
   * put trims to size - 1 before adding a new key. With size 3 and three keys held, a fourth key
   * evicts the head first, leaving 3. A size of 0 or less still keeps the newest entry.
   */
  public LruCache(int size) {
    this.maxSize = size;
  }
  
  /**
   * First node in the list (oldest access).
   */
  private LruEntry head;
  
  /**
   * Last node in the list (newest access).
   */
  private LruEntry tail;
  
  /**
   * The map used for backing this cache.
   */
  private final HashMap map = new HashMap();
  
  /**
   * The maximum size of the cache.
   */
  protected final int maxSize;

  /**
   * Add a node to the end of the list.
   */
  private void linkLast(LruEntry entry) {
  	// On an empty list the entry becomes both head and tail.
  	if (tail == null) {
  		head = entry;
  		tail = entry;
  	} else {
  		entry.prev = this.tail;
  		this.tail.next = entry;
  		this.tail = entry;
  	}
  }
  
  /**
   * Remove a node from the LRU list.
   */
  private void unlink(LruEntry entry) {
  	// Works for head, tail or middle nodes. It clears the entry's links so the entry can be
  	// relinked at the tail.
  	LruEntry prev = entry.prev;
  	LruEntry next = entry.next;
  	if (prev != null) {
      prev.next = next;
    }
    if (next != null) {
      next.prev = prev;
    }
    entry.prev = null;
    entry.next = null;
    if (head == entry) {
      head = next;
    }
    if (tail == entry) {
      tail = prev;
    }
  }
  
  /**
   * Get the value for a given key.
   * @param key The key to return the value for.
   * @return The value for the key, or null if the key is not in the cache.
   */
  public Object get(Object key) {
  	LruEntry entry = (LruEntry) map.get(key);
  	if (entry == null) {
  		return null;
  	} else {
  		// Moving the entry to the tail makes a read count as an access, delaying its eviction.
  		unlink(entry);
  		linkLast(entry);
  		return entry.value;
  	}
  }
  
  /**
   * Clear the entries in the cache.
   */
  public final void evictAll() {
    trimToSize(0);
  }

  /**
   * Remove entries from the cache until the cache size is equal to the
   * given size.
   */
  public void trimToSize(int maxSize) {
  	// Evicts from the head, the least recently used entry. Each eviction fires entryRemoved
  	// through remove, then entryReplaced. A negative size behaves like 0.
  	while (map.size() > Math.max(maxSize, 0)) {
  		Object key = head.key;
  		Object value = remove(key);
  		entryReplaced(key, value);
  	}
  }

  /**
   * Hook to notify subclasses that an entry has been removed from the cache. This method is
   * invoked when an entry is removed or its value is replaced.
   *
   * @param key    the key of the entry that was removed.
   * @param value  the value of this entry at the time it was removed.
   */
  protected void entryRemoved(Object key, Object value) {
  }

  public final int size() {
    return map.size();
  }

  /**
   * Remove an entry from the cache.
   * @param key The key to remove.
   * @return The value associated with the key, or null if the key is not in the cache.
   */
  public Object remove(Object key) {
  	LruEntry entry = (LruEntry) map.remove(key);
  	if (entry == null) {
  		return null;
  	} else {
  		unlink(entry);
  		entryRemoved(key, entry.value);
  		return entry.value;
  	}
  }
  
  /**
   * Hook to notify subclasses that an entry has been evicted or has changed values.
   * @param key The key of the entry that was changed.
   * @param oldValue The old value of the entry.
   */
  protected void entryReplaced(Object key, Object oldValue) {
  }

  public Object removeEldest() {
  	return head == null ? null : remove(head.key);
  }
  
  public final void put(Object key, Object value) {
  	// Replacing an existing key skips trimming, since the entry count does not grow.
  	LruEntry oldEntry = (LruEntry) map.get(key);
  	if (oldEntry == null) {
  		trimToSize(maxSize - 1);
  	}
  	LruEntry newEntry = new LruEntry();
  	newEntry.value = value;
  	newEntry.key = key;
  	// The old node is unlinked and both hooks receive the old value. map.put then overwrites the
  	// slot with the new node at the newest position.
  	if (oldEntry != null) {
  		unlink(oldEntry);
  		entryRemoved(key, oldEntry.value);
  		entryReplaced(key, oldEntry.value);
  	}
  	map.put(newEntry.key, newEntry);
  	linkLast(newEntry);
  }
  
  public final Collection values() {
  	// Values come out in access order, oldest first.
  	ArrayList values = new ArrayList(size());
  	LruEntry cur = head;
  	while (cur != null) {
  		values.add(cur.value);
  		cur = cur.next;
  	}
  	return values;
  }
}
