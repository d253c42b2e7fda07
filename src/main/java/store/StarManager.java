/*
 * Builds a SyncedItemStore over the sync store for CLASS_STARRED, restores its saved state from
 * the STARRING key and imports Route favorites until that import has once run. When the store
 * reports a url change that has no star record yet, onStarChanged adds a pending record and, for
 * starred items, posts a name request to the event bus. Responses passed to handle are merged into
 * the matching record by applyRecord. The lifecycle callbacks are forwarded to the attached
 * listeners, the first of which is the sync service given to the constructor. save writes the
 * items together with the first-run flag.
 */
package store;

import app.core.AppContext;
import app.core.PersistentStore;
import logging.Logger;
import app.descriptors.DescriptorRegistry;
import app.favorites.EntryList;
import app.geo.GeoPoint;
import html.TextUtil;
import app.io.Storage;
import app.map.LocationCodec;
import app.model.LifecycleListener;
import app.model.NameRecord;
import app.model.ResponseHandler;
import app.model.Route;
import app.model.RouteElement;
import app.model.StateManager;
import app.model.StringTable;
import app.model.FavoritesManager;
import app.net.EventBus;
import app.tags.ProtoMessage;
import app.tags.TagIo;
import app.ui3.MainController;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

// Keeps the starred items, imports local favorites once and persists its state.
public class StarManager implements ResponseHandler, StarListener, StarringService
{
    /**
     * Every method reads this store, so it has to be set before load or the import runs.
     */
    private ItemStore items;
    /**
     * Set by promptSignIn; the next onStart or onStop clears it and pauses the main controller
     * once.
     */
    private boolean dirty = false;
    /**
     * LifecycleListeners that get onStart, onStop and onResume in insertion order; attach skips
     * duplicates.
     */
    private Vector listeners = new Vector();
    private final MainController controller;
    private SyncServiceApi service;
    /**
     * Stays true until the favorites import runs, and is saved as field 2 so that the import does
     * not repeat after a restart.
     */
    private boolean firstRun;
    /** Names of the starred places opened lately, the latest first. */
    private final Vector recent = new Vector();
    /**
     * getHistory returns this field itself, so every caller shares the same Vector.
     */
    private final Vector history = new Vector();
    /**
     * Cap on the length of recent, applied after each insertion.
     */
    private static final int MAX_RECENT = 10;

    /**
     * Order matters here. items must exist before load fills them. firstRun starts true, so the
     * import after load runs unless the stored state sets field 2 to false.
     */
    public StarManager(MainController controller, SyncServiceApi state)
    {
        this.controller = controller;
        this.service = state;
        StateManager.getInstance().registerState(this);
        // The sync service is the first listener, so it hears each lifecycle call before any
        // listener attached later.
        listeners.addElement(state);
        firstRun = true;
        initItems();
        load();
        importLocalStars();
    }

    private void initItems()
    {
        // Registering this manager on the store routes its url changes to onStarChanged.
        SyncedItemStore itemImpl = new SyncedItemStore(service.getStore(StarRecord.CLASS_STARRED));
        items = itemImpl;
        items.addListener(this);
    }

    private void importLocalStars()
    {
        // With no favorites manager the import is skipped and firstRun stays true, so a later
        // construction tries again.
        if (!firstRun || FavoritesManager.getInstance() == null) {
            return;
        }

        EntryList favorites = FavoritesManager.getInstance().getStore();
        int m = 0;

        // Only Route entries that have a location are imported; m counts them for the log line.
        for (int i = 0; i < favorites.count(); ++i) {
            RouteElement item = favorites.entryAt(i);
            if (!(item instanceof Route)) {
                continue;
            }
            Route route = (Route) item;
            GeoPoint loc = route.getLocation();
            if (loc == null) {
                continue;
            }
            StarredItem record = new StarredItem();
            record.setExtras(LocationCodec.encodeLocation(loc));
            String key;
            if (route.hasExtras() && route.getProto().has(144)) {
                key = route.getProto().getString(144);
                record.setUrl(key);
            } else {
                key = "local://" + i;
                record.setUrl(key);
            }
            record.setTitle(route.getLabel());
            record.setStarred(true);
            // Routes with extras also get a star record built from those extras; the others add
            // only the item.
            if (route.hasExtras()) {
                ProtoMessage extras = route.getProto();
                StarRecord ste = StarRecord.fromBlock(extras);
                items.addItemRecord(record, ste);
            } else {
                items.addItem(record);
            }
            ++m;
        }
        // The cleared flag reaches storage only when save runs.
        firstRun = false;

        // Logs the number of imported routes, e.g. three imported routes give n=3.
        String[] data = new String[]{"n=" + m, "e=0"};
        Logger.log((short) 9, "i", Logger.format(data));
    }

    // StateListener
    @Override
    public void onStart()
    {
        // The pending pause set by promptSignIn runs once, before the listeners hear onStart.
        if (dirty) {
            dirty = false;
            controller.pauseMain();
        }
        for (int i = 0; i < listeners.size(); ++i) {
            LifecycleListener l = (LifecycleListener) listeners.elementAt(i);
            l.onStart();
        }
    }

    @Override
    public void onStop()
    {
        // This is the same one-time pause as in onStart; whichever of the two runs first after
        // promptSignIn clears the flag.
        if (dirty) {
            dirty = false;
            controller.pauseMain();
        }
        for (int i = 0; i < listeners.size(); ++i) {
            LifecycleListener l = (LifecycleListener) listeners.elementAt(i);
            l.onStop();
        }
    }

    @Override
    public void onPause()
    {
        // Logs only the count of items whose starred flag is set; unstarred items in the store are
        // not counted.
        Vector favorites = getItems().listItems();

        int n  = 0;
        for (int i = 0; i < favorites.size(); ++i) {
            StarredItem item = (StarredItem)favorites.elementAt(i);
            if (item.isStarred()) {
                ++n;
            }
        }

        String[] data = new String[]{"t=" + n, "v="};
        Logger.log((short) 9, "s", Logger.format(data));
    }

    @Override
    public void promptSignIn()
    {
        if (controller != null) {
            // The flag is set only when a controller exists, so with no controller there is
            // neither a prompt nor a later pause.
            dirty = true;
            controller.openState(StringTable.getString(752),
                    StringTable.getString(377),
                    this);
        }
    }

    @Override
    public void onResume()
    {
        for (int i = 0; i < listeners.size(); ++i) {
            LifecycleListener l = (LifecycleListener) listeners.elementAt(i);
            l.onResume();
        }
    }

    @Override
    public void onDestroy()
    {
    }

    @Override
    public boolean isIdle()
    {
        return false;
    }

    // ResponseHandler
    @Override
    public void handle(ProtoMessage response)
    {
        // Messages without field 144, or for urls that are not in the store, are dropped by
        // applyRecord.
        applyRecord(response);
    }

    // StateListener
    @Override
    public void attach(LifecycleListener listener)
    {
        // A listener already attached is not added again, so it hears each lifecycle call only
        // once.
        if (!listeners.contains(listener)) {
            listeners.addElement(listener);
        }
    }

    // StarringService
    @Override
    public void logAction(String action, String itemName)
    {
        String[] data = new String[]{"a=" + action, "i=" + itemName, "t=p"};
        Logger.log((short) 9, "f", Logger.format(data));
    }

    @Override
    public void onStarChanged(String item)
    {
        // An empty url, or one that already has a record, leaves the store untouched, so this path
        // adds at most one record per url.
        boolean invalidName = TextUtil.isEmpty(item);
        if (invalidName) {
            return;
        }

        StarRecord existing = items.getRecord(item);
        if (existing != null) {
            return;
        }

        StarredItem record = items.getItem(item);
        // The block carries field 1 set to zero, the url as field 144 and the item title as field
        // 2; fromBlock wraps it in a holder and the state is then set to pending.
        ProtoMessage data = new ProtoMessage(DescriptorRegistry.layerDescriptor);
        data.setInt(1, 0);
        data.setString(144, item);
        data.setString(2, record.getTitle());
        StarRecord stee = StarRecord.fromBlock(data);
        stee.setState(StarRecord.STATE_PENDING);

        try {
            if (record.getExtras() != null) {
                // If copying the extras fails, the error is logged and the record is still added,
                // but without field 3.
                ProtoMessage extrasCopy = TagIo.copyTag(record.getExtras());
                data.setMessage(3, extrasCopy);
            }
        } catch (IOException e) {
            Logger.log("UNKNOWNError copying Starring extras", e);
        }
        items.addRecord(stee);
        // Only starred items trigger a fetch; clearPending runs for every record added here.
        if (record.isStarred()) {
            scheduleFetch(item);
        }

        items.clearPending(item);
    }

    public void applyRecord(ProtoMessage extras)
    {
        // Needs field 144 to find the item, and exits when that url has no item in the store.
        if (extras == null || !extras.has(144)) {
            return;
        }

        String name = extras.getString(144);
        StarredItem item = items.getItem(name);
        if (item == null) {
            return;
        }
        StarRecord ste = items.getRecord(name);
        // With no record yet, a pending one is created; otherwise a new record is built from the
        // old record's block, which keeps its name and state.
        if (ste == null) {
            ste = new StarRecord();
            ste.setName(name);
            ste.setState(StarRecord.STATE_PENDING);
        } else {
            ste = new StarRecord(ste.toBlock());
        }

        // The response becomes field 1 of a holder message, the same shape that fromBlock builds,
        // and replaces the record's extras.
        ProtoMessage container = new ProtoMessage(DescriptorRegistry.layerHolderDescriptor);
        container.setMessage(1, extras);

        ste.setExtras(container);
        items.addRecord(ste);
    }

    @Override
    public void scheduleFetch(String item)
    {
        // Posts a name request, built with this manager and the url, to the event bus.
        NameRecord request = new NameRecord(this, item);
        EventBus conEventBus = EventBus.getInstance();
        conEventBus.post(request);
    }

    @Override
    public ItemStore getItems()
    {
        return items;
    }

    @Override
    public void requestSync()
    {
        // Asks the sync service to create the remote group for the starred category.
        service.ensureRemoteGroup(StarRecord.CLASS_STARRED);
    }

    @Override
    public void addRecent(String name)
    {
        // Empty names are ignored. A name already in the list moves to the front instead of
        // appearing twice, and an eleventh name pushes the oldest one out.
        if (TextUtil.isEmpty(name)) {
            return;
        }
        recent.removeElement(name);
        recent.insertElementAt(name, 0);
        if (recent.size() > MAX_RECENT) {
            recent.setSize(MAX_RECENT);
        }
    }

    @Override
    public Vector getHistory()
    {
        return history;
    }

    public void save()
    {
        // The items and firstRun, as field 2, go into one batch block under the STARRING key; IO
        // and out-of-memory errors are only logged.
        Storage constStorage = AppContext.getInstance().getStorage();
        try {
            ProtoMessage tag = new ProtoMessage(DescriptorRegistry.layerRefBatchDescriptor);
            items.writeTo(tag);
            tag.setBool(2, firstRun);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            TagIo.writeTag(dos, tag);
            constStorage.write(baos.toByteArray(), "STARRING");
        } catch (IOException e) {
            Logger.log("UNKNOWNError saving Starring prefs", e);
        } catch (OutOfMemoryError e) {
            Logger.log("UNKNOWNOOME saving Starring prefs", e);
        }
    }

    public void load()
    {
        Storage constStorage = AppContext.getInstance().getStorage();
        // With no stored data, firstRun stays true and the store stays empty. Field 2 is read
        // before the items load, so an exception during items.load is logged after firstRun has
        // already been restored.
        DataInput dataInput = PersistentStore.read(constStorage, "STARRING");
        if (dataInput == null) {
            return;
        }
        try {
            ProtoMessage tag = TagIo.readTag(DescriptorRegistry.layerRefBatchDescriptor, dataInput);
            if (tag.has(2)) {
                firstRun = tag.getBool(2);
            }
            items.load(tag);
        } catch (Exception e) {
            Logger.log("UNKNOWNError loading Starring prefs", e);
            return;
        }
    }
}
