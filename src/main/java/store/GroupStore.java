/*
 * Keeps messages in numbered groups. Each group is a SyncCounter holding a timestamp and a
 * Hashtable from a string key to a stored entry. put stores a copy of an item in an entry named by
 * a running counter. remove finds an entry by that name and may keep it for a limited number of
 * attempts. serialize and load write and read the counter and all groups in one field layout.
 */
package store;

import app.descriptors.DescriptorRegistry;
import app.tags.ProtoMessage;
import app.tags.TagIo;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class GroupStore {
    private final Vector groups = new Vector();
    /**
     * Last name handed out by put. It is saved by serialize and restored by load, so new names
     * continue from the restored value.
     */
    private int counter = 0;
    private final int maxRetries = 10;

    /**
     * Same layout that load reads: field 1 is the group id, field 2 the timestamp, repeated field
     * 3 the stored entries in Hashtable iteration order, which is unspecified.
     */
    private ProtoMessage encodeGroup(int count, long timestamp, Hashtable values) {
        Enumeration e = values.elements();
        ProtoMessage entry = new ProtoMessage(DescriptorRegistry.shapeLayerGroupDescriptor);
        while (e.hasMoreElements()) {
            entry.addMessage(3, (ProtoMessage) e.nextElement());
        }
        entry.setInt(1, count);
        entry.setLong(2, timestamp);
        return entry;
    }

    /**
     * Linear scan for the entry whose field 1, the counter name set by put, equals query. Entries
     * without field 1 are skipped, and null means no match.
     */
    private ProtoMessage findByName(String query, SyncCounter counter) {
        Enumeration e = counter.values.elements();
        while (e.hasMoreElements()) {
            ProtoMessage entry = (ProtoMessage) e.nextElement();
            if (entry.has(1) && query.equals(entry.getString(1))) {
                return entry;
            }
        }
        return null;
    }

    private void removeEntry(SyncCounter counter, String key) {
        counter.values.remove(key);
    }

    // Returns true when the stored entry may be removed
    private boolean checkLimit(ProtoMessage stored, ProtoMessage incoming) {
        int type = incoming.getInt(1);
        if (incoming.has(2)) {
        }
        // Type 1 counts attempts in the stored field 2, which put resets to 0. Calls one to ten
        // store 1..10 and keep the entry; the eleventh computes 11 and allows removal. Type 2
        // allows removal at once, and any other type keeps the entry.
        switch (type) {
            case 1:
                int count = stored.getInt(2) + 1;
                if (count <= 10) {
                    stored.setInt(2, count);
                    return false;
                }
                return true;
            case 2:
                return true;
        }
        return false;
    }

    /**
     * Creates the group and an empty entry on demand. A repeated key reuses the existing entry,
     * which put then overwrites.
     */
    private ProtoMessage getOrCreate(int groupId, String key) {
        SyncCounter group = getOrCreateGroup(groupId);
        ProtoMessage stored = (ProtoMessage) group.values.get(key);
        if (stored == null) {
            stored = new ProtoMessage(DescriptorRegistry.namedShapeLayerDescriptor);
            group.values.put(key, stored);
        }
        return stored;
    }

    private SyncCounter getOrCreateGroup(int value) {
        SyncCounter group = findGroup(value);
        if (group == null) {
            group = new SyncCounter(this, value);
            this.groups.addElement(group);
        }
        return group;
    }

    private SyncCounter findGroup(int value) {
        for (int i = 0; i < this.groups.size(); i++) {
            SyncCounter group = (SyncCounter) this.groups.elementAt(i);
            if (group.count == value) {
                return group;
            }
        }
        return null;
    }

    public ProtoMessage toProto() {
        ProtoMessage messages = new ProtoMessage(DescriptorRegistry.shapeLayerGroupListDescriptor);
        for (int j = 0; j < this.groups.size(); j++) {
            SyncCounter record = (SyncCounter) this.groups.elementAt(j);
            ProtoMessage entry = encodeGroup(record.count, record.timestamp, record.values);
            messages.addMessage(1, entry);
        }
        return messages;
    }

    public ProtoMessage get(int group, String key) {
        SyncCounter counter = findGroup(group);
        if (counter != null) {
            return (ProtoMessage) counter.values.get(key);
        }
        return null;
    }

    public void ensureGroup(int group) {
        getOrCreateGroup(group);
    }

    public void setTimestamp(int group, long value) {
        SyncCounter counter = getOrCreateGroup(group);
        counter.timestamp = value;
    }

    /**
     * Entries are keyed by the item's field 2 string. Example: with the counter at 4, the entry is
     * named "5" and its attempt count reset to 0. At Integer.MAX_VALUE the counter restarts at 0
     * instead of overflowing to a negative value.
     */
    public boolean put(int group, ProtoMessage item) {
        ProtoMessage stored = getOrCreate(group, item.getString(2));
        if (this.counter < Integer.MAX_VALUE) {
            this.counter++;
        } else {
            this.counter = 0;
        }
        stored.setString(1, Integer.toString(this.counter));
        stored.setInt(2, 0);
        try {
            // On IOException, false is returned after the entry has already received its new name
            // and reset count.
            ProtoMessage copy = TagIo.copyTag(item);
            stored.setMessage(3, copy);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Creates the group if it is missing and returns a new Vector holding that group's stored
     * entries.
     */
    public Vector listGroup(int group) {
        SyncCounter counter = getOrCreateGroup(group);
        Vector values = new Vector(counter.values.size());
        Enumeration e = counter.values.elements();
        while (e.hasMoreElements()) {
            values.addElement((ProtoMessage) e.nextElement());
        }
        return values;
    }

    public void clear() {
        this.groups.removeAllElements();
    }

    /**
     * item must carry a field 1 message whose field 1 is the entry name; an optional field 2
     * message there goes to checkLimit. The entry is removed under field 2 of its stored copy, the
     * same key put used.
     */
    public boolean remove(int group, ProtoMessage item) {
        if (!item.has(1)) {
            return false;
        }
        ProtoMessage meta = item.getMessage(1);
        if (!meta.has(1)) {
            return false;
        }
        SyncCounter counter = findGroup(group);
        if (counter == null) {
            return false;
        }
        ProtoMessage stored = findByName(meta.getString(1), counter);
        if (stored != null) {
            if (meta.has(2) && !checkLimit(stored, meta.getMessage(2))) {
                return false;
            }
            ProtoMessage value = stored.getMessage(3);
            removeEntry(counter, value.getString(2));
            return true;
        }
        return false;
    }

    /**
     * Also true when there are no groups; empty groups created by ensureGroup or listGroup don't
     * count.
     */
    public boolean isEmpty() {
        for (int i = 0; i < this.groups.size(); i++) {
            if (((SyncCounter) this.groups.elementAt(i)).values.size() > 0) {
                return false;
            }
        }
        return true;
    }

    public ProtoMessage serialize() {
        ProtoMessage root = new ProtoMessage(DescriptorRegistry.versionedLayerGroupsDescriptor);
        root.setMessage(2, toProto());
        root.setInt(1, this.counter);
        return root;
    }

    /**
     * Merges the stored groups into the current ones instead of replacing them. An item with an
     * existing key overwrites that entry; the key is field 2 of the item's field 3 message, as in
     * put.
     */
    public void load(ProtoMessage data) {
        this.counter = TagIo.getInt(data, 1);
        ProtoMessage groups = TagIo.getChild(data, 2);
        if (groups != null) {
            int count = groups.getCount(1);
            for (int i = 0; i < count; i++) {
                ProtoMessage entry = groups.getMessageAt(1, i);
                int value = entry.getInt(1);
                SyncCounter group = getOrCreateGroup(value);
                group.timestamp = TagIo.getLong(entry, 2);
                int items = entry.getCount(3);
                for (int j = 0; j < items; j++) {
                    ProtoMessage item = entry.getMessageAt(3, j);
                    ProtoMessage value2 = item.getMessage(3);
                    String key = value2.getString(2);
                    group.values.put(key, item);
                }
            }
        }
    }
}
