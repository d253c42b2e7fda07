/*
 * Keeps a stack of map layers in a Vector whose last element is the top layer, mirrors the
 * persistent ones in recentLayers, and keeps closed layers in cachedLayers as a back list, newest
 * first. The add methods first evict layers of the same type up to the limits in maxInstancesOf,
 * then build a panel and push it through removeLayerItem, addAndShowLayer and addLayer.
 * saveAllLayers writes one record per saveable layer (type, encoded id, visibility, active flag)
 * to two index keys, and loadLayerState reads them back, fetches each body under "LAYER_" plus the
 * id and dispatches on type. Key and touch input go to the top layer first; touches can also pick
 * the nearest feature from any layer as an anchor and raise that layer. The slot table, the
 * overlay flag, the pending-restore flag and the id counter are static, so every instance shares
 * them.
 */
package app.browser2;

import app.dialog.MenuDialog;
import logging.Logger;
import callbacks.MapCallbacks;
import app.layers.LayerModel;
import app.catalog.CategoryCatalog;
import layers.LayerChangeListener;
import app.core.AppContext;
import app.core.PersistentStore;
import app.descriptors.DescriptorRegistry;
import app.geo.GeoPoint;
import app.geo.ZoomLevel;
import app.ids.LayerIdCodec;
import app.input.KeyPress;
import app.input.MenuItem2;
import app.input.MotionSample;
import app.io.Storage;
import app.labs.LayerButtonLab;
import app.locationhistory.BuzzTermsSetting;
import app.locationhistory.LocationUpdater;
import app.locationhistory.SyncManager;
import app.handlers.TermsManager;
import app.map.MapSession;
import app.map.MapView;
import dialog.ViewHandle;
import dialog.ViewFactory;
import app.model.ConcatenatedRoute;
import app.model.ItemList;
import app.model.ListSelection;
import app.model.MediaItem;
import app.model.NavSettings;
import app.model.PlaceRouteHandler;
import app.model.RecentItems;
import app.model.RecentList;
import app.model.Route;
import app.model.RouteDirections;
import app.model.RouteLeg;
import app.model.RouteListener;
import app.model.RouteListRequest;
import app.model.Waypoint;
import app.tags.ProtoMessage;
import app.tags.TagIo;
import app.settings.LocationManager2;
import app.tasks2.TaskRunner;
import app.text.Canvas2;
import app.ui3.CategoryScreen;
import app.ui3.LocationWizard;
import app.ui3.MainController;
import app.ui4.Callback;
import app.ui4.CanvasBounds;
import app.ui4.DistanceMeasurer;
import app.ui4.LocationOverlay;
import app.ui4.MapController;
import app.ui4.NavigationView2;
import app.ui4.SettingsKeys;
import app.ui4.UiHelper;
import geometry.Point;
import html.TextUtil;
import photocache.ImageLoader;
import photocache.PhotoManager;

import java.io.DataInput;
import java.io.IOException;
import java.util.Vector;

/**
 * Manages the stack of map layers: their order, per-type limits, persistence of the
 * active and recently closed layers, and routing of input to the top layer.
 */
public class LayerManager implements Callback {

    /** Maximum number of persistent layers on the stack. */
    public static int maxActiveLayers = 5;

    /** Maximum number of recently-closed layers kept in the "back" list. */
    public static int maxRecentLayers = 20;

    /** Slot values handed out by nextFreeSlot(). */
    private static final int[] slotTypes = new int[] { 1, 2, 3, 4, 0 };

    /** Tracks which slots are currently occupied. */
    private static final boolean[] slotInUse = new boolean[] { false, false, false, false, false };

    /** Set when a type-3 layer is restored as active, cleared when one is removed. */
    private static boolean overlayActive = false;

    /** When false, resetLayerState() adds the main layer. */
    private static boolean pendingRestore = false;

    /** Monotonically increasing ID counter used to assign unique IDs to layers on storage. */
    private volatile static int nextLayerId = 0;

    /** Touches farther than this (squared) from the last point re-collect the anchor candidates. */
    private static final int largeSnapRadius = UiHelper.getInstance().scaleForScreen(30);
    /**
     * Squared radius used in two places: as the search radius passed to collectNear, and in
     * handleTouch as the distance a touch may drift from lastPoint before candidates are collected
     * again. If scaleForScreen returns 30, this is 900.
     */
    private static final int largeSnapRadiusSquared = largeSnapRadius * largeSnapRadius;

    /** Distance penalty (squared) for hits on layers that are not started. */
    private static final int snapRadius = UiHelper.getInstance().scaleForScreen(5);
    /**
     * updateAnchorDistances adds this to hits on layers that are not started, so they rank behind
     * equally close hits on started layers; a scaled radius of 5 adds 25.
     */
    protected static final int snapRadiusSquared = snapRadius * snapRadius;

    /**
     * Finds the slot whose value equals layerType and sets its flag. The value 0 sits at index 4.
     * Values not in slotTypes are ignored, and so is the 5 that addRouteLayer uses for kind-nine
     * routes.
     */
    public static void setSlotInUse(int layerType, boolean inUse) {
        for (int i = 0; i < slotTypes.length; i++) {
            if (slotTypes[i] == layerType) {
                slotInUse[i] = inUse;
                return;
            }
        }
    }

    /**
     * Scans in table order, so the values come out as 1, 2, 3, 4 and then 0. If slots 1 and 2 are
     * taken, the result is 3. The slot is not marked here; occupancy changes only through
     * setSlotInUse. With every slot taken the result is 0, the same value as the last slot.
     */
    public static int nextFreeSlot() {
        for (int i = 0; i < slotInUse.length; i++) {
            if (!slotInUse[i]) return slotTypes[i];
        }
        return 0;
    }

    /**
     * Writes the static field, so it affects every instance; resetLayerState reads it to choose
     * between the main layer and the menu layer.
     */
    public void setPendingRestore(boolean value) {
        pendingRestore = value;
    }

    /**
     * Returns the current value and then advances it. loadLayerState raises the counter above
     * every restored id, so new layers do not reuse a stored "LAYER_" key.
     */
    public static int nextLayerId() {
        return nextLayerId++;
    }

    // =========================================================================
    // State
    // =========================================================================

    // The top layer is the last element
    private final Vector layers = new Vector();
    /**
     * Holds the layers that were persistent when added, in the same bottom-to-top order as layers.
     * addLayer checks its size against maxActiveLayers, and hasRestorableLayers treats any entry
     * as restorable state.
     */
    private final Vector recentLayers = new Vector();
    /**
     * Back list of closed layers. Index 0 is the newest, and cacheLayer caps the list at
     * maxRecentLayers. Most access synchronizes on the vector itself.
     */
    private final Vector cachedLayers = new Vector();

    /**
     * Set by activateLayer for type 0 and consumed by showItem. While it is set, showItem keeps
     * hidden type-0 layers and marks the new layer persistent; it then clears the flag.
     */
    private boolean newLayerRequested = false;
    /**
     * Selection priority and index last written by saveLayerState. The initial values are the same
     * sentinels used when no saveable layer exists.
     */
    private byte savedTopLayerState = -1;
    private int savedTopLayerIndex = -10;
    /**
     * True once a write has succeeded and nothing has changed since. saveLayerState skips the
     * write while this is true and the selection is unchanged. notifyLayersChanged resets it, so
     * any change to the stack forces the next save.
     */
    private boolean savedStateDirty = false; // used to only save top layer state when it changes
    /**
     * Same scheme for the back list: saveRecentLayers writes only while this is false, and
     * cacheLayer and removeCachedMatch reset it whenever the list changes.
     */
    private boolean recentDirty = false;

    /**
     * The one open MenuDialog. onResult request 7 replaces it, closing the old one first, and
     * request 8 closes it.
     */
    private MenuDialog inputHandler;
    /**
     * Key that applyViewChange asks the main layer to draw; clearSelection resets it to null.
     */
    private String selectedKey;
    /**
     * Button handle created while the layer-button lab is active; disposed and cleared when the
     * lab is inactive.
     */
    private ViewHandle refreshTimer;

    // Scratch points for updateSearchAnchor()
    private final Point currentCell = new Point();
    /**
     * Reused by updateSearchAnchor as projection targets, so no points are allocated per position
     * update.
     */
    private final Point targetCell = new Point();
    private final Point scratchPoint = new Point();

    // Anchor-candidate state
    private GeoPoint lastPoint;
    /**
     * Candidates near the last touch. updateAnchors rebuilds the list, updateAnchorDistances
     * refreshes its distances, and the selected flags on each hit drive the cycling in
     * findClosestAnchor.
     */
    private Vector featureHits = new Vector();
    /**
     * When true, the next navigating touch collects candidates again instead of only refreshing
     * distances. Several methods set it; only handleTouch clears it.
     */
    private boolean needsRedraw = false;
    /**
     * Index into featureHits of the hit chosen last, or -1. It stays meaningful only until
     * updateAnchors rebuilds the list.
     */
    private int activeAnchorIndex = -1;
    /**
     * Records whether setActiveState(true) hid an overlay on the top layer, so
     * setActiveState(false) shows it again only in that case.
     */
    private boolean savedActiveState;

    private final Point scratchBounds = new Point();
    private final Point scratchArea = new Point();

    private final MapController host;
    private final MapView projection;
    private final NavigationView2 layerRegistry;
    private final LocationManager2 locationSource;
    private final SyncManager resourceSource;
    private final LocationUpdater mapConfig;
    private final MapCallbacks screenInfo;
    private final LocationOverlay gpsProvider;
    private final PhotoManager contextA;
    private final PhotoManager contextB;
    private final ImageLoader recordStoreFactory;
    /**
     * Package-visible; handleKeyEvent uses it to open the layer entry screen.
     */
    final MainController mapController;
    private final MapSession viewState;
    private final TermsManager extraLayerSource;
    private final BuzzTermsSetting layerRenderer;
    private final LayerChangeListener layerEventListener;
    /**
     * Created here rather than passed in. FriendsLayer instances share it, and recordItem saves
     * requests into it.
     */
    private final FeatureSetManager layerHistory;

    /**
     * Action code that finishTransitLayer forwards to a type-3 layer; set through setPendingAction
     * and reset to -1 after use.
     */
    private int pendingAction;

    public LayerManager(MapController host,
                        MapView projection,
                        NavigationView2 layerRegistry,
                        LocationManager2 locationSource,
                        SyncManager resourceSource,
                        LocationUpdater mapConfig,
                        MapCallbacks screenInfo,
                        LocationOverlay gpsProvider,
                        PhotoManager contextA,
                        PhotoManager contextB,
                        ImageLoader recordStoreFactory,
                        MainController mapController,
                        MapSession viewState,
                        TermsManager extraLayerSource,
                        BuzzTermsSetting layerRenderer,
                        LayerChangeListener layerEventListener,
                        TaskRunner taskRunner) {
        this.host = host;
        this.projection = projection;
        this.layerRegistry = layerRegistry;
        this.locationSource = locationSource;
        this.resourceSource = resourceSource;
        this.mapConfig = mapConfig;
        this.screenInfo = screenInfo;
        this.gpsProvider = gpsProvider;
        this.contextA = contextA;
        this.contextB = contextB;
        this.recordStoreFactory = recordStoreFactory;
        this.mapController = mapController;
        this.viewState = viewState;
        this.extraLayerSource = extraLayerSource;
        this.layerRenderer = layerRenderer;
        this.layerEventListener = layerEventListener;
        // Builds the feature-set manager from the task runner; the layers built by resetLayerState
        // need it, so it is assigned before that call.
        this.layerHistory = new FeatureSetManager(taskRunner);

        // Runs last because it constructs layers from every collaborator assigned above. The stack
        // is still empty, so nothing is removed; the main or menu layer, the catalog layers and
        // the history layer are added.
        resetLayerState(false, false);
    }

    /** Notify listeners that the layer stack has changed. */
    private void notifyLayersChanged() {
        // Clearing the flag makes the next saveLayerState write even if the top selection is
        // unchanged, since the stack itself may differ. The host is then told whether any
        // restorable state exists.
        savedStateDirty = false;
        layerRegistry.refresh();
        host.setLayersActive(hasRestorableLayers());
        host.updateMapState();
    }

    /** Remove the hidden layers of types 13, 18, 15 and 17. */
    private void removeSystemLayers() {
        // Only hidden layers of these types are removed, and the previous layer is not shown. Each
        // call refreshes the registry and host on its own, so one call here refreshes four times.
        removeLayersOfType(13, false);
        removeLayersOfType(18, false);
        removeLayersOfType(15, false);
        removeLayersOfType(17, false);
    }

    private void deselectAnchors() {
        // Clears the selected flag on every hit; findClosestAnchor calls it once all hits are
        // selected so the cycle can start over.
        for (int i = 0; i < featureHits.size(); i++) {
            FeatureHit h = (FeatureHit) featureHits.elementAt(i);
            h.setSelected(false);
        }
    }

    /**
     * Writes the saveable layers and the top saveable layer's selection to the layer-state store.
     */
    private void saveLayerState() {
        // Walks the stack bottom to top and adds one record per saveable layer. Each layer also
        // saves its own state and is reported to the listener. The last saveable layer met is the
        // highest one, which need not be the top layer.
        ProtoMessage root = new ProtoMessage(DescriptorRegistry.layerStateDescriptor);
        AbstractItemPanel topSaveable = null;

        for (int i = 0, count = layers.size(); i < count; i++) {
            AbstractItemPanel layer = (AbstractItemPanel) layers.elementAt(i);
            if (layer.isSaveable()) {
                ProtoMessage item = writeLayerRecord(root, layer, true);
                root.setMessage(1, item);
                if (layerEventListener != null) layerEventListener.onItemChanged(layer);
                topSaveable = layer;
            }
        }

        // store current selection state with top layer
        byte newLayerState;
        int newLayerIndex;

        // Fields 10, 11 and 13 hold the selection priority, index and confirmed flag of that
        // highest saveable layer. loadLayerState applies them to whatever layer ends up on top.
        if (topSaveable != null) {
            ListSelection selection = topSaveable.getModel();
            newLayerState = selection.getPriority();
            root.setInt(10, newLayerState);

            newLayerIndex = selection.getIndex();
            root.setInt(11, newLayerIndex);

            root.setBool(13, topSaveable.isConfirmed());
        } else {
            // With no saveable layer, the same sentinels as the initial field values are used.
            // After a successful write, an empty stack therefore does not cause repeated writes.
            newLayerState = -1;
            newLayerIndex = -10;
        }

        // Writes when the last write is not recorded as current (it failed, or the stack changed)
        // or when the selection moved. Example: priority 1 and index 4 were saved; moving to index
        // 5 writes again, while the same values with the flag set skip the write. The saved values
        // are updated even after a failed write, but the false flag still forces a retry.
        if (!savedStateDirty
                || newLayerState != savedTopLayerState
                || newLayerIndex != savedTopLayerIndex) {
            savedStateDirty = writeLayerStore(root, "PROTO_SAVED_LAYER_STATE");
            savedTopLayerState = newLayerState;
            savedTopLayerIndex = newLayerIndex;
        }
    }

    /** Persist the recently-closed layers to the cached-recent store. */
    private void saveRecentLayers() {
        // Iterates from the oldest cached layer (the end) to the newest (index 0), so records are
        // stored oldest first. On load, cacheLayer inserts each record at index 0, so the newest
        // ends up at the front again. Records are written inactive, so loading places them in the
        // back list.
        ProtoMessage root = new ProtoMessage(DescriptorRegistry.layerStateDescriptor);
        synchronized (cachedLayers) {
            for (int i = cachedLayers.size() - 1; i >= 0; i--) {
                AbstractItemPanel layer = (AbstractItemPanel) cachedLayers.elementAt(i);
                if (layer.isSaveable()) {
                    ProtoMessage item = writeLayerRecord(root, layer, false);
                    root.setMessage(1, item);
                    if (layerEventListener != null) layerEventListener.onItemChanged(layer);
                }
            }
        }

        // The flag is set only when the write succeeds, so a failed write is retried on the next
        // call.
        if (!recentDirty) recentDirty = writeLayerStore(root, "PROTO_SAVED_RECENT_LAYERS");
    }

    /** Remove all persisted layer state from storage. */
    private void clearSavedLayerData() {
        // Deletes both index records and every per-layer body with the "LAYER_" prefix. Load and
        // save failures call it, so stored state never keeps an index pointing at missing bodies.
        Storage storage = AppContext.getInstance().getStorage();
        storage.delete("PROTO_SAVED_LAYER_STATE");
        storage.delete("PROTO_SAVED_RECENT_LAYERS");
        storage.deletePrefix("LAYER_");
    }

    /** Remove all persisted search resources from storage. */
    private void clearSavedSearch() {
        // Called only from restoreLayers, when the settings report that a version check is due.
        Storage storage = AppContext.getInstance().getStorage();
        storage.delete("SAVED_SEARCH_1_DB");
        storage.delete("SAVED_SEARCH_1");
        storage.delete("PROTO_SAVED_SEARCH_DB");
        storage.delete("SAVED_SEARCH_INFO");
    }

    /** Clears the persistent flag of type-0 layers whose model is single-text. */
    private void hideUnusedLayers() {
        // Each type-0 layer is cast to QuizScreen. Once its persistent flag is cleared, the layer
        // no longer counts against maxActiveLayers when others are added, and cacheLayer will not
        // put it in the back list when it closes.
        for (int i = 0; i < layers.size(); i++) {
            AbstractItemPanel layer = (AbstractItemPanel) layers.elementAt(i);
            if (layer.getViewType() == 0) {
                if (((QuizScreen) layer).getModel().isSingleText()) {
                    layer.setPersistent(false);
                }
            }
        }
    }

    /** Logs the type chars of the active layers under "v". */
    private void saveLayerList() {
        // One letter per layer, bottom to top, from layerTypeChar. Types 2, 11 and 16 give "clq".
        StringBuffer allLayers = new StringBuffer();
        for (int i = 0; i < layers.size(); i++) {
            allLayers.append(layerTypeChar(((AbstractItemPanel) layers.elementAt(i)).getViewType()));
        }
        Logger.log((short) 67, "v", allLayers.toString());
    }

    /** Logs the type chars of the cached layers under "r". */
    private void saveRecentList() {
        // Same encoding for the back list, newest first.
        StringBuffer allLayers = new StringBuffer();
        for (int i = 0; i < cachedLayers.size(); i++) {
            allLayers.append(layerTypeChar(((AbstractItemPanel) cachedLayers.elementAt(i)).getViewType()));
        }
        Logger.log((short) 67, "r", allLayers.toString());
    }

    /** Returns the maximum number of simultaneously open layers of the given type. */
    public static int maxInstancesOf(int type) {
        // Types 0, 6 and 11 allow two layers; the other listed types allow one. Any other type
        // throws, including from removeFirstLayerOfType and from the limit check in
        // loadLayerState, where the catch then wipes saved layer data.
        switch (type) {
            case 0:
                return 2;
            case 1:
            case 2:
            case 3:
            case 5:
            case 7:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
                return 1;
            case 6:
            case 11:
                return 2;
            default:
                throw new IllegalArgumentException("Unknown layer of type " + type);
        }
    }

    /**
     * Writes a single layer descriptor to the given root message.
     * For cached (non-current) entries, {@code activate} is false.
     */
    private ProtoMessage writeLayerRecord(ProtoMessage root,
                                          AbstractItemPanel layer,
                                          boolean activate) {
        // Appends a record to repeated field 1 and asks the layer to save its own state. The
        // returned record lets the callers pass it on.
        ProtoMessage record = root.addMessage(1);
        record.setInt(2, layer.getViewType());
        record.setLong(3, LayerIdCodec.encode(layer.getLayerId()));
        record.setBool(4, layer.isVisible());
        record.setBool(5, activate);
        layer.saveState();
        return record;
    }

    /**
     * A stored type-0 layer is first read as a QuizScreen. If its model carries cache options, it
     * is rebuilt as an ItemPanel over a ConcatenatedRoute, so it comes back with cached items
     * attached.
     */
    private void loadMapLayer(DataInput dis, int layerId, boolean visible, boolean activate)
            throws IOException {
        QuizScreen layer =
            new QuizScreen(host, projection, layerRegistry, nextFreeSlot(), contextB, recordStoreFactory);
        if (layer.loadState(dis)) {
            RouteListRequest route = layer.getModel();
            if (route.getCacheOptions() != null) {
                ConcatenatedRoute data = new ConcatenatedRoute(route,
                        new ItemList(route.getCacheOptions(), viewState, projection));
                layer = new ItemPanel(host, projection, layerRegistry, data, route.getCacheOptions(), viewState, nextFreeSlot(), contextB, recordStoreFactory);
            }
            layer.setLayerId(layerId);
            layer.setPersistent(visible);
            // Only a route that has items goes back on the stack; an empty one is sent to the back
            // list instead.
            if (activate && route.hasItems()) {
                addLayer(layer, false, false);
            } else {
                cacheLayer(layer);
            }
        } else {
            // A body that no longer loads is deleted, so it is not tried again on the next start.
            AppContext.getInstance().getStorage()
                    .delete("LAYER_" + layerId);
        }
    }

    /**
     * Restores a type-1 DetailView the same way: on success it is pushed or cached according to
     * the active flag, and on failure its body is deleted.
     */
    private void loadSubLayer(DataInput dis, int layerId, boolean visible, boolean activate)
            throws IOException {
        DetailView layer = new DetailView(host, projection, layerRegistry, locationSource);
        if (layer.loadState(dis)) {
            layer.setLayerId(layerId);
            layer.setPersistent(visible);
            if (activate) {
                addLayer(layer, false, false);
            } else {
                cacheLayer(layer);
            }
        } else {
            AppContext.getInstance().getStorage()
                    .delete("LAYER_" + layerId);
        }
    }

    /** Removes a set of layers, working on a copy of the given vector. */
    private void removeLayers(Vector toRemove, boolean updateUI) {
        // Copies first because removeLayer removes from layers, and resetLayerState passes layers
        // itself. Iterating the live vector would skip every other element. Each removal shows the
        // previous layer.
        Vector toRemove2 = new Vector();
        for (int i = 0; i < toRemove.size(); i++) {
            toRemove2.addElement(toRemove.elementAt(i));
        }
        for (int i = 0; i < toRemove2.size(); i++) {
            removeLayer((AbstractItemPanel) toRemove2.elementAt(i), true, updateUI);
        }
    }

    /**
     * Reports every item of the request to the layer with code 16, in index order.
     */
    private void addLayerItems(AbstractItemPanel layer, RouteListRequest route) {
        int count = route.getCount();
        for (int i = 0; i < count; i++) {
            layer.reportItem(route.getItem(i), 16);
        }
    }

    /**
     * For types 6, 7 and 14 the layer is treated as a LayerView and its key is logged; other types
     * log their letter. The whole stack is then logged under "v". Callers pass "s" when a layer is
     * shown and "h" when it is hidden.
     */
    private void saveLayerValue(AbstractItemPanel layer, String key) {
        switch (layer.getViewType()) {
            case 6:
            case 7:
            case 14:
                Logger.log((short) 67, key, ((LayerView) layer).getDetails().getKey());
                break;
            default:
                Logger.log((short) 67, key,
                        String.valueOf(layerTypeChar(layer.getViewType())));
                break;
        }
        saveLayerList();
    }

    /** Persist a proto message to the given storage key. Returns true on success. */
    private boolean writeLayerStore(ProtoMessage root, String key) {
        try {
            Storage storage = AppContext.getInstance().getStorage();
            if (root.getSerializedSize() > 0) {
                storage.write(root.toByteArray(), key);
            } else {
                storage.delete(key);
            }
            return true;
        } catch (IOException e) {
            Logger.log("LAYER_MANAGER-LayerManager Error saving layers", e);
            clearSavedLayerData();
        } catch (OutOfMemoryError e) {
            Logger.log("LAYER_MANAGER-LayerManager OOME saving layers", e);
            clearSavedLayerData();
        }
        return false;
    }

    // =========================================================================
    // Type-aware layer helpers
    // =========================================================================
    private boolean addLayer(AbstractItemPanel layer, boolean insertAtBottom, boolean updateUI) {
        // Returns false without changes for layers that refuse to be added; addAndShowLayer then
        // skips showing it.
        if (!layer.isAddable()) {
            return false;
        }
        if (layer.isPersistent()) {
            // Eviction runs before the insert, so the new layer is never the one evicted. With
            // maxActiveLayers 5 and five persistent layers, the lowest persistent layer is removed
            // without showing anything, leaving five after the add.
            if (recentLayers.size() >= maxActiveLayers) {
                for (int i = 0; i < layers.size(); i++) {
                    AbstractItemPanel temp = (AbstractItemPanel) layers.elementAt(i);
                    if (temp.isPersistent()) {
                        removeLayer(temp, false, true);
                        break;
                    }
                }
            }
        }
        if (insertAtBottom) {
            layers.insertElementAt(layer, 0);
        } else {
            layers.addElement(layer);
        }
        if (layer.isPersistent()) {
            if (insertAtBottom) {
                recentLayers.insertElementAt(layer, 0);
            } else {
                recentLayers.addElement(layer);
            }
        }

        if (layer.isPersistent()) {
            // Drops the cached copy of the same item, so a layer is not both on the stack and in
            // the back list.
            removeCachedMatch(layer);
        }
        layerRegistry.setOverlayListener(layer);
        // Restored layers pass false, so they are added silently. Otherwise event 1 fires, and
        // event 3 fires as well when the layer has items with actions.
        if (updateUI) {
            layer.activate(1);
            if (layer.hasItemsWithAction()) {
                layer.activate(3);
            }
        }
        return true;
    }

    /**
     * Builds the route leg for a public-updates layer. Start lon and lat are both 1 when the user
     * has an owner and 0 otherwise. When an owner object exists, its name becomes the only
     * segment.
     */
    private RouteLeg createUpdatesLayer(GeoPoint origin, String placeId, MediaItem buzzUser) {
        RouteLeg item = new RouteLeg("LatitudePublicUpdates", buzzUser.getName(), origin, placeId);
        int nullSpeed = buzzUser.hasOwner() ? 1 : 0;
        item.setStartLon(nullSpeed);
        item.setStartLat(nullSpeed);
        item.setLive(true);
        item.nullToEmpty(placeId);
        item.setPriority((byte) 18);
        if (buzzUser.getOwner() != null) {
            Vector routeList = new Vector(1);
            routeList.addElement(buzzUser.getOwner().getName());
            item.setSegments(routeList);
        }
        return item;
    }

    /** Remove the hidden layers of a given type; optionally show the previous layer. */
    private void removeLayersOfType(int type, boolean showLayer) {
        // Collects matches first because removeLayer changes the vector being scanned. Visible
        // layers of the type are kept. The change notice is sent even when nothing was removed.
        Vector toRemove = new Vector();
        for (int i = 0; i < layers.size(); i++) {
            AbstractItemPanel layer = (AbstractItemPanel) layers.elementAt(i);
            if (layer.getViewType() == type) {
                if (!layer.isVisible()) {
                    toRemove.addElement(layers.elementAt(i));
                }
            }
        }
        for (int i = 0; i < toRemove.size(); i++) {
            removeLayer((AbstractItemPanel) toRemove.elementAt(i), showLayer, true);
        }
        notifyLayersChanged();
    }

    /**
     * Restores a {@link FriendsLayer} from storage and adds or caches it.
     */
    private void loadSpecialWidget(DataInput dis, int layerId, boolean visible, boolean activate)
            throws IOException {
        // When the settings lack layer B, the record is skipped and its stored body is left in
        // place.
        if (NavSettings.getInstance().hasLayerB()) {
            FriendsLayer layer = new FriendsLayer(
                    host, projection, screenInfo, layerRegistry, contextA, recordStoreFactory,
                    resourceSource, mapConfig, gpsProvider, extraLayerSource, layerHistory);
            if (layer.loadState(dis)) {
                layer.setLayerId(layerId);
                layer.setPersistent(visible);
                if (activate) {
                    addLayer(layer, false, false);
                    // The shared overlay flag is set only for an active restored type-3 layer;
                    // removeLayer clears it when a type-3 layer closes.
                    overlayActive = true;
                } else {
                    cacheLayer(layer);
                }
            } else {
                AppContext.getInstance().getStorage()
                        .delete("LAYER_" + layerId);
            }
        }
    }

    /**
     * Closes the given layer, removes it from the stack and moves it to the cached layers.
     *
     * @param layer    layer to close
     * @param autoShow if true, the previous layer on the stack is shown
     * @param updateUI if true fires event 2 on the layer
     */
    private void removeLayer(AbstractItemPanel layer, boolean autoShow, boolean updateUI) {
        // Whether the layer was on top is read before removal, since afterwards getTopLayer
        // returns the layer below. Only then is that layer shown, and only with autoShow.
        boolean wasActive = layer.equals(getTopLayer());
        layer.deactivate();
        layer.dispose();
        layers.removeElement(layer);
        recentLayers.removeElement(layer);
        layerRegistry.removeOverlayListener(layer);
        if (wasActive && getTopLayer() != null && autoShow) {
            getTopLayer().show();
        }
        if (layer.getViewType() == 3) setOverlayActive(false);

        // move layer to cached layers
        cacheLayer(layer);
        layer.setPersistent(false);

        // A saveable layer that made it into the back list keeps its stored body and, with
        // updateUI, restores its state when selectable. One that was not cached has its body
        // deleted from storage.
        if (layer.isSaveable()) {
            if (cachedLayers.contains(layer)) {
                if (updateUI && layer.isSelectable()) {
                    layer.restoreState();
                }
            } else {
                removeCachedLayer(layer);
            }
        }

        if (updateUI) {
            layer.activate(2);
        }
    }

    /**
     * Converts the touch to a map point and then to a centered screen point, and lets the top
     * layer handle the motion only when that point hits its overlay.
     */
    private boolean handleLayerTouch(MotionSample j) {
        AbstractItemPanel topLayer = getTopLayer();
        if (topLayer != null && topLayer.hasOverlay()) {
            GeoPoint p = projection.coordinateAt(j.getX(), j.getY());
            Point sp = projection.toCenteredScreenPoint(p);
            if (topLayer.overlayHit(sp.getX(), sp.getY())) {
                return topLayer.handleMotion(j);
            }
        }
        return false;
    }

    /**
     * Restores a type-6 LayerView; on success it is pushed or cached according to the active flag,
     * and on failure its body is deleted.
     */
    private void loadOverlayLayer(DataInput dis, int layerId, boolean visible, boolean activate)
            throws IOException {
        LayerView layer = new LayerView(host, projection, layerRegistry, viewState, recordStoreFactory, contextB);
        if (layer.loadState(dis)) {
            layer.setLayerId(layerId);
            layer.setPersistent(visible);
            if (activate) {
                addLayer(layer, false, false);
            } else {
                cacheLayer(layer);
            }
        } else {
            AppContext.getInstance().getStorage()
                    .delete("LAYER_" + layerId);
        }
    }

    /**
     * Load all layers from persisted storage.
     * Active entries are added to the stack; the others are added to the cached list.
     */
    private void loadLayerState(String category) {
        // A missing or empty record means nothing to restore. Any exception while parsing or
        // loading is logged and wipes all saved layer data; layers already placed stay where they
        // are.
        Storage storage = AppContext.getInstance().getStorage();
        byte[] data = storage.read(category);
        if (data != null && data.length != 0) {
            try {
                ProtoMessage root = new ProtoMessage(DescriptorRegistry.layerStateDescriptor);
                root.parse(data);
                int entryCount = root.getCount(1);
                for (int i = 0; i < entryCount; i++) {
                    ProtoMessage record = root.getMessageAt(1, i);
                    // A record without a type gets NO_INDEX, and the id is decoded before it is
                    // used to raise nextLayerId.
                    int type = TagIo.getIntOr(record, 2, AbstractItemPanel.NO_INDEX);
                    int layerId = LayerIdCodec.decode(record.getLong(3));
                    if (layerId >= nextLayerId) {
                        nextLayerId = layerId + 1;
                    }
                    DataInput dis = PersistentStore.read(storage, "LAYER_" + layerId);
                    if (dis != null) {
                        boolean visible = TagIo.getBoolean(record, 4);
                        boolean activate = TagIo.getBoolean(record, 5);
                        // Only active records are checked against the type limit. Exceeding it
                        // throws into the catch below, which wipes saved data. Types without a
                        // case in the switch, such as 2, are read and then skipped.
                        if (activate && countLayersOfType(type) >= maxInstancesOf(type)) {
                            throw new IllegalStateException("Too many layers of type: " + type);
                        }

                        switch (type) {
                            case 0:
                                loadMapLayer(dis, layerId, visible, activate);
                                break;
                            case 1:
                                loadSubLayer(dis, layerId, visible, activate);
                                break;
                            case 3:
                                loadSpecialWidget(dis, layerId, visible, activate);
                                break;
                            case 6:
                                loadOverlayLayer(dis, layerId, visible, activate);
                                break;
                            case 14:
                                loadSearchWidget(dis, layerId, visible, activate);
                                break;
                        }
                    } else {
                        // A missing body means the index and stored bodies disagree, so everything
                        // is wiped and the remaining records are not read.
                        clearSavedLayerData();
                        break;
                    }
                }
                // apply the saved selection to the top layer
                if (category.equals("PROTO_SAVED_LAYER_STATE")
                        && root.has(10)
                        && root.has(11)) {

                    AbstractItemPanel layer = getTopLayer();
                    if (entryCount > 0 && layer != null) {
                        ListSelection selection = layer.getModel();
                        int index = root.getInt(11);
                        if (index < 0 || index >= selection.getCount()) {
                            selection.setPriority((byte) 0);
                            selection.setIndex(-1);
                        } else {
                            selection.setPriority((byte) root.getInt(10));
                            selection.setIndex(index);
                            layer.setDirectMode(TagIo.getBoolean(root, 13));
                        }
                    }
                }
            } catch (Exception e) {
                Logger.log("LAYER_MANAGER-LayersManager load", e);
                clearSavedLayerData();
            }
        }
    }

    /**
     * If at or over the maximum allowed layers of the given type, remove the first one found.
     * Does nothing if under the limit.
     */
    private void removeFirstLayerOfType(int viewType) {
        // Evicts the lowest layer of the type and shows the one below it. With two type-0 layers
        // open (limit 2), the lower one goes before a third is added; with one open, nothing
        // happens.
        int maxAllowed = maxInstancesOf(viewType);
        if (countLayersOfType(viewType) >= maxAllowed) {
            for (int i = 0; i < layers.size(); i++) {
                AbstractItemPanel temp = (AbstractItemPanel) layers.elementAt(i);
                if (temp.getViewType() == viewType) {
                    removeLayer(temp, true, true);
                    return;
                }
            }
        }
    }

    /** Find the layer a point lies on and make it active. */
    private void selectLayerAt(GeoPoint foundPoint) {
        // Searches from the top down; the first layer with a feature at the point gets priority 1
        // and that index, and is raised to the top.
        for (int i = layers.size() - 1; i >= 0; i--) {
            AbstractItemPanel layer = (AbstractItemPanel) layers.elementAt(i);
            int index = layer.findIndexAt(foundPoint);
            if (index != -1) {
                layer.getModel().setPriority((byte) 1);
                layer.getModel().setIndex(index);
                setTopLayer(layer);
                break;
            }
        }
    }

    /**
     * Restores a {@link PublicUpdatesLayer} from storage and adds or caches it.
     */
    private void loadSearchWidget(DataInput dis, int layerId, boolean visible, boolean activate)
            throws IOException {
        // Restores a type-14 layer with its own MapSession. When the settings lack layer G, the
        // record is skipped and its body is left in place.
        if (NavSettings.getInstance().hasLayerG()) {
            PublicUpdatesLayer layer = new PublicUpdatesLayer(host, projection, layerRegistry,
                    new MapSession(), contextB, recordStoreFactory);
            if (layer.loadState(dis)) {
                layer.setLayerId(layerId);
                layer.setPersistent(visible);
                if (activate) {
                    addLayer(layer, false, false);
                } else {
                    cacheLayer(layer);
                }
            } else {
                AppContext.getInstance().getStorage()
                        .delete("LAYER_" + layerId);
            }
        }
    }

    /**
     * Counts both visible and hidden layers of the type.
     */
    private int countLayersOfType(int type) {
        int count = 0;
        for (int i = 0; i < layers.size(); i++) {
            AbstractItemPanel temp = (AbstractItemPanel) layers.elementAt(i);
            count += temp.getViewType() == type ? 1 : 0;
        }
        return count;
    }

    // =========================================================================
    // Persistence helpers
    // =========================================================================

    /** Storage key for the saved state of the given layer. */
    public static String layerStorageKey(AbstractItemPanel layer) {
        // Same key format that the loaders and removeCachedLayer use, so a layer's body can be
        // found by its id.
        return "LAYER_" + layer.getLayerId();
    }

    /**
     * False until the GPS provider is ready. Otherwise it tests whether the point falls in a box
     * the size of the glyph 'L', centered (anchor type 1) on the best known location.
     */
    private boolean isLayerAnchored(GeoPoint gpsPoint) {
        if (!gpsProvider.isReady()) {
            return false;
        }
        return isWithinAnchor(gpsPoint, locationSource.getBestLocation(),
                1,
                UiHelper.getInstance().getMainLayout().getGlyphWidth('L'),
                UiHelper.getInstance().getMainLayout().getGlyphHeight('L'),
                0, 0, null);
    }

    /**
     * Returns the first layer of the given type, or null.
     * Only valid for types that can have at most one open instance.
     */
    private AbstractItemPanel findLayerOfType(int type) {
        // Types that allow two layers (0, 6, 11), type 18 and unknown types all throw. The listed
        // types return the lowest matching layer.
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 5:
            case 7:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
                for (int i = 0; i < layers.size(); i++) {
                    if (((AbstractItemPanel) layers.elementAt(i)).getViewType() == type) {
                        return (AbstractItemPanel) layers.elementAt(i);
                    }
                }
                return null;
            default:
                throw new IllegalArgumentException(
                        "Layer " + type + " has MAX_ALLOWED_INSTANCES > 1.");
        }
    }

    // =========================================================================
    // Recent / cached layers
    // =========================================================================
    private void cacheLayer(AbstractItemPanel layer) {
        // Only persistent, cacheable layers go to the cached list
        if (layer.isPersistent() && layer.isCacheable()) {
            // The new entry goes to index 0. Entries beyond maxRecentLayers lose their stored
            // bodies before setSize drops them. With the cap at 20, the 21st insert deletes the
            // body of the entry at index 20 and cuts the list to 20.
            synchronized (cachedLayers) {
                cachedLayers.insertElementAt(layer, 0);
                if (cachedLayers.size() > maxRecentLayers) {
                    for (int i = maxRecentLayers; i < cachedLayers.size(); i++) {
                        removeCachedLayer((AbstractItemPanel) cachedLayers.elementAt(i));
                    }
                    // Trim to maxRecentLayers
                    cachedLayers.setSize(maxRecentLayers);
                }
                // Resetting the flag forces saveRecentLayers to write the changed list.
                recentDirty = false;
            }
        }
    }

    private static char layerTypeChar(int type) {
        // Offsets from 'a', so type 0 is 'a' and 13 is 'n'.
        return (char) (type + 'a');
    }

    private void removeCachedLayer(AbstractItemPanel layer) {
        // Deletes only the stored body; the caller decides whether the layer stays in the vector.
        AppContext.getInstance().getStorage().delete(layerStorageKey(layer));
    }

    // drops the cached entry that matches a layer being added
    private void removeCachedMatch(AbstractItemPanel onScreenLayer) {
        // Stops at the first cached layer that isSameItem reports as matching; returning right
        // after the removal keeps the loop bounds valid.
        synchronized (cachedLayers) {
            int cachedCount = cachedLayers.size();
            for (int j = 0; j < cachedCount; j++) {
                AbstractItemPanel cachedLayer = (AbstractItemPanel) cachedLayers.elementAt(j);
                if (cachedLayer.isSameItem(onScreenLayer)) {
                    cachedLayers.removeElement(cachedLayer);
                    removeCachedLayer(cachedLayer);
                    recentDirty = false;
                    return;
                }
            }
        }
    }

    // =========================================================================
    // Top-layer queries and control
    // =========================================================================

    /** Returns the top layer's loading state, or false without a top layer. */
    public boolean isTopLayerBusy() {
        AbstractItemPanel topLayer = getTopLayer();
        return topLayer != null ? topLayer.isLoading() : false;
    }

    /** Stops the top layer. */
    public void stopTopLayer() {
        // Deactivates the top layer but leaves it on the stack.
        AbstractItemPanel topLayer = getTopLayer();
        if (topLayer != null) topLayer.deactivate();
    }

    /** Shows the top layer again and reloads it. */
    public void removeTopLayer() {
        // The layer stays on the stack: setTopLayer with the current top only shows it again if it
        // is not started, and the layer is then reloaded. With no layers, nothing happens.
        AbstractItemPanel topLayer = getTopLayer();
        setTopLayer(topLayer);
        if (topLayer != null) topLayer.reload();
    }

    public FeatureSetManager getLayerHistory() {
        return layerHistory;
    }

    public void startRefreshTimer() {
        // Each call while the lab is active creates a touchscreen button whose action refers back
        // to this manager.
        if (LayerButtonLab.instance.isActive()) {
            // The button is shown only while the lab is active; when the lab is inactive, any
            // shown button is cancelled.
            refreshTimer = ViewFactory.getInstance().createTouchscreenButton(
                    5, 20, 10,
                    new DismissAction(this));
        } else if (!LayerButtonLab.instance.isActive() && refreshTimer != null) {
            refreshTimer.dispose();
            refreshTimer = null;
        }
    }

    /**
     * Handles '2' and '*' while there is no top layer or it is not empty, then passes
     * the key to the top layer. Returns -2 when consumed, -1 otherwise.
     */
    public int handleKeyEvent(KeyPress key) {
        // '2' opens the layer entry screen and '*' disposes the host, but only when there is no
        // top layer or the top layer is not empty. Other keys, and these keys otherwise, go to the
        // top layer. -2 means consumed.
        AbstractItemPanel top = getTopLayer();
        if (top == null || top.isNotEmpty()) {
            if (key.asChar() == '2') {
                mapController.showLayerEntry(this, true);
                return -2;
            } else if (key.asChar() == '*') {
                host.dispose();
                return -2;
            }
        }
        return top != null && top.dispatchKey(key)
                ? -2 : -1;
    }

    /**
     * Replaces any type-17 layer, pushes a TrackMapScreen built from the public-updates category
     * and a new route leg, then recenters it on the map center.
     */
    public TrackMapScreen addUpdatesLayer(GeoPoint origin, String placeId, MediaItem buzzUser) {
        LayerModel updatesLayer =
                CategoryCatalog.getInstance().getCategory("LatitudePublicUpdates");
        removeFirstLayerOfType(17);
        RouteLeg updates = createUpdatesLayer(origin, placeId, buzzUser);
        TrackMapScreen layer = new TrackMapScreen(host, projection, layerRegistry,
                updatesLayer, contextB, recordStoreFactory, updates, mapController, buzzUser);
        removeLayerItem(layer);
        layer.adjustCenter(projection.getCenter(), true);
        return layer;
    }

    /**
     * Removes hidden type-0, type-1 and system layers, then evicts a remaining type-1 layer if one
     * is still open, so the new DetailView is the only one of its type.
     */
    public DetailView addNavigationLayer(RouteDirections routeData) {
        removeLayersOfType(0, false);
        removeLayersOfType(1, false);
        removeSystemLayers();
        removeFirstLayerOfType(1);
        DetailView layer = new DetailView(host, projection, layerRegistry, locationSource, routeData);
        removeLayerItem(layer);
        return layer;
    }

    /** Adds the type-2 layer; with autoShow it is put on top, otherwise at the bottom. */
    public StarredLayer addMainLayer(boolean autoShow) {
        // The count check matches the limit of one, so any existing type-2 layer is evicted before
        // the new one is added.
        int count = countLayersOfType(2);
        if (count >= 1) {
            removeFirstLayerOfType(2);
        }
        StarredLayer layer = new StarredLayer(host, projection, layerRegistry, contextB, recordStoreFactory);
        // autoShow puts the layer on top; otherwise it goes to the bottom of the stack. Clearing
        // pendingRestore afterwards makes later resets add the main layer again.
        addAndShowLayer(layer, !autoShow);
        setPendingRestore(false);
        return layer;
    }

    /**
     * Adds a type-0 layer for the request. If {@code resetAll} is true, hidden type-0 layers are removed first.
     */
    public QuizScreen addRouteLayer(RouteListRequest route, boolean resetAll) {
        if (resetAll) {
            removeLayersOfType(0, false);
        }
        removeSystemLayers();
        removeFirstLayerOfType(0);
        // Kind-nine routes always take slot 5; other routes take the first free slot from the
        // table.
        int slot = route.isKindNine() ? 5 : nextFreeSlot();
        QuizScreen layer = new QuizScreen(host, projection, layerRegistry, route, slot, contextB, recordStoreFactory);
        removeLayerItem(layer);
        return layer;
    }

    /** Adds a type-3 layer for the request. */
    public FriendsLayer addTransitLayer(RouteListRequest route) {
        // Evicts the old type-3 layer, pushes the new one, then lets finishTransitLayer apply any
        // pending action and close the open dialog.
        removeFirstLayerOfType(3);
        FriendsLayer layer = new FriendsLayer(host, projection, screenInfo, layerRegistry, contextA,
                recordStoreFactory, resourceSource, mapConfig, gpsProvider, route,
                extraLayerSource, layerHistory);
        removeLayerItem(layer);
        finishTransitLayer(layer);
        return layer;
    }

    /** Adds a type-5 layer for the given selection. */
    public LocationResultsLayer addListLayer(ListSelection selection) {
        // Evicts the previous type-5 layer and pushes a LocationResultsLayer for the selection on
        // the first free slot.
        removeFirstLayerOfType(5);
        LocationResultsLayer layer = new LocationResultsLayer(
                host, projection, layerRegistry, selection, nextFreeSlot());
        removeLayerItem(layer);
        return layer;
    }

    /**
     * Adds a type-13 marker layer at the given position.
     */
    public ResultListScreen addMarkerLayer(GeoPoint position, String description,
                                           boolean openDetails, String[] details) {
        removeFirstLayerOfType(13);
        // Forces the next navigating touch to collect candidates again, so the new marker can be
        // chosen as an anchor.
        needsRedraw = true;
        SingleItemList list = new SingleItemList(new LabeledPosition(position, description));
        ResultListScreen layer = new ResultListScreen(host, projection, layerRegistry, list, openDetails, details);
        removeLayerItem(layer);
        return layer;
    }

    public LayerView addPlaceLayer(LayerModel category, boolean resetAll) {
        if (resetAll) {
            removeLayersOfType(6, false);
        }
        removeSystemLayers();
        removeFirstLayerOfType(6);
        // A category with ID -1 shares viewState; any other gets its own MapSession.
        MapSession categoryManager = category.getRevision() != -1L ? new MapSession() : viewState;
        LayerView layer = new LayerView(host, projection, layerRegistry, category, categoryManager, recordStoreFactory, contextB);
        // The new layer is built first, then an open type-6 layer whose name matches after
        // lower-casing and trimming (" Cafes" matches "cafes") is removed with the previous layer
        // shown. Only the first match goes, and the new layer is pushed last.
        for (int i = 0; i < layers.size(); i++) {
            AbstractItemPanel temp = (AbstractItemPanel) layers.elementAt(i);
            if (temp.getViewType() == 6) {
                String name = ((LayerView) temp).getDetails().getName().toLowerCase().trim();
                if (category.getName().toLowerCase().trim().equals(name)) {
                    removeAndHideLayer(temp);
                    break;
                }
            }
        }
        removeLayerItem(layer);
        return layer;
    }

    public ReadOnlyLayerView addPhotoLayer(Route item, boolean locator) {
        // Evicts the previous type-15 layer and pushes a read-only view of the route on the shared
        // view state.
        removeFirstLayerOfType(15);
        ReadOnlyLayerView layer = new ReadOnlyLayerView(
                host, projection, layerRegistry, viewState, recordStoreFactory, item, locator);
        removeLayerItem(layer);
        return layer;
    }

    /**
     * Removes the hidden layers of types 18, 15 and 17; the last removal shows the previous layer.
     */
    public void resetLayers() {
        // Each call refreshes separately. Only the last call shows the layer below the removed
        // one.
        removeLayersOfType(18, false);
        removeLayersOfType(15, false);
        removeLayersOfType(17, true);
    }

    /* ********************************************************************
     *                         Anchor helpers
     ***********************************************************************/

    /** Populate the list of candidate anchor points for the given position. */
    protected void updateAnchors(GeoPoint requestedPoint) {
        // Records the point for the drift test in handleTouch, then lets every layer, top to
        // bottom, add its hits within the large snap radius.
        featureHits.removeAllElements();
        lastPoint = requestedPoint;
        for (int i = layers.size() - 1; i >= 0; i--) {
            AbstractItemPanel layer = (AbstractItemPanel) layers.elementAt(i);
            layer.collectNear(featureHits, requestedPoint, largeSnapRadiusSquared);
        }
    }

    /** Dispatch the action of a type-5 layer by its mode. */
    public void handleLayerAction(MainController ui, LocationResultsLayer layer) {
        // Mode 0 starts a search for "100". Mode 1 plays the route at stage 0 and otherwise opens
        // it. Mode 4 restarts the location wizard and completes it at once. Other modes do
        // nothing.
        switch (layer.getMode()) {
            case 0:
                ui.searchText("100");
                break;
            case 1:
                RouteDirections routeData = layer.getLocation();
                if (routeData.getStage() == 0) {
                    ui.playItem(routeData);
                } else {
                    ui.openRoute(routeData);
                }
                break;
            case 4:
                LocationWizard step1 = ui.getControllers().getDispatcher();
                step1.restart();
                step1.onDone();
                break;
        }
    }

    public void showLayerBubble(app.model.MainController missingNodeHandler, LocationResultsLayer layer) {
        // Rewrites the request's location to the current view before searching. Deferred requests
        // search with code 4, using the location label when the request has no label. Grouped
        // requests search with code 5 and pass the authorizer. With neither, no search runs and
        // the category is saved with a null description.
        RouteListRequest route = layer.getRequest();
        route.setLocation(projection.getViewState());
        String description = null;
        int routeType = route.getKind();
        if (route.isDeferred()) {
            if (TextUtil.isEmpty(route.getLabel())) {
                description = layer.getLocationLabel();
            } else {
                description = layer.describe();
            }
            missingNodeHandler.search(description, routeType,
                    4, -1,
                    route.getLocation(), "100", null,
                    5, null, null, false);
        } else if (route.hasGroup()) {
            description = layer.getLocationLabel();
            missingNodeHandler.search(description, routeType,
                    5, -1,
                    route.getLocation(), "100", null,
                    5, null, route.getAuthorizer(), false);
        }
        saveCategory(route.getName(), description);
    }

    /** Shows the request in a new type-5 layer with the given handler. */
    public void showLayerItemWith(RouteListRequest request, int ttl, RouteListener handler) {
        // The request must also be a ListSelection; it is cast to one to build the type-5 layer.
        LocationResultsLayer activeLayer = addListLayer((ListSelection) request);
        activeLayer.showFeatures(request, handler, ttl);
    }

    /**
     * Opens the result of a request as a list, a route layer or a type-3 layer,
     * depending on its contents.
     */
    public void openLayerItem(RouteListRequest request, PlaceRouteHandler message,
                               boolean forceHide) {
        // Requests with an asset set go straight to a list layer with ttl 4, and this branch skips
        // remembering the route and clearing the origin.
        if (request.getAssetSet() != null) {
            showLayerItemWith(request, 4, request.getAssetSet());
        } else {
            if (request.isDeferred()) {
                showLayerItem(request, 0);
            } else if (request.getCount() == 1 && message.isWaiting()) {
                addRouteLayer(request, true);
                Route originalObj = (Route) request.getItem(0);
                message.navigateTo(originalObj);
            } else if (request.getCount() > 0
                    || request.hasExtras()
                    || request.isSingleAtomic()) {
                // Kind 7 goes to the type-3 layer, and only when layer B is enabled and the terms
                // are ready. A missing layer is created only while the overlay flag is set; an
                // existing one gets the pending action. The request is recorded, and with the
                // overlay on and no forceHide the layer also applies it.
                if (request.getKind() == 7) {
                    if (NavSettings.getInstance().hasLayerB() && TermsManager.isReady()) {
                        FriendsLayer transitLayer = getFirstTransitLayer();
                        if (transitLayer == null && overlayActive) {
                            transitLayer = addTransitLayer(request);
                        } else {
                            if (transitLayer != null) finishTransitLayer(transitLayer);
                            recordItem(request);
                        }
                        if (overlayActive && !forceHide) {
                            recordItem(request);
                            transitLayer.applyLoadedState(true, request);
                        }
                    }
                } else if (!request.isSingleAtomic()) {
                    // Ungrouped, hidden or preloaded results open as a route layer; other grouped
                    // results open as a list. Single-atomic requests of other kinds open nothing
                    // here.
                    if (!request.hasGroup() || request.isHidden()
                            || request.isPreloaded()) {
                        showItem(request, true);
                    } else {
                        showLayerItem(request, 0);
                    }
                }
            }
            // For a single-text result, the first item is added to the location memory.
            if (request.isSingleText()) {
                Route item = (Route) request.getItem(0);
                rememberRoute(item);
            }
            message.clearOrigin();
        }
    }

    /** Shows the request in a new type-5 layer. */
    public void showLayerItem(RouteListRequest request, int ttl) {
        // Creates the type-5 layer from the request, cast to a ListSelection, and shows its
        // feature list.
        addListLayer((ListSelection) request).showFeatureList(request, false, ttl);
    }

    /** Adds the route to the location-memory recent list. */
    public void rememberRoute(Route item) {
        // Adds a waypoint built from the route step to the recent list named "locationMemory".
        RecentList savedLocations = RecentList.open("locationMemory");
        savedLocations.add(Waypoint.ofRouteStep(item));
    }

    /**
     * Removes the entry named by the first argument and adds one named by the second, in the
     * category memory.
     */
    public void saveCategory(String category, String subcategory) {
        RecentItems recentCategories =
            RecentItems.getOrCreate("categoryMemory");
        recentCategories.removeByName(category);
        recentCategories.addByName(subcategory);
    }

    /**
     * Expects at least one layer, since the top layer is drawn between the passes. needsRedraw is
     * only OR-ed here; handleTouch clears it.
     */
    public void notifyViewChanged(CanvasBounds drawer) {
        // First pass: note whether any layer changed.
        for (int i = 0; i < layers.size(); i++) {
            AbstractItemPanel layer = (AbstractItemPanel) layers.elementAt(i);
            needsRedraw |= layer.needsRedraw();
        }

        // Second pass: resize all layers.
        for (int i = 0; i < layers.size(); i++) {
            AbstractItemPanel layer = (AbstractItemPanel) layers.elementAt(i);
            layer.drawBackground(drawer);
        }

        // Runs after every background is drawn and before any layer draws its items, so the top
        // layer's items are drawn in that gap.
        this.getTopLayer().drawItemsIfVisible(drawer);

        // Third pass: draw all layers.
        for (int i = 0; i < layers.size(); i++) {
            AbstractItemPanel layer = (AbstractItemPanel) layers.elementAt(i);
            layer.drawAllItems(drawer);
        }
    }

    // =========================================================================
    // Stack management
    // =========================================================================

    /**
     * Moves the given layer to the top of the stack and shows it.
     * If it is already on top but not started, it is shown again.
     */
    public void setTopLayer(AbstractItemPanel top) {
        // Does nothing on an empty stack. A layer not yet on the stack is appended, since
        // removeElement then has nothing to remove. The old top is deactivated before the overlay
        // listener moves to the new top.
        AbstractItemPanel currentTop = getTopLayer();
        if (currentTop != null) {
            if (!currentTop.equals(top)) {
                // reorder layers
                currentTop.deactivate();
                layers.removeElement(top);
                layerRegistry.removeOverlayListener(top);
                layers.addElement(top);
                layerRegistry.setOverlayListener(top);
                top.show();
                notifyLayersChanged();
            } else if (!currentTop.isStarted()) {
                currentTop.show();
            }
        }
    }

    /**
     * Adds a layer on top of the stack, hiding the current top layer, or with
     * {@code atBottom} beneath the other layers, and shows it.
     */
    public void addAndShowLayer(AbstractItemPanel newLayer, boolean atBottom) {
        // The current top is deactivated only when the new layer goes on top.
        if (!atBottom && getTopLayer() != null) {
            getTopLayer().deactivate();
        }
        // A saveable layer gets a fresh id only after it was accepted, so a refused layer uses no
        // id. The "s" log entry is written even when addLayer refuses the layer.
        if (addLayer(newLayer, atBottom, true)) {
            newLayer.show();
            if (newLayer.isSaveable()) {
                newLayer.setLayerId(nextLayerId());
                newLayer.restoreState();
            }
            notifyLayersChanged();
        }
        saveLayerValue(newLayer, "s");
    }

    /**
     * Applies the pending action to the given type-3 layer, then dismisses the open dialog.
     */
    public void finishTransitLayer(FriendsLayer resultsLayer) {
        // Only codes 1, 319 and 326 reach the layer. The pending code is cleared and the dialog
        // closed in every case.
        switch (pendingAction) {
            case 1:
                resultsLayer.onResult(1, -1, null);
                break;
            case 319:
                resultsLayer.onResult(319, -1, null);
                break;
            case 326:
                resultsLayer.onResult(326, -1, null);
                break;
        }
        pendingAction = -1;
        onResult(8, -1, null);
    }

    /**
     * Shows the request of a mode-0 layer once it has features.
     */
    public void handleLayerReady(LocationResultsLayer layer) {
        // Only mode-0 layers whose request has items open as a route layer.
        if (layer.getMode() == 0
                && layer.getRequest().hasItems()) {
            showItem(layer.getRequest(), true);
        }
    }

    /**
     * Reset the layer list and optionally clear the recent-layer cache.
     * After this, a fresh main + default layers are added.
     *
     * @param clearCache if true, also removes all cached-recent entries
     * @param updateUI   passed to {@link #removeLayers}
     */
    public void resetLayerState(boolean clearCache, boolean updateUI) {
        // Every layer is removed through a copy, each showing the one below. clearCache empties
        // the back list without deleting stored bodies. When pendingRestore is set, a menu layer
        // is added instead of the main layer, and only in debug builds.
        removeLayers(layers, updateUI);
        if (clearCache) {
            synchronized (cachedLayers) {
                cachedLayers.removeAllElements();
            }
        }
        // Add the main layer.
        if (!pendingRestore) {
            addMainLayer(true);
        } else if (NavSettings.isDebugBuild()) {
            addMenuLayer();
        }

        // Add default layers
        addDefaultLayers();

        addHistoryLayer();

        // Reset related values
        projection.getTileStore().clear();
        for (int i = 0; i < slotTypes.length; i++) {
            slotInUse[i] = false;
        }
    }

    /**
     * Request 7 shows the given dialog; request 8 dismisses the open one.
     */
    @Override
    public boolean onResult(int requestCode, int resultCode, Object data) {
        // For request 7, data must be a MenuDialog and resultCode becomes its selected index.
        // Request 8 without an open dialog, and any other code, return false.
        if (requestCode == 7) {
            // A dialog still open is closed first, so dialogs do not stack.
            if (inputHandler != null) {
                inputHandler.close();
            }
            inputHandler = (MenuDialog) data;
            inputHandler.setSelectedIndex(resultCode);
            return true;
        } else if (requestCode == 8 && inputHandler != null) {
            inputHandler.close();
            inputHandler = null;
            return true;
        }
        return false;
    }

    // =========================================================================
    // Utility and matching
    // =========================================================================
    public boolean isWithinAnchor(GeoPoint worldPoint, GeoPoint anchorPoint,
                                  int anchorType, int width, int height,
                                  int snapSizeW, int snapSizeH, Canvas2 canvas) {
        // A null anchor never matches. Both points are converted to pixels at the current zoom,
        // and dx, dy is the touch offset from the anchor.
        if (anchorPoint == null) return false;
        ZoomLevel zoomLevel = projection.getZoom();

        int dx = worldPoint.pixelX(zoomLevel) - anchorPoint.pixelX(zoomLevel);
        int dy = worldPoint.pixelY(zoomLevel) - anchorPoint.pixelY(zoomLevel);

        int hitLeft, hitTop;

        // Sets the box's top-left offset from the anchor: type 0 centers horizontally with the
        // anchor at the bottom, 1 centers on both axes, 2 puts the anchor at the bottom-right, and
        // 3 uses the snap sizes.
        switch (anchorType) {
            case 0:
                hitLeft = -(width / 2);
                hitTop = -height;
                break;
            case 1:
                hitLeft = -(width / 2);
                hitTop = -(height / 2);
                break;
            case 2:
                hitLeft = -width;
                hitTop = -height;
                break;
            case 3:
                hitLeft = -snapSizeW;
                hitTop = -snapSizeH;
                break;
            default:
                throw new IllegalArgumentException(
                        "Unknown Feature.ANCHOR_* type: " + anchorType);
        }

        // get minimum touch size for current platform
        int offset = AppContext.getInstance().getMinTouchSize();
        // Grows small boxes to the minimum touch size while keeping them centered. Width 10 with a
        // minimum of 44 moves hitLeft from -5 to -22 and gives width 44, so dx from -22 to 22
        // matches, bounds included.
        if (width < offset) {
            hitLeft -= ((offset - width) / 2);
            width = offset;
        }
        if (height < offset) {
            hitTop -= ((offset - height) / 2);
            height = offset;
        }
        return dx >= hitLeft && dx <= (hitLeft + width)
                && dy >= hitTop && dy <= (hitTop + height);
    }

    public boolean handleMenuAction(MenuItem2 o) {
        // Setting 38 clears the saved category path, hides traffic, rebuilds all layers and saves
        // the host. Any other item goes to the top layer.
        if (o.equals(SettingsKeys.setting38)) {
            CategoryScreen.setSavedPath("");
            host.setTrafficShown(false);
            reloadLayers();
            host.save(false);
            return true;
        }
        AbstractItemPanel topLayer = getTopLayer();
        return topLayer != null && topLayer.handleMenuItem(o);
    }

    // Stylus tap events.
    public boolean handleTouch(MotionSample j) {
        // The top layer may consume the touch outright. Anchor picking runs only while navigating
        // and the motion is active or moving.
        AbstractItemPanel top = getTopLayer();
        if ((top != null && top.handleTouchMotion(j))) {
            return true;
        }
        boolean isAnchored = false;
        if (host.isNavigating() && (j.isMotionActive() || j.isMoving())) {
            if (handleLayerTouch(j)) {
                return true;
            }

            GeoPoint clickedPoint = projection.coordinateAt(j.getX(), j.getY());
            isAnchored = isLayerAnchored(clickedPoint);
            AbstractItemPanel topLayer = getTopLayer();
            // A top layer without an overlay also forces the candidates to be collected again.
            needsRedraw |= (topLayer != null && !topLayer.hasOverlay());
            boolean forceSearch = false;
            // Collects again when flagged, on the first touch, or after drifting past the large
            // radius. With a radius of 30 (900 squared), a squared distance of 400 only refreshes
            // distances, while 1600 collects again.
            if (needsRedraw || lastPoint == null
                    || clickedPoint.squaredDistanceAt(lastPoint, projection.getZoom()) > largeSnapRadiusSquared) {
                // update the anchors list
                forceSearch = true;
                needsRedraw = false;
                updateAnchors(clickedPoint);
            } else {
                updateAnchorDistances(clickedPoint);
            }
            if (selectAnchor(forceSearch)) {
                return true;
            }
        }

        boolean handled = false;
        if ((top = getTopLayer()) != null) {
            handled = top.handleMotion(j);
        }
        // This must come after the test for popup clicks.
        if (!handled && isAnchored) {
            addMarkerLayer(locationSource.getBestLocation(), null, true, gpsProvider.getLines())
                    .setFocusMode(true);
            return true;
        }
        return handled;
    }

    public boolean hasLayerWithKey(String featureId) {
        // Only type-6 layers are compared, by exact key.
        for (int i = 0; i < layers.size(); i++) {
            AbstractItemPanel layer = (AbstractItemPanel) layers.elementAt(i);
            if (layer.getViewType() == 6) {
                if (((LayerView) layer).getDetails().getKey().equals(featureId)) {
                    return true;
                }
            }
        }
        return false;
    }

    public int handleKeyAction(KeyPress key) {
        // Passes the key release to the top layer; -2 means consumed and -1 means not.
        AbstractItemPanel activeLayer = getTopLayer();
        return activeLayer != null && activeLayer.handleKeyRelease(key)
                ? -2 : -1;
    }

    /**
     * Add a geographic feature as a layer.
     *
     * @param coordinates  geometry and attributes to display
     * @param forceRefresh if true, calls {@link #resetLayers()} instead of removing the system layers
     */
    public FieldScreen addLayerForItem(RouteListRequest coordinates, boolean forceRefresh) {
        // Without forceRefresh, the hidden system layers go. With it, resetLayers removes hidden
        // types 18, 15 and 17, showing the previous layer after the last.
        if (!forceRefresh) {
            removeSystemLayers();
        } else {
            resetLayers();
        }
        int slot = nextFreeSlot();
        FieldScreen layer = new FieldScreen(host, projection, layerRegistry, coordinates,
                slot, contextB, recordStoreFactory);
        removeLayerItem(layer);
        return layer;
    }

    public PublicUpdatesLayer addSearchResultsLayer() {
        // Evicts the previous type-14 layer and pushes a public-updates layer with its own
        // MapSession.
        LayerModel category = CategoryCatalog.getInstance().getCategory("LatitudePublicUpdates");
        removeFirstLayerOfType(14);
        PublicUpdatesLayer layer = new PublicUpdatesLayer(
                host, projection, layerRegistry, category, new MapSession(), contextB, recordStoreFactory);
        removeLayerItem(layer);
        return layer;
    }

    public void removeClosableLayers(int type) {
        // Picks layers of the type that report busy, in a separate pass because removal changes
        // the vector.
        Vector cachedClosable = new Vector();
        for (int i = 0; i < layers.size(); i++) {
            AbstractItemPanel layer = (AbstractItemPanel) layers.elementAt(i);
            if (layer.getViewType() == type) {
                if (layer.isBusy()) {
                    cachedClosable.addElement(layer);
                }
            }
        }
        for (int i = 0; i < cachedClosable.size(); i++) {
            AbstractItemPanel layer = (AbstractItemPanel) cachedClosable.elementAt(i);
            removeLayer(layer, false, true);
            // removeLayer may have just put this layer in the back list, so the first cached entry
            // matching it is dropped and its body deleted.
            removeCachedMatch(layer);
        }
        notifyLayersChanged();
    }

    /** Update anchor distances without re-collecting features (cheaper variant). */
    protected void updateAnchorDistances(GeoPoint clickedPoint) {
        // Refreshes each hit's distance without collecting again. A hit at 16 on a layer that is
        // not started becomes 41 with a penalty of 25, so it ranks behind a started hit at 30.
        for (int i = 0; i < featureHits.size(); i++) {
            FeatureHit h = (FeatureHit) featureHits.elementAt(i);
            AbstractItemPanel parent = h.getLayer();
            long d = parent.distanceTo(h.getFeature(), clickedPoint);
            if (!parent.isStarted()) {
                d += snapRadiusSquared;
            }
            h.setPixelDistanceSquared(d);
        }
    }

    /** Loads the route into a new type-5 layer. */
    public void addRoute(RouteDirections routeData) {
        // Creates the type-5 layer from the directions, cast to a ListSelection, and loads them
        // with code 1.
        addListLayer((ListSelection) routeData)
                .loadLocation(routeData, 1);
    }

    public void showLayerDetails(app.model.MainController missingNodeHandler, LocationResultsLayer layer) {
        // Mode 0 runs the bubble search; mode 1 asks the host to remove the route; other modes do
        // nothing.
        switch (layer.getMode()) {
            case 0:
                showLayerBubble(missingNodeHandler, layer);
                break;
            case 1:
                RouteDirections routeData = layer.getLocation();
                host.removeItem(routeData);
                break;
        }
    }

    public void recordItem(RouteListRequest itemRequest) {
        // Saves the request into the feature-set manager under code 3.
        layerHistory.save(3, itemRequest);
    }

    public void setSelectedKey(String key) {
        this.selectedKey = key;
    }

    public void applyViewChange(CanvasBounds drawer) {
        // The top layer paints first, then the first main layer draws the selected key over it,
        // when both exist.
        AbstractItemPanel topLayer = getTopLayer();
        if (topLayer != null) {
            topLayer.paint(drawer);
        }
        StarredLayer layer = getFirstMainLayer();
        if (layer != null && selectedKey != null) {
            layer.drawNamedItem(drawer, selectedKey);
        }
    }

    /**
     * Adds the layer on top of the stack and shows it.
     */
    public void removeLayerItem(AbstractItemPanel layer) {
        // Pushes the layer on top; most add methods finish through here.
        addAndShowLayer(layer, false);
    }

    /**
     * Selects the closest anchor candidate and brings its layer to the top.
     * Returns false if there is no candidate.
     */
    protected boolean selectAnchor(boolean forceSearch) {
        // Successive taps without collecting again cycle through candidates nearest first, because
        // findClosestAnchor skips hits already selected. A tap that lands on the same hit without
        // a new search changes nothing, but still counts as handled.
        int lastAnchorIndex = activeAnchorIndex;
        activeAnchorIndex = findClosestAnchor();
        if (activeAnchorIndex != -1) {
            if (forceSearch || lastAnchorIndex != activeAnchorIndex) {
                FeatureHit activeHit = (FeatureHit) featureHits.elementAt(activeAnchorIndex);
                activeHit.setSelected(true);
                AbstractItemPanel parentLayer = activeHit.getLayer();
                parentLayer.getModel().setPriority((byte) 1);
                parentLayer.getModel().setIndex(activeHit.getIndex());
                // A hit on the top layer only shows its overlay; a hit on a lower layer clears
                // that layer's overlay before raising it.
                if (parentLayer.equals(getTopLayer())) {
                    parentLayer.showOverlay();
                } else {
                    parentLayer.clearOverlay();
                    setTopLayer(parentLayer);
                }
                parentLayer.adjustCenter(projection.getCenter(), true);
            }
            return true;
        }
        return false;
    }

    public MapScreen addMenuLayer() {
        // Uses type 2, like the main layer, so it evicts the main layer.
        removeFirstLayerOfType(2);
        MapScreen layer = new MapScreen(host, projection, layerRegistry, recordStoreFactory);
        removeLayerItem(layer);
        return layer;
    }

    /** Adds a type-0 layer backed by the request's cache options. */
    public ItemPanel addQuickLayer(RouteListRequest protocol, boolean label) {
        // With label set, hidden type-0 layers are removed first. The new ItemPanel reads the
        // request through a ConcatenatedRoute over its cached items.
        if (label) {
            removeLayersOfType(0, false);
        }
        removeSystemLayers();
        removeFirstLayerOfType(0);
        ConcatenatedRoute itemsSource = new ConcatenatedRoute(protocol,
                new ItemList(protocol.getCacheOptions(), viewState, projection));
        int slot = nextFreeSlot();
        ItemPanel layer = new ItemPanel(host, projection, layerRegistry,
                itemsSource, protocol.getCacheOptions(), viewState, slot, contextB, recordStoreFactory);
        removeLayerItem(layer);
        return layer;
    }

    public void activateLayer(AbstractItemPanel layer) {
        // Evicts first, so re-opening a layer type that is at its limit drops the lowest one.
        // Types not handled below are only evicted.
        removeFirstLayerOfType(layer.getViewType());
        switch (layer.getViewType()) {
            case 0: {
                // Marks the next showItem result persistent. The layer is re-opened as a fresh
                // request copy (id -1, protocol version "13") through the host, with code 0 for
                // kind-nine routes and 5 otherwise.
                setNewLayerRequested(true);
                RouteListRequest protocol = ((QuizScreen) layer).getModel();
                RouteListRequest copy = new RouteListRequest(protocol.getDisplayName(), projection.getViewState(),
                        projection, -1, protocol.getKind(), protocol.getPriority2(), null, protocol.getExtra());
                copy.setProtocolVersion("13");
                copy.setPreloaded(protocol.isPreloaded());
                if (protocol.isKindNine()) host.getDialogHolder().clear();
                host.openItem(copy, protocol.isKindNine() ? 0 : 5);
                break;
            }
            case 1:
            case 3: {
                // The persistent flag is set after the push, so addLayer did not add this layer to
                // recentLayers.
                removeLayerItem(layer);
                layer.setPersistent(true);
                break;
            }
            case 6: {
                LayerView newLayer = addPlaceLayer(((LayerView) layer).getDetails(), false);
                newLayer.setPersistent(true);
                break;
            }
            case 7: {
                host.setTrafficShown(true);
                break;
            }
        }
    }

    public void setActiveState(boolean active) {
        // true hides the top layer's overlay and remembers whether one was shown; false shows it
        // again only if it was.
        AbstractItemPanel activeLayer = getTopLayer();
        if (activeLayer != null) {
            if (active) {
                savedActiveState = activeLayer.hasOverlay();
                if (savedActiveState) {
                    activeLayer.clearOverlay();
                }
            } else if (savedActiveState) {
                activeLayer.showOverlay();
            }
        }
    }

    /** Closes a type-13 top layer when there is no position or it projects to another cell. */
    public void updateSearchAnchor(GeoPoint lastPosition) {
        // Acts only on a type-13 top layer that has content and is not empty. Both the marker and
        // the new position are projected into the scratch points. Equal points keep the marker;
        // different ones, or a null position, close it and show the layer below.
        if (getTopLayer() != null) {
            if (getTopLayer().getViewType() == 13) {
                ResultListScreen markerLayer = (ResultListScreen) getTopLayer();
                if (markerLayer.contentHeight() && markerLayer.isNotEmpty()) {
                    if (lastPosition == null) {
                        removeAndHideLayer(markerLayer);
                    } else {
                        projection.projectToScreen(markerLayer.getPosition(), currentCell);
                        projection.projectToScreen(lastPosition, targetCell);
                        if (!currentCell.equals(targetCell)) {
                            removeAndHideLayer(markerLayer);
                        }
                    }
                }
            }
        }
    }

    /**
     * Read and cleared by finishTransitLayer.
     */
    public void setPendingAction(int pendingAction) {
        this.pendingAction = pendingAction;
    }

    public void removeAndHideLayer(AbstractItemPanel topLayer) {
        // null is ignored. Otherwise the layer is removed with the previous one shown, listeners
        // are told, and the removal is logged under "h".
        if (topLayer != null) {
            removeLayer(topLayer, true, true);
            notifyLayersChanged();
            saveLayerValue(topLayer, "h");
        }
    }

    public StaticScreen addDetailLayer() {
        // Falls back to an empty category when the catalog has no default, and adds the
        // StaticScreen at the bottom.
        LayerModel category = CategoryCatalog.getInstance().getDefaultCategory();
        if (category == null) category = new LayerModel("");
        removeFirstLayerOfType(7);
        StaticScreen layer = new StaticScreen(
                host, projection, layerRegistry, category, new MapSession(), recordStoreFactory, null);
        addAndShowLayer(layer, true);
        return layer;
    }

    public void showItem(RouteListRequest request, boolean specified) {
        // A cloned request only refreshes its originating layer, and only while that layer is
        // still on the stack.
        if (request.isClone()) {
            QuizScreen layer = (QuizScreen) request.getListener();
            if (layers.contains(layer)) {
                layer.openModel(request);
                addLayerItems(layer, request);
            }
            return;
        }
        // hide an open type-0 layer with the same name
        for (int i = 0; i < layers.size(); i++) {
            AbstractItemPanel layer = (AbstractItemPanel) layers.elementAt(i);
            if (layer.getViewType() == 0) {
                String name = request.getDisplayName().toLowerCase().trim();
                if (layer.getTitle().toLowerCase().trim().equals(name)
                        || ((QuizScreen) layer).getModel().getDisplayName().toLowerCase().trim().equals(name)) {
                    removeAndHideLayer(layer);
                    break;
                }
            }
        }
        // reset the slot of the first pinned type-0 layer
        for (int i = 0; i < layers.size(); i++) {
            AbstractItemPanel layer = (AbstractItemPanel) layers.elementAt(i);
            if (layer.getViewType() == 0) {
                // The first type-0 layer whose model has the persistent flag is moved to slot 0.
                if (((QuizScreen) layer).getModel().isPersistentFlag()) {
                    ((QuizScreen) layer).setSlot(0);
                    break;
                }
            }
        }

        if (request.isSingleText()) {
            hideUnusedLayers();
        }

        // build new layer
        QuizScreen layer;
        // resetAll is the opposite of newLayerRequested, so a re-opened layer keeps the hidden
        // type-0 layers.
        if (request.hasExtras()) {
            layer = addQuickLayer(request, !newLayerRequested);
            ((ItemPanel) layer).displayModel(request, specified);
        } else {
            layer = addRouteLayer(request, !newLayerRequested);
            layer.displayModel(request, specified);
        }

        addLayerItems(layer, request);

        if (newLayerRequested || request.isPersistentFlag()) {
            layer.setPersistent(true);
        }
        setNewLayerRequested(false);

        // Returns without stopping the host unless the request is single-text or has a
        // description.
        if (!request.isSingleText()
                && TextUtil.isEmpty(request.getDescription())) {
            return;
        }
        host.stop();
    }

    public void setNewLayerRequested(boolean requested) {
        newLayerRequested = requested;
    }

    /** Removes the hidden type-11 layers, then adds one for each catalog category. */
    public void addDefaultLayers() {
        removeLayersOfType(11, false);

        // Each category is inserted at the bottom, so later categories end up below earlier ones.
        Vector catalog = CategoryCatalog.getInstance().getLayers();

        for (int i = 0; i < catalog.size(); i++) {
            LayerModel category = (LayerModel) catalog.elementAt(i);
            addAndShowLayer(new PlainMapScreen(
                    host, projection, layerRegistry, category, viewState, recordStoreFactory, contextB), true);
        }
    }

    /**
     * Static, so every instance sees the same value.
     */
    public void setOverlayActive(boolean active) {
        overlayActive = active;
    }

    /** True while the friends are shown on the map (MapController.setVisible). */
    public boolean isOverlayActive() {
        return overlayActive;
    }

    /**
     * Completion closes the open dialog, like request 8.
     */
    @Override
    public void onDone() {
        onResult(8, -1, null);
    }

    public IdleMapScreen addHistoryLayer() {
        // Evicts the previous type-16 layer and pushes an IdleMapScreen on top.
        removeFirstLayerOfType(16);
        IdleMapScreen layer = new IdleMapScreen(host, projection, layerRegistry, recordStoreFactory, contextB);
        removeLayerItem(layer);
        return layer;
    }

    public DetailView getFirstGroupLayer() {
        // Returns the lowest type-1 layer cast to DetailView, or null.
        return (DetailView) findLayerOfType(1);
    }

    public StarredLayer getFirstMainLayer() {
        // Scans directly for the lowest type-2 layer and casts it to StarredLayer.
        for (int i = 0; i < layers.size(); i++) {
            AbstractItemPanel layer = (AbstractItemPanel) layers.elementAt(i);
            if (layer.getViewType() == 2) {
                return (StarredLayer) layers.elementAt(i);
            }
        }
        return null;
    }

    public MapScreen getSecondaryLayer() {
        // Also looks up type 2, the type shared with the main layer, but casts to MapScreen.
        return (MapScreen) findLayerOfType(2);
    }

    public StaticScreen getFirstDetailLayer() {
        return (StaticScreen) findLayerOfType(7);
    }

    public IdleMapScreen getFirstSummaryLayer() {
        return (IdleMapScreen) findLayerOfType(16);
    }

    public FriendsLayer getFirstTransitLayer() {
        return (FriendsLayer) findLayerOfType(3);
    }

    public PublicUpdatesLayer getFirstSearchLayer() {
        return (PublicUpdatesLayer) findLayerOfType(14);
    }

    public void reloadLayers() {
        // Resets the map type and tells an active distance measurement that the map changed, then
        // rebuilds the stack with UI events.
        host.setMapType(0);
        final DistanceMeasurer measurer = DistanceMeasurer.getInstance();
        if (measurer.isMeasuring()) {
            measurer.onMapChanged();
        }
        resetLayerState(false, true);
        notifyLayersChanged();
    }

    /**
     * Returns the index of the closest unselected hit. When every hit is selected,
     * the selection is cleared (keeping the active hit selected) and the search repeats.
     */
    protected int findClosestAnchor() {
        // With one hit it returns 0 even if selected. With two or more, all selected, the
        // recursion ends after one pass: deselectAnchors leaves at most the active hit selected,
        // so an unselected hit remains.
        int index = -1;
        if (featureHits.size() == 0) {
            return -1;
        } else if (featureHits.size() == 1) {
            return 0;
        } else {
            long min = Long.MAX_VALUE;
            for (int i = 0; i < featureHits.size(); i++) {
                FeatureHit h = (FeatureHit) featureHits.elementAt(i);
                if (!h.isSelected() && h.getPixelDistanceSquared() < min) {
                    min = h.getPixelDistanceSquared();
                    index = i;
                }
            }
        }
        if (index == -1) {
            deselectAnchors();
            // activeAnchorIndex still holds the previous choice here, since selectAnchor assigns
            // the result only after this returns.
            if (activeAnchorIndex != -1) {
                ((FeatureHit) featureHits.elementAt(activeAnchorIndex)).setSelected(true);
            }
            index = findClosestAnchor();
        }
        return index;
    }

    // =========================================================================
    // Accessors
    // =========================================================================
    public AbstractItemPanel getTopLayer() {
        // The last element is the top; an empty stack gives null.
        return (AbstractItemPanel) (layers.size() == 0 ? null : layers.lastElement());
    }

    /**
     * Returns the live vector, not a copy.
     */
    public Vector getRecentLayers() {
        return recentLayers;
    }

    public Vector getCachedLayers() {
        return cachedLayers;
    }

    public void saveAllLayers() {
        // The listener is cleared first, then both saves report each layer they write.
        if (layerEventListener != null) layerEventListener.clear();
        saveLayerState();
        saveRecentLayers();
    }

    public void restoreLayers() {
        // When a version check is due, saved searches and layers are deleted instead of loaded.
        // Otherwise the main state is loaded, dialogs are cleared, and the top layer is shown if
        // not started.
        if (NavSettings.getInstance().checkVersionOnce()) {
            clearSavedSearch();
            clearSavedLayerData();
        } else {
            loadLayerState("PROTO_SAVED_LAYER_STATE");
            host.getDialogHolder().clear();
            setTopLayer(getTopLayer());
        }
    }

    public void saveRecentLayersOnly() {
        // Loads the stored back list into cachedLayers and logs it under "r".
        loadLayerState("PROTO_SAVED_RECENT_LAYERS");
        saveRecentList();
    }

    public boolean hasRestorableLayers() {
        // && binds tighter than ||: restorable means recent layers exist, the map type is not 0, a
        // type-13 layer is on top, or a measurement is running.
        return recentLayers.size() > 0 || host.getMapType() != 0
                || getTopLayer() != null
                && getTopLayer().getViewType() == 13
                || DistanceMeasurer.getInstance().isMeasuring();
    }

    /** Returns whether the top layer, if any, accepts input. */
    public boolean canAcceptInput() {
        // True with no layers.
        AbstractItemPanel topLayer = getTopLayer();
        return topLayer == null || topLayer.acceptsInput();
    }

    public void clearSelection() {
        // Lets the history layer and the top layer handle the repeat. In scroll mode, the feature
        // at the map center is selected first and its layer raised.
        selectedKey = null;
        if (getTopLayer() != null) {
            IdleMapScreen summary = getFirstSummaryLayer();
            if (summary != null) {
                summary.handleRepeat();
            }
            if (getTopLayer().isScrollMode()) {
                selectLayerAt(projection.getCenter());
            }
            getTopLayer().handleRepeat();
            host.updateMapState();
        }
    }

    public boolean isNoTopLayer() {
        // True with no layers and also when the top layer is not empty.
        return getTopLayer() == null
                || getTopLayer().isNotEmpty();
    }
}
