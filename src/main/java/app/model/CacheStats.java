/*
 * Keeps one shared set of cache hit and miss counters, built lazily by getInstance from the stored
 * "Stats" record, or from zero when that record is missing or unreadable. recordHit and recordMiss
 * bump both the running totals and the session counters under the instance lock, then call
 * flushIfNeeded, which logs and clears the session counters once more than 50 operations have
 * gathered. The byte and count totals are only set from the stored record.
 */
package app.model;

import logging.Logger;
import app.core.AppContext;
import app.core.PersistentStore;
import java.io.DataInput;
import java.io.IOException;

/**
 * Thread-safe hit/miss counters. Totals are loaded from the "Stats" record;
 * session counters are logged and reset once they exceed 50 operations.
 * */
public class CacheStats {

  private static CacheStats instance;

  private int totalHits;
  private int totalMisses;
  private int sessionHits;
  private int sessionMisses;
  private int storedBytes;
  private int storedCount;

  private CacheStats() {
    totalHits = 0;
    totalMisses = 0;
    sessionHits = 0;
    sessionMisses = 0;
    storedBytes = 0;
    storedCount = 0;
  }

  public static synchronized CacheStats getInstance() {
    if (instance == null) {
      // A loaded instance keeps the four stored totals but starts its session counters at zero.
      instance = loadPersisted();
      if (instance == null) {
        // nothing stored or unreadable: start fresh
        instance = new CacheStats();
      }
    }
    return instance;
  }

  private void flushIfNeeded(boolean force) {
    int minOpForLog = 0;
    if (!force) minOpForLog = 50;
    int hits, misses;
    synchronized (this) {
      hits = sessionHits;
      misses = sessionMisses;
      // Snapshot and reset share one lock so no increment is lost, and logging then runs outside
      // it on the snapshot. Unforced, the 51st operation triggers it: 30 hits and 21 misses log
      // "|f=30|m=21|". Forced, any nonzero count is logged.
      if (hits + misses > minOpForLog) {
        sessionHits = 0;
        sessionMisses = 0;
      }
    }
    if (hits + misses > minOpForLog) {
      StringBuffer buf = new StringBuffer();
      if (hits > 0) {
        buf.append("|");
        buf.append("f");
        buf.append("=");
        buf.append(hits);
      }
      if (misses > 0) {
        buf.append("|");
        buf.append("m");
        buf.append("=");
        buf.append(misses);
      }
      buf.append("|");
      Logger.log((short) 22, "c", buf.toString());
    }
  }

  private static CacheStats loadPersisted() {
    DataInput dis = PersistentStore.read("Stats");
    if (dis!=null) {
      try {
        CacheStats st = new CacheStats();
        // The record holds four ints in this order; a short or broken record is deleted and null
        // is returned, so a fresh instance is used.
        st.totalHits = dis.readInt();
        st.totalMisses = dis.readInt();
        st.storedBytes = dis.readInt();
        st.storedCount = dis.readInt();
        return st;
      } catch (IOException e) {
        Logger.log("STATS", e);
        AppContext.getInstance().getStorage().delete("Stats");
      }
    }
    return null;
  }

  public void recordHit() {
    synchronized (this) {
      totalHits++;
      sessionHits++;
    }
    flushIfNeeded(false);
  }

  public void recordMiss() {
    synchronized (this) {
      totalMisses++;
      sessionMisses++;
    }
    flushIfNeeded(false);
  }

  public synchronized int getTotalHits() {
    return totalHits;
  }

  public synchronized int getTotalMisses() {
    return totalMisses;
  }

  public synchronized int getStoredBytes() {
    return storedBytes;
  }

  public synchronized int getStoredCount() {
    return storedCount;
  }

}
