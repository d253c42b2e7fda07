/*
 * Presents group 1 of a SyncStore as starred items, and keeps beside it a local table of record
 * blocks and a list of URLs in order. Items are read from and written to the source. Records stay
 * in the local table, and writeTo keeps only those whose item is still starred. The constructor
 * registers this store with the source; onChanged and addRecord both notify the StarListeners with
 * the affected key.
 */
package store;

import app.descriptors.DescriptorRegistry;
import app.tags.ProtoMessage;
import app.tags.TagIo;
import html.TextUtil;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class SyncedItemStore implements ItemStore, ChangeListener {
    private final int type;
    /**
     * URLs in the order clearPending last touched them, oldest first; listRecords reads this list
     * backwards.
     */
    private Vector order = new Vector();
    private SyncStore source;
    private Vector listeners;
    /**
     * Record blocks keyed by URL or record name; each is a copy with field 1 set to its key.
     */
    private Hashtable entries;

    SyncedItemStore(SyncStore source) {
        this.type = 1;
        this.source = source;
        this.listeners = new Vector();
        source.addListener(this);
        this.entries = new Hashtable();
    }

    /**
     * Only fields present in src are copied, so absent ones keep dst's values. For example, a src
     * with only field 3 changes field 3 and leaves fields 2, 4 and 5 as they were.
     */
    private void copyFields(ProtoMessage dst, ProtoMessage src) {
        if (src.has(2)) {
            dst.setBool(2, src.getBool(2));
        }
        if (src.has(3)) {
            dst.setString(3, src.getString(3));
        }
        if (src.has(4)) {
            dst.setString(4, src.getString(4));
        }
        if (src.has(5)) {
            dst.setMessage(5, src.getMessage(5));
        }
    }

    /**
     * Empty keys are ignored, and an IOException during the copy drops the record without notice.
     */
    private void storeEntry(String key, StarRecord record) {
        if (TextUtil.isEmpty(key)) {
            return;
        }
        try {
            ProtoMessage block = TagIo.copyTag(record.toBlock());
            block.setString(1, key);
            this.entries.put(key, block);
        } catch (IOException e) {
        }
    }

    private void notifyListeners(String url) {
        int count = this.listeners.size();
        for (int i = 0; i < count; i++) {
            ((StarListener) this.listeners.elementAt(i)).onStarChanged(url);
        }
    }

    @Override
    public Vector listItems() {
        Vector prefs = new Vector();
        Enumeration e = this.source.listEntries(1).elements();
        while (e.hasMoreElements()) {
            ProtoMessage block = (ProtoMessage) e.nextElement();
            StarredItem item = new StarredItem(block.getMessage(1));
            prefs.addElement(item);
        }
        return prefs;
    }

    @Override
    public StarredItem getItem(String key) {
        if (TextUtil.isEmpty(key)) {
            return null;
        }
        ProtoMessage m = this.source.getEntry(1, key);
        if (m != null) {
            return new StarredItem(m.getMessage(1));
        }
        return null;
    }

    /**
     * Replaces the record table but appends to order, so loading twice puts each URL into order
     * twice.
     */
    @Override
    public void load(ProtoMessage value) {
        ProtoMessage entries = value.getMessage(1);
        int count = entries.getCount(1);
        this.entries = new Hashtable(count);
        int i = 0;
        while (i < count) {
            ProtoMessage block = entries.getMessageAt(1, i);
            String key = block.getString(1);
            this.entries.put(key, block);
            i++;
        }
        int count2 = value.getCount(3);
        int i2 = 0;
        while (i2 < count2) {
            ProtoMessage child = value.getMessageAt(3, i2);
            this.order.addElement(child.getString(1));
            i2++;
        }
    }

    @Override
    public void addListener(StarListener listener) {
        this.listeners.addElement(listener);
    }

    @Override
    public void addItemRecord(StarredItem item, StarRecord record) {
        storeEntry(item.getUrl(), record);
        addItem(item);
    }

    @Override
    public void addRecord(StarRecord record) {
        String name = record.getName();
        storeEntry(name, record);
        notifyListeners(name);
    }

    /**
     * Builds an entry with the item block in field 1 and the URL in field 2, placed in field 2 of
     * an update. If the source already has this URL, a copy of the old entry is sent instead, with
     * the new fields merged in by copyFields. A failed copy returns false without writing
     * anything.
     */
    @Override
    public boolean addItem(StarredItem prefs) {
        boolean valid = false;
        ProtoMessage item = new ProtoMessage(DescriptorRegistry.shapeLayerEntryDescriptor);
        ProtoMessage prefsTag = prefs.toBlock();
        item.setMessage(1, prefsTag);
        item.setString(2, prefs.getUrl());
        ProtoMessage update = new ProtoMessage(DescriptorRegistry.labeledShapeLayerDescriptor);
        update.setMessage(2, item);
        ProtoMessage old = this.source.getEntry(1, prefs.getUrl());
        if (old != null) {
            // Merge the new fields into a copy of the existing entry
            try {
                ProtoMessage existing = TagIo.copyTag(old);
                copyFields(existing.getMessage(1), item.getMessage(1));
                update.setMessage(2, existing);
            } catch (IOException e) {
                return valid;
            }
        }
        valid = this.source.putEntry(1, update);
        return valid;
    }

    @Override
    public StarRecord getRecord(String key) {
        if (TextUtil.isEmpty(key)) {
            return null;
        }
        ProtoMessage m = (ProtoMessage) this.entries.get(key);
        if (m != null) {
            return new StarRecord(m);
        }
        return null;
    }

    @Override
    public void onChanged(int group, String key) {
        // Changes outside group 1 don't reach the StarListeners.
        if (1 == group) {
            notifyListeners(key);
        }
    }

    /**
     * Writes only keys that still map to a starred item in the source. Field 1 holds the record
     * list, and repeated field 3 holds one token per URL in order. Keys with no starred item are
     * left out, so the next load no longer has them.
     */
    @Override
    public void writeTo(ProtoMessage out) {
        ProtoMessage entries = new ProtoMessage(DescriptorRegistry.layerRefListDescriptor);
        Enumeration e = this.entries.keys();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            StarredItem item = getItem(key);
            if (item != null && item.isStarred()) {
                entries.addMessage(1, (ProtoMessage) this.entries.get(key));
            }
        }
        out.setMessage(1, entries);
        int count = this.order.size();
        for (int i = 0; i < count; i++) {
            String key2 = (String) this.order.elementAt(i);
            StarredItem item2 = getItem(key2);
            if (item2 != null && item2.isStarred()) {
                ProtoMessage label = new ProtoMessage(DescriptorRegistry.tokenDescriptor);
                label.setString(1, key2);
                out.addMessage(3, label);
            }
        }
    }

    @Override
    public void removeListener(StarListener listener) {
        this.listeners.removeElement(listener);
    }

    /**
     * True as soon as one source item has bool field 2 set in its field 1 block; false when group
     * 1 is empty.
     */
    @Override
    public boolean isLoaded() {
        Enumeration e = this.source.listEntries(1).elements();
        while (e.hasMoreElements()) {
            ProtoMessage block = (ProtoMessage) e.nextElement();
            if (block.getMessage(1).getBool(2)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Example: order [a, b] with items a, b and c gives [b, a, c]. The order list is reversed so
     * the URL most recently passed to clearPending comes first, and item URLs not yet listed
     * follow.
     */
    @Override
    public Vector listRecords() {
        Vector items = listItems();
        Vector urls = new Vector(items.size());
        for (int i = this.order.size() - 1; i >= 0; i--) {
            urls.addElement(this.order.elementAt(i));
        }
        for (int i2 = 0; i2 < items.size(); i2++) {
            String url = ((StarredItem) items.elementAt(i2)).getUrl();
            if (!urls.contains(url)) {
                urls.addElement(url);
            }
        }
        return urls;
    }

    @Override
    public void clearPending(String url) {
        // Moves the url to the end of the order list
        if (!TextUtil.isEmpty(url)) {
            // Removing first keeps each URL in the list once; a URL not yet present is simply
            // appended.
            this.order.removeElement(url);
            this.order.addElement(url);
        }
    }
}
