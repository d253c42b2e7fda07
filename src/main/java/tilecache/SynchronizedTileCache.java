/*
 * TileCache over an LruCache, with every read and write locked on the cache object. Tiles known to
 * be empty are stored as one shared sentinel, which isEmptyValue recognizes by identity. For such
 * tiles contains is true, and get returns the sentinel rather than null.
 */
package tilecache;

import app.dataservice.LruCache;
import app.geo.proj.TileKey;
import app.geo.proj.TileRecord;

public class SynchronizedTileCache implements TileCache {
    protected static final TileRecord EMPTY_VALUE = new EmptyTileRecord();
    protected final LruCache cache;

    public SynchronizedTileCache(int size) {
        this.cache = new LruCache(size);
    }

    @Override
    public void putEmpty(TileKey key) {
        put(key, EMPTY_VALUE);
    }

    @Override
    public void put(TileKey key, TileRecord value) {
        synchronized (this.cache) {
            this.cache.put(key, value);
        }
    }

    @Override
    public boolean clear() {
        // Reports success every time, after evicting every entry.
        synchronized (this.cache) {
            this.cache.evictAll();
            return true;
        }
    }

    @Override
    public boolean isEmptyValue(TileRecord value) {
        return value == EMPTY_VALUE;
    }

    @Override
    public boolean contains(TileKey key) {
        synchronized (this.cache) {
            return this.cache.get(key) != null;
        }
    }

    @Override
    public TileRecord get(TileKey key) {
        synchronized (this.cache) {
            TileRecord entry = (TileRecord) this.cache.get(key);
            return entry;
        }
    }
}
