/*
 * Wraps a possibly null Vector of MessageItem with a Hashtable from message key to item and two
 * lazily built index lists. rebuildIndex fills the key table from the Vector. getEnabledIndexes
 * and getVisibleIndexes each collect the positions of items whose shouldNotify is true; enabled
 * ones are ordered by distance from the first such item and visible ones by a location key. Both
 * lists stay cached until clearCaches, so changes to the Vector need rebuildIndex and clearCaches
 * to show up.
 */
package app.locationhistory;

import app.geo.GeoPoint;
import app.common.LongList;
import app.ui.WidgetPainter;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Collection of MessageItems displayed in the location history UI.
 */
public class ItemList {

    private final Vector items;
    /**
     * Rebuilt in full by rebuildIndex; when items share a key, only the last one is kept.
     */
    private Hashtable byId;
    private LongList visibleIndexes;
    private LongList enabledIndexes;

    public ItemList(Vector items) {
        this.items = items;
        rebuildIndex();
    }

    /**
     * Scans linearly by key value and returns the first matching position, or -1.
     */
    public int indexOf(long id) {
        int i = 0;
        for (int size = this.size(); i < size; ++i) {
            if (id == this.get(i).getMessageKey().longValue()) {
                return i;
            }
        }

        return -1;
    }

    /* accessors */
    public MessageItem get(int i) {
        // Null only for an empty or null list; an out-of-range position on a non-empty list throws
        // from Vector.elementAt.
        return this.hasItems() ? (MessageItem) this.items.elementAt(i) : null;
    }

    public MessageItem getById(Long id) {
        return (MessageItem) this.byId.get(id);
    }

    public void rebuildIndex() {
        byId = new Hashtable();
        
        if (this.items != null) {
            int i = 0;
            for (int size = this.items.size(); i < size; ++i) {
                MessageItem item = (MessageItem) this.items.elementAt(i);
                this.byId.put(item.getMessageKey(), item);
            }
        }
    }

    public int size() {
        return this.items == null ? 0 : this.items.size();
    }

    public boolean hasItems() {
        return this.size() > 0;
    }

    public MessageItem first() {
        return this.get(0);
    }

    /** The user's own item, which leads the list; null when the list has none. */
    public MessageItem getSelf() {
        MessageItem item = this.first();
        return item != null && item.isLocal() ? item : null;
    }

    /** False for the placeholder list that stands before the first layer page arrives. */
    public boolean isLoaded() {
        return this.items != null;
    }

    /**
     * Picks delivered items, unlike getVisibleIndexes, which picks by shouldNotify.
     */
    public Vector getVisible() {
        Vector out = new Vector();

        for (int i = 0; i < size(); i++) {
            MessageItem item = get(i);
            if (item.isDelivered()) {
                out.addElement(item);
            }
        }

        return out;
    }

    /**
     * Counts non-local items whose isFailed is true; local items never count.
     */
    public int countActive() {
        int i = 0;
        int active = 0;

        for (int size = this.size(); i < size; ++i) {
            MessageItem item = this.get(i);
            if (!item.isLocal() && item.isFailed()) {
                ++active;
            }
        }

        return active;
    }

    public int countFlagged() {
        int total = 0;

        for (int index = 0, size = this.size(); index < size; ++index) {
            MessageItem item = this.get(index);
            if (item.shouldNotify()) {
                ++total;
            }
        }

        return total;
    }

    public void clearCaches() {
        this.enabledIndexes = null;
        this.visibleIndexes = null;
    }

    public LongList getEnabledIndexes() {
        if (this.enabledIndexes == null) {
            // Positions are stored as longs and cast back to int when read.
            this.enabledIndexes = new LongList(this.size());

            for (int index = 0, size = this.size(); index < size; ++index) {
                MessageItem item = this.get(index);
                if (item.shouldNotify()) {
                    this.enabledIndexes.add((long) index);
                }
            }

            if (!this.enabledIndexes.isEmpty()) {
                // The first enabled item is the anchor with distance 0, and each later one is
                // paired with its distanceTo that anchor. Both lists therefore line up entry by
                // entry before the descending sort.
                GeoPoint anchor = this.get((int) this.enabledIndexes.get(0)).getContent();
                LongList distances = new LongList();
                distances.add(0L);

                int i = 1;
                for (int size = this.enabledIndexes.size(); i < size; ++i) {
                    MessageItem item = this.get((int) this.enabledIndexes.get(i));
                    distances.add(item.getContent().distanceTo(anchor));
                }

                WidgetPainter.sortPairsDescending(this.enabledIndexes, distances);
            }
        }

        return this.enabledIndexes;
    }

    public LongList getVisibleIndexes() {
        if (this.visibleIndexes == null) {
            this.visibleIndexes = new LongList(this.size());

            for (int index = 0, size = this.size(); index < size; ++index) {
                MessageItem item = this.get(index);
                if (item.shouldNotify()) {
                    this.visibleIndexes.add((long) index);
                }
            }

            if (!this.visibleIndexes.isEmpty()) {
                LongList keys = new LongList();

                // Each visible position is paired with its item's content key, and the pairs go to
                // the ascending sort.
                int i = 0;
                for (int size = this.visibleIndexes.size(); i < size; ++i) {
                    MessageItem item = this.get((int) this.visibleIndexes.get(i));
                    keys.add((long) item.getContent().toKey());
                }

                WidgetPainter.sortPairsAscending(this.visibleIndexes, keys);
            }
        }

        return this.visibleIndexes;
    }

}
