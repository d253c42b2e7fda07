/*
 * Holds the entries of one category, type; calls for any other category return null, an empty list
 * or false. putEntry stores field 2 of the item and notifies every listener, while load replaces
 * the table without notifying anyone. toBlock writes type as field 1 and each entry as field 2,
 * the same shape that load reads back.
 */
package store;

import app.descriptors.DescriptorRegistry;
import app.tags.ProtoMessage;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

// Map of tags indexed by their 2nd tag, a string;
// notifies its ChangeListeners of changes.
public class ValueStore implements SyncStore {

    private Vector listeners = new Vector();
    private Hashtable entries = new Hashtable();
    private int type;

    ValueStore(int itemType)
    {
        type = itemType;
    }

    private void notifyListeners(int storeId, String entryId)
    {
        int n = listeners.size();
        for (int i = 0; i < n; ++i) {
            ChangeListener l = (ChangeListener) listeners.elementAt(i);
            l.onChanged(storeId, entryId);
        }
    }

    public ProtoMessage getEntry(int storeId, String entryId)
    {
        // A wrong category or a null id returns null without a lookup, so Hashtable.get never sees
        // a null key.
        if (storeId != type || entryId == null) {
            return null;
        }
        return (ProtoMessage)entries.get(entryId);
    }

    public Vector listEntries(int storeId)
    {
        Vector entryList;
        if (storeId != type) {
            entryList = new Vector();
        } else {
            // Returns a new Vector, so callers such as SyncManager.listEntries can change it
            // without touching the table; the order follows the Hashtable enumeration.
            entryList = new Vector();
            Enumeration e = entries.elements();
            while (e.hasMoreElements()) {
                entryList.addElement(e.nextElement());
            }
        }
        return entryList;
    }

    public void load(ProtoMessage state)
    {
        // Loading also resets type from field 1; entries sharing a field-2 id overwrite each
        // other, and the last one wins.
        type = state.getInt(1);
        int n = state.getCount(2);
        entries = new Hashtable(n);
        for (int i = 0; i < n; ++i) {
            ProtoMessage entry = state.getMessageAt(2, i);
            String id = entry.getString(2);
            entries.put(id, entry);
        }
    }

    public void addListener(ChangeListener l)
    {
        listeners.addElement(l);
    }

    public boolean putEntry(int storeId, ProtoMessage entry)
    {
        if(storeId != type)
            return false;

        if(!entry.has(2))
            return false;

        // Field 2 of the given item is stored, not the item itself; items without that field, or
        // whose inner message has no field-2 id, are rejected.
        ProtoMessage wrapped = entry.getMessage(2);

        if(!wrapped.has(2))
            return false;

        String id = wrapped.getString(2);
        entries.put(id, wrapped);
        notifyListeners(storeId, id);
        return true;
    }

    public ProtoMessage toBlock()
    {
        ProtoMessage tag = new ProtoMessage(DescriptorRegistry.shapeLayerEntryListDescriptor);
        tag.setInt(1, type);
        Enumeration e = entries.elements();
        while (e.hasMoreElements()) {
            ProtoMessage entryTag = (ProtoMessage) e.nextElement();
            tag.addMessage(2, entryTag);
        }
        return tag;
    }

}
