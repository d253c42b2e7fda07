/*
 * Creates one ValueStore per category on demand and routes each call to it by category. Reads for
 * an unknown category return null or an empty list, while putEntry creates the store first.
 * Listeners are held here and given both to existing stores and to every store created later, so
 * addListener and store creation can happen in either order. load and toBlock handle one field-1
 * block per store.
 */
package store;

import app.descriptors.DescriptorRegistry;
import app.tags.ProtoMessage;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

// Maps store types to ValueStores.
public class ValueStoreMap implements SyncStore
{

    private Hashtable stores = new Hashtable();
    private Vector listeners = new Vector();

    private SyncStore findStore(int klass)
    {
        Integer k = new Integer(klass);
        return (SyncStore)stores.get(k);
    }

    private ValueStore createStore(int klass)
    {
        ValueStore store = new ValueStore(klass);
        Integer k = new Integer(klass);
        // A new store replaces any store already under that key and then receives every listener
        // added so far.
        stores.put(k, store);
        int n = listeners.size();
        for (int i = 0; i < n; ++i) {
            ChangeListener l = (ChangeListener)listeners.elementAt(i);
            store.addListener(l);
        }
        return store;
    }

    private SyncStore loadStore(ProtoMessage state)
    {
        // Creates a store for the block's field-1 category and fills it, so loading twice replaces
        // the earlier store for that category.
        int typeValue = state.getInt(1);
        ValueStore store = createStore(typeValue);
        store.load(state);
        return store;
    }

    public Enumeration keys()
    {
        return stores.keys();
    }

    public SyncStore storeFor(int klass)
    {
        SyncStore store = findStore(klass);
        if (store == null) {
            return createStore(klass);
        }
        return store;
    }

    public ProtoMessage getEntry(int category, String key)
    {
        SyncStore store = findStore(category);
        if (store == null) {
            return null;
        }
        return store.getEntry(category, key);
    }

    public Vector listEntries(int category)
    {
        SyncStore store = findStore(category);
        if (store == null) {
            return new Vector();
        }
        return store.listEntries(category);
    }

    public void addListener(ChangeListener l)
    {
        listeners.addElement(l);

        Enumeration e = stores.elements();
        while (e.hasMoreElements()) {
            SyncStore storeSpec = (SyncStore) e.nextElement();
            storeSpec.addListener(l);
        }
    }

    public boolean putEntry(int category, ProtoMessage item)
    {
        // A category without a store gets one here, so a put never fails for lack of a store,
        // though ValueStore can still reject the item.
        return storeFor(category).putEntry(category, item);
    }

    public void load(ProtoMessage state)
    {
        int n = state.getCount(1);
        for (int i = 0; i < n; ++i) {
            ProtoMessage store = state.getMessageAt(1, i);
            loadStore(store);
        }
    }

    public ProtoMessage toBlock()
    {
        ProtoMessage tag = new ProtoMessage(DescriptorRegistry.entryListBatchDescriptor);
        // Stores are written in Hashtable enumeration order, so their blocks can come out in any
        // order.
        Enumeration e = stores.elements();
        while (e.hasMoreElements()) {
            ValueStore storeSpec = (ValueStore) e.nextElement();
            ProtoMessage child = storeSpec.toBlock();
            tag.addMessage(1, child);
        }
        return tag;
    }

}
