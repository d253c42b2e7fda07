/*
 * Local per-category stores live in a ValueStoreMap and remote groups live in a GroupStore; reads
 * return the remote entry when one exists. Sync starts disabled and saves under SYNC_DATA_LOCAL.
 * trySync, onConfirm and onDismiss all run runSync, which saves, switches to the SYNC_DATA key,
 * then either saves again or reloads, and finally announces each local category, ensures the
 * remote groups and pushes to the sink. receive applies incoming blocks to both stores. Changes in
 * local stores return through onChanged and are relayed to the listeners.
 */
package store;

import app.core.AppContext;
import logging.Logger;
import app.descriptors.DescriptorRegistry;
import app.io.Storage;
import app.model.NavSettings;
import app.tags.ProtoMessage;
import app.tags.TagIo;
import app.ui3.ActionListener;
import app.ui3.MainController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

// Combines the local value stores with the remote group store, persists both
// and pushes the remote state into the supplied DataSink.
public class SyncManager implements ActionListener, SyncReceiver, SyncStore, ChangeListener
{
    /**
     * Decides both the storage key and whether pushToSink sends anything; only runSync sets it to
     * true.
     */
    private boolean syncEnabled;
    /**
     * setSyncEnabled keeps this in step with syncEnabled; save and load always use the current
     * key.
     */
    private String prefsKey = "SYNC_DATA_LOCAL";
    private Vector listeners; // of ChangeListener; calls are synchronized
    private final DataSink sink;
    private final MainController storage;
    private final ValueStoreMap localStores;
    private final GroupStore remoteStore;
    /**
     * Saved as field 1 of the state block; runSync clears it.
     */
    private boolean firstRun;

    public SyncManager(DataSink sender, MainController storage)
    {
        this.listeners = new Vector();
        this.sink = sender;
        this.storage = storage;

        localStores = new ValueStoreMap();
        remoteStore = new GroupStore();
        firstRun = true;
        init();
    }

    private void init()
    {
        // Registered before any store exists; ValueStoreMap also gives this listener to stores it
        // creates later.
        localStores.addListener(this);
        setSyncEnabled(false);
    }

    private void logEvent(final int n, final String event)
    {
        String[] data = new String[]{"n=" + n, "e=" + event};
        Logger.log((short) 9, "i", Logger.format(data));
    }

    private void loadLocalStores()
    {
        localStores.keys();
        Enumeration keys = localStores.keys();
        while (keys.hasMoreElements()) {
            Integer key = (Integer) keys.nextElement();
            // Each local category is announced with an empty key instead of one call per entry.
            notifyChange(key.intValue());
        }
    }

    private void notifyChange(int n)
    {
        notifyListeners(n, "");
    }

    private void restoreFirstRun(ProtoMessage state)
    {
        // A missing block, or a block without field 1, leaves the current value in place.
        if (state != null && state.has(1)) {
            firstRun = state.getBool(1);
        }
    }

    private ProtoMessage buildStateBlock()
    {
        ProtoMessage tag = new ProtoMessage(DescriptorRegistry.resultFlagDescriptor);
        tag.setBool(1, firstRun);
        return tag;
    }

    private void setSyncEnabled(boolean enabled)
    {
        syncEnabled = enabled;
        prefsKey = enabled ? "SYNC_DATA" : "SYNC_DATA_LOCAL";
    }

    /**
     * Saves first under the current key, normally the local one, and then switches to the synced
     * key. With recovery the in-memory data is saved again under that key; without it the remote
     * groups are cleared and the data stored under the synced key is loaded.
     */
    private void runSync(boolean recovery)
    {
        firstRun = false;
        save();
        setSyncEnabled(true);
        if (recovery) {
            save();
        } else {
            remoteStore.clear();
            load();
        }
        loadLocalStores();
        ensureRemoteGroups();
        pushToSink();
    }

    @Override
    public void onConfirm()
    {
        // Logs the size of remote group 1 with event 1 and keeps the current data; onDismiss logs
        // event 2 and reloads instead.
        int pending = remoteStore.listGroup(1).size();
        logEvent(pending, "1");
        runSync(true);
    }

    @Override
    public void onDismiss()
    {
        int pending = remoteStore.listGroup(1).size();
        logEvent(pending, "2");
        runSync(false);
    }

    @Override
    public void onFailure()
    {
    }

    private void mergeInto(ProtoMessage update, Vector records)
    {
        // Replaces the first record whose field 2 equals the update's field 2; when nothing
        // matches, the update is appended.
        int n = records.size();
        String updateId =  update.getString(2);
        for (int i = 0; i < n; ++i) {
            ProtoMessage record = (ProtoMessage)records.elementAt(i);
            String recordId = record.getString(2);
            if (updateId.equals(recordId)) {
                records.setElementAt(update, i);
                return;
            }
        }
        records.addElement(update);
    }

    private void applyBlock(ProtoMessage block)
    {
        // Blocks that carry field 5 are ignored. Otherwise each field-4 entry that has field 2 is
        // stored locally under the block's store id, each entry that has field 1 is removed from
        // the remote store, and the group's timestamp becomes the block's field 2.
        int storeId = block.getInt(1);

        if (!block.has(5)) {
            int numDeleted = block.getCount(4);
            for (int i = 0; i < numDeleted; ++i) {
                ProtoMessage entry = block.getMessageAt(4, i);
                if (entry.has(2)) {
                    ProtoMessage item = entry;
                    localStores.putEntry(storeId, item);
                }
                if (entry.has(1)) {
                    remoteStore.remove(storeId, entry);
                }
            }
            remoteStore.setTimestamp(storeId, block.getLong(2));
        }
    }

    /**
     * Synchronized together with addListener, so a listener added from another thread waits until
     * the loop has finished.
     */
    private synchronized void notifyListeners(int n, String str)
    {
        int size = listeners.size();
        for (int i = 0; i < size; ++i) {
            ChangeListener l = (ChangeListener) listeners.elementAt(i);
            l.onChanged(n, str);
        }
    }

    // ChangeListener
    @Override
    public void onChanged(int n, String str)
    {
        notifyListeners(n, str);
    }

    // SyncReceiver
    @Override
    public void receive(ProtoMessage sync)
    {
        // Each field-1 message is the block for one store, and they are applied in order.
        int numEntries = sync.getCount(1);
        for (int i = 0; i < numEntries; ++i) {
            ProtoMessage entry = sync.getMessageAt(1, i);
            applyBlock(entry);
        }
    }

    // SyncStore
    // prefers remote blocks to local blocks
    @Override
    public ProtoMessage getEntry(int category, String key)
    {
        // A remote entry takes priority and its field 3 is returned; the local store is consulted
        // only when the remote group has no such key.
        ProtoMessage item = remoteStore.get(category, key);
        if (item != null) {
            return item.getMessage(3);
        }
        return localStores.getEntry(category, key);
    }

    @Override
    public Vector listEntries(int category)
    {
        // Starts from the local list and merges the field 3 of each remote entry into it by field
        // 2; e.g. local ids a and b with remote ids b and c give a, the remote b, and c.
        Vector localObjects = localStores.listEntries(category);
        Vector remoteObjects = remoteStore.listGroup(category);

        for (int i = 0; i < remoteObjects.size(); ++i) {
            ProtoMessage remoteObject = ((ProtoMessage)remoteObjects.elementAt(i)).getMessage(3);
            mergeInto(remoteObject, localObjects);
        }
        return localObjects;
    }

    @Override
    public synchronized void addListener(ChangeListener listener)
    {
        listeners.addElement(listener);
    }

    @Override
    public boolean putEntry(int category, ProtoMessage item)
    {
        // Only field 2 of the item reaches the remote store; listeners and the sink are told only
        // when the remote put returns true.
        ProtoMessage wrapper = item.getMessage(2);
        if(remoteStore.put(category, wrapper)) {
            String key = wrapper.getString(2);
            notifyListeners(category, key);
            pushToSink();
            return true;
        }
        return false;
    }

    public SyncStore getStore(int category)
    {
        // Makes sure a local store exists for the category, but returns this manager, so callers
        // read through the remote-first merge.
        localStores.storeFor(category);
        return this;
    }

    public void ensureRemoteGroups()
    {
        // Creates a remote group for each category that has a local store.
        Enumeration e = localStores.keys();
        while (e.hasMoreElements()) {
            Integer klass = (Integer) e.nextElement();
            ensureRemoteGroup(klass.intValue());
        }
    }

    public void pushToSink()
    {
        // Nothing is sent until sync is enabled.
        if (syncEnabled) {
            sink.accept(remoteStore.toProto());
        }
    }

    public ProtoMessage toBlock()
    {
        return remoteStore.toProto();
    }


    public void ensureRemoteGroup(int src)
    {
        remoteStore.ensureGroup(src);
    }

    public void save()
    {
        // The first-run flag, the local stores and the serialized remote store become fields 1 to
        // 3 of one root block under the current key; errors are only logged.
        Storage constStorage = AppContext.getInstance().getStorage();
        try {
            ProtoMessage state = new ProtoMessage(DescriptorRegistry.rootDescriptor);
            state.setMessage(1, buildStateBlock());
            state.setMessage(2, localStores.toBlock());
            state.setMessage(3, remoteStore.serialize());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            TagIo.writeTag(dos, state);
            constStorage.write(baos.toByteArray(), prefsKey);
        } catch (IOException e) {
            Logger.log("UNKNOWNError saving Sync prefs", e);
        } catch (OutOfMemoryError e) {
            Logger.log("UNKNOWNOOME saving Sync prefs", e);
        }
    }

    public void load()
    {
        Storage constStorage = AppContext.getInstance().getStorage();
        // Missing or empty data leaves memory as it is. The fields are restored in the order flag,
        // local, remote, so an exception midway is logged after the earlier parts have been
        // applied.
        byte[] raw = constStorage.read(prefsKey);
        if (raw == null || raw.length == 0) {
            return;
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(raw);
        DataInputStream dis = new DataInputStream(bais);
        try {
            ProtoMessage state = TagIo.readTag(DescriptorRegistry.rootDescriptor, dis);
            restoreFirstRun(state.getMessage(1));
            localStores.load(state.getMessage(2));
            remoteStore.load(state.getMessage(3));
        } catch (Exception e) {
            Logger.log("UNKNOWNError loading Sync prefs", e);
        }
    }

    public void trySync()
    {
        // Skipped when sync is already enabled or when NavSettings.hasLayerE is false.
        if (syncEnabled) {
            return;
        }

        NavSettings conSettings = NavSettings.getInstance();
        if (!conSettings.hasLayerE()) {
            return;
        }

        // A first run with remote data saves the current data under the synced key. A first run
        // without remote data logs event 1 and clears the flag, so it reloads, just as any later
        // run does.
        if (firstRun && remoteStore.isEmpty()) {
            logEvent(0, "1");
            firstRun = false;
        }

        runSync(firstRun);
    }

    public void checkEnabled()
    {
        if (syncEnabled) {
        }
    }

    public boolean isSyncEnabled()
    {
        return syncEnabled;
    }


}
