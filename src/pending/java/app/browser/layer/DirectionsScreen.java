/*
 * Shows a details layer for the map's current entry location, gathering its data from two
 * background sources that run side by side. Binding a viewport resets the state and starts a
 * location task (only when DeviceCapabilities reports location support) and a paged lookup
 * request. Each source's callback clears its own flag (awaiting or searching), and updateState
 * refreshes the layer only once both are clear. The lookup result fills endpoints, pageId and
 * entries, which createMenu, buildMenu and onCommand then read to build labels and actions.
 * Entries open directly or through a route list dialog, and unloaded ones are fetched first.
 */
package app.browser.layer;

import app.core.AppContext;
import app.factory.ComponentFactory;
import app.input.KeyPress;
import logging.Logger;
import context.LocationFactory;
import context.ViewContext;
import app.model.TextJoin;
import app.strings.DeviceCapabilities;
import core.ItemCollection;
import core.ItemListener;
import core.ItemSpec;
import core.ItemStore;
import core.ItemTask;
import app.mapview.MapViewport;
import app.strings.Place;
import app.strings.ResourceStrings;
import core.ScreenInfo;
import core.TextFlags;
import app.dialog.DialogModel;
import dialog.ListBuilder;
import dialog.ListContent;
import dialog.ListMenu;
import feature.FeatureFlags;
import app.geo.GeoPoint;
import lookup.LocationTask;
import lookup.TaskHelper;
import lookup.TaskListener;
import app.tags.ProtoMessage;
import model.ItemUtil;
import app.handlers.PagedRequest;
import request.RequestListener;
import app.handlers.ResultCallback;
import storage.RouteStore;
import storage.SavedRoute;
import task.TaskQueue;
import html.TextUtil;
import ui.ProgressStyle;
import view.IconChars;
import app.mapview.ItemKey;
import view.MapHost;
import app.mapview.MenuItem;
import app.mapview.MenuItemBuilder;
import app.mapview.NavigationPanel;
import app.mapview.StyleConstants;
import view.ViewState;

import java.util.Vector;

public class DirectionsScreen extends Layer implements TaskListener, RequestListener, ItemListener {
    /**
     * The buffer sizes are static, so every instance overwrites them for all others. Example: if
     * scale(32) gives 48 and the screen size is 200, the size is max(48, 400) = 400 and the limit
     * is 400 * 3 / 2 = 600. useAlternates is true only for a non-null, non-empty imported array.
     */
    public DirectionsScreen(MapHost host, ViewContext context,
                                    NavigationPanel parent, MapViewport viewport,
                                    boolean closeOnDone,
                                    String[] imported) {
        super(host, context, parent, viewport);
        this.closeOnDone = closeOnDone;
        this.altEndpoints = imported;
        this.useAlternates = imported != null && imported.length > 0;

        DirectionsScreen.tileBufferSize = Math.max(AppContext.getInstance().scale(32),
            ScreenInfo.get(false).getSize() * 2);
        DirectionsScreen.tileBufferLimit = DirectionsScreen.tileBufferSize * 3 / 2;
    }

    /**
     * Clears everything a previous bind left behind. pendingStart is the inverse of useAlternates,
     * so a screen built from imported endpoints never sets task sizes and never shows a task
     * summary in createMenu.
     */
    private void resetState() {
        this.viewport.setState((byte) 1);
        this.endpoints = null;
        this.resultReady = false;
        this.request = null;
        this.task = null;
        this.pendingStart = !this.useAlternates;
    }

    /**
     * pendingRefresh marks the route list dialog as open, so handleBack closes it and re-shows
     * this layer instead of leaving. busy is cleared while the list is up.
     */
    private void requestRoute() {
        this.pendingRefresh = true;
        this.busy = false;
        Vector actions = new Vector();
        // 1201 opens the selected entry
        ResultCallback.appendItems(this.entries, actions, 1201);
        DialogModel config = new DialogModel(
            2,
            ResourceStrings.getString(497),
            null,
            actions,
            null,
            null
        );
        this.dialog = ComponentFactory.getInstance().createDialog(config, this);
        this.dialog.select(-1);
    }

    /**
     * The flags are set before the task starts and before the request is queued, so a callback
     * that arrives at once still finds its flag set and clears it. The request is created whether
     * or not location is supported, but the task is created only when it is, so task stays null on
     * devices without location support.
     */
    private void startLookup() {
        TaskQueue queue = TaskQueue.getInstance();
        this.task = null;
        this.request = null;
        this.searching = false;
        this.awaiting = false;

        if (DeviceCapabilities.isLocationSupported()) {
            this.awaiting = true;
            this.task = createTask(this, getLocation());
            // Only screens without imported endpoints get the buffer sizes computed in the
            // constructor.
            if (this.pendingStart) {
                this.task.setSizes(DirectionsScreen.tileBufferLimit, DirectionsScreen.tileBufferSize);
            }
        }

        this.searching = true;
        this.request = createRequest(getLocation());

        if (this.task != null) {
            this.task.setVisible(false);
            this.task.start();
        }
        if (this.request != null) {
            queue.add(this.request);
        }
    }

    /**
     * A null or empty vector leaves the current entries as they were, which may be null. The items
     * are copied into a new vector, so later setElementAt calls in onItemLoaded change only this
     * copy.
     */
    private void storeEntries(Vector items) {
        if (items == null || items.size() <= 0) return;

        this.entries = new Vector(items.size());
        for (int i = 0; i < items.size(); i++) {
            this.entries.addElement(items.elementAt(i));
        }

        // Reads endpoints[0], so it depends on onLookupResult setting endpoints before it calls
        // this method. When online, the alternate labels become the first endpoint plus the title
        // from buildTitle.
        if (!this.offline) {
            this.altEndpoints = new String[]{this.endpoints[0], buildTitle()};
            this.useAlternates = true;
        }
    }

    private void updateState() {
        synchronized (this.lock) {
            // refresh only once both the lookup and the location task are finished
            if (!this.awaiting && !this.searching) {
                this.busy = true;
                // Expands only from viewport state 1. In other states the layer is just
                // invalidated.
                if (this.viewport.getState() == 1) {
                    expand();
                }
                invalidate();
            }
        }
    }

    /**
     * Without endpoints the coordinates are scaled down by one million and joined with a comma.
     * Example: a latitude of 37500000 and a longitude of -122250000 give "37.5,-122.25".
     */
    private String describeLocation() {
        String description;
        if (this.endpoints != null) {
            description = TextJoin.join(this.endpoints[0], this.endpoints[1]);
        } else {
            GeoPoint location = getLocation();
            description = "" + (location.getLatitude() / 1000000.0f) + "," + (location.getLongitude() / 1000000.0f);
        }
        return description;
    }

    /**
     * Field 1 must equal 0 for the entry to count as loaded. A missing field defaults to -1, and
     * any other value yields null, which makes openItem fetch the entry by the label from field
     * 10.
     */
    private ItemSpec itemAt(int index) {
        ProtoMessage item = (ProtoMessage) this.entries.elementAt(index);
        return ItemUtil.getInt(item, 1, -1) == 0 ? ItemSpec.fromItem(item) : null;
    }

    private String labelAt(int index) {
        return ItemUtil.getString((ProtoMessage) this.entries.elementAt(index), 10);
    }

    /**
     * editable is true for the layer content (createContent) and false for the menu panel
     * (buildMenu). The items vector holds a placeholder while searching, both endpoints after a
     * lookup, and a fallback string otherwise. Empty strings are skipped when they are turned into
     * labels.
     */
    private MenuItem createMenu(boolean editable) {
        Vector items = new Vector();

        if (this.searching) {
            items.addElement(ResourceStrings.getString(502));
        } else if (this.endpoints != null) {
            for (int i = 0; i < this.endpoints.length; i++) {
                items.addElement(this.endpoints[i]);
            }
        } else {
            items.addElement(ResourceStrings.getString(869));
        }

        MenuItemBuilder builder = new MenuItemBuilder();
        Vector labels = new Vector(2);

        if (editable) {
            if (!this.useAlternates) {
                NavEntry current = (NavEntry) this.viewport.currentEntry();
                if (current.getTitle() != null) {
                    labels.addElement(ItemKey.create(current.getTitle(), StyleConstants.TITLE));
                }
                if (!items.isEmpty() && !TextUtil.isEmpty((String) items.elementAt(0))) {
                    labels.addElement(ItemKey.create((String) items.elementAt(0), StyleConstants.SUBTITLE));
                }
                if (items.size() > 1 && !TextUtil.isEmpty((String) items.elementAt(1))) {
                    labels.addElement(ItemKey.create((String) items.elementAt(1), StyleConstants.SUBTITLE));
                }
            } else {
                labels.addElement(ItemKey.create(this.altEndpoints[0], StyleConstants.TITLE));
                for (int i = 1; i < this.altEndpoints.length; i++) {
                    labels.addElement(ItemKey.create(this.altEndpoints[i], StyleConstants.ALT_SUBTITLE));
                }
            }
        } else {
            // In the panel, the alternate labels are used only when there are no entries or the
            // screen is offline. Otherwise the lookup endpoints are shown.
            if (this.useAlternates && (!hasEntries() || this.offline)) {
                labels.addElement(ItemKey.create(this.altEndpoints[0], StyleConstants.HEADER));
                for (int i = 1; i < this.altEndpoints.length; i++) {
                    labels.addElement(ItemKey.create(this.altEndpoints[i], StyleConstants.HEADER_DETAIL));
                }
            } else {
                if (!items.isEmpty() && !TextUtil.isEmpty((String) items.elementAt(0))) {
                    labels.addElement(ItemKey.create((String) items.elementAt(0), StyleConstants.HEADER));
                }
                if (items.size() > 1 && !TextUtil.isEmpty((String) items.elementAt(1))) {
                    labels.addElement(ItemKey.create((String) items.elementAt(1), StyleConstants.HEADER));
                }
            }
            builder.setLinked(hasPageId()).setSaved(isSaved());
        }

        builder.setLabel(labels);

        // The summary is shown only after the location task has finished, and only on screens
        // started without imported endpoints.
        if (DeviceCapabilities.isLocationSupported() && this.pendingStart
            && !this.awaiting && this.task.hasSummary()) {
            builder.setSummary(this.task.getSummary());
        }

        return builder.build();
    }

    /**
     * With more than one entry, the route list opens right away. Otherwise the layer just shows.
     */
    public void begin() {
        this.viewport.setMode(0);
        show();
        if (getEntryCount() > 1) {
            requestRoute();
        }
    }

    public boolean isOffline() {
        return this.offline;
    }

    /**
     * Takes the first entry's field 3, or field 2 when field 3 is absent. With two or more
     * entries, the name is wrapped in a format string from resource 496. Returns "" when there are
     * no entries.
     */
    protected String buildTitle() {
        String str;
        if (this.entries != null && this.entries.size() >= 1) {
            ProtoMessage item = (ProtoMessage) this.entries.elementAt(0);
            str = ItemUtil.findString(item, 3);
            if (str == null) {
                str = ItemUtil.getString(item, 2);
            }
            if (this.entries.size() > 1) {
                str = TextUtil.format(ResourceStrings.getString(496), str);
            }
        } else {
            str = "";
        }
        return str;
    }

    protected boolean hasPageId() {
        return this.pageId != null;
    }

    public GeoPoint getLocation() {
        return this.viewport.currentEntry().getLocation();
    }

    public int getEntryCount() {
        return this.entries == null ? 0 : this.entries.size();
    }

    /**
     * A route counts as saved only if it has a page id, the route store finds that id, and the
     * stored route reports itself saved.
     */
    protected boolean isSaved() {
        if (!hasPageId()) return false;

        SavedRoute route = AppController.getStorage().getRouteStore().find(this.pageId);
        return route != null && route.isSaved();
    }

    @Override
    public boolean isBusy() {
        return this.busy;
    }

    /**
     * The task and the request come from protected factory methods, so a subclass can return
     * different instances without changing startLookup.
     */
    protected LocationTask createTask(TaskListener listener, GeoPoint location) {
        return new LocationTask(listener, location);
    }

    protected PagedRequest createRequest(GeoPoint location) {
        return new PagedRequest(
            AppController.getConnection(),
            location.getLatitudeE6(), location.getLongitudeE6(),
            this);
    }

    @Override
    public MenuItem createItem(ItemKey[] labels, String label, int command, char shortcut, int backCommand) {
        ItemKey[] keys = labels;

        // Rows for commands 1201 and 1200 keep only the first label and add a detail line.
        // Offline, the detail is the computed title. Online, it is altEndpoints[1], which
        // storeEntries set to that same title. Example: with three entries, the row reads the
        // first label plus the formatted title of the first entry.
        if (command == 1201 || command == 1200) {
            String title = this.offline ? buildTitle() : this.altEndpoints[1];
            keys = new ItemKey[]{labels[0], ItemKey.create(title, StyleConstants.ITEM_DETAIL)};
        }

        return super.createItem(keys, label, command, shortcut, backCommand);
    }

    @Override
    public void onLookupFailed(long session) {
        this.request = null;
        this.searching = false;
        this.endpoints = null;
        updateState();
    }

    @Override
    public void onItemLoaded(ProtoMessage raw) {
        AppController.hideProgress();
        if (raw != null) {
            this.entries.setElementAt(raw, this.selectedIndex);
            onCommand(1201, this.selectedIndex, null);
        }
    }

    @Override
    public void onLookupResult(ProtoMessage parent, Vector children, long session) {
        // Results are dropped after detaching, after a failure or reset has cleared the request,
        // or when the parent is null. In these cases searching stays as it was.
        if (!isAttached() || this.request == null || parent == null) return;

        this.searching = false;
        String from = ItemUtil.getStringAt(parent, 4, 0);
        String to = ItemUtil.getStringAt(parent, 4, 1);

        // Both endpoints come from field 4, indices 0 and 1. When both are missing, the fallback
        // string and "" are used. When only one is missing, that side becomes "", so endpoints
        // always holds two non-null strings.
        if (from == null && to == null) {
            this.endpoints = new String[]{ResourceStrings.getString(869), ""};
        } else {
            this.endpoints = new String[]{
                from == null ? "" : from,
                to == null ? "" : to};
        }

        this.pageId = ItemUtil.getString(parent, 10);
        storeEntries(children);
        updateState();
    }

    @Override
    public void onPointsReady(Vector result, GeoPoint origin, int elapsed) {
    }

    @Override
    public void onTaskDone(LocationTask task) {
        // Ignores a task that is not the current one, such as one started by an earlier bind.
        if (!isAttached() || task == null || task != this.task) return;

        this.awaiting = false;
        this.resultReady = task.isSuccessful();
        updateState();
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    @Override
    protected void bind(MapViewport viewport) {
        this.viewport = viewport;
        resetState();
        startLookup();
        invalidate();
    }

    // command ids are the ones given to the menu items in buildMenu and requestRoute
    @Override
    public boolean onCommand(int command, int index, Object payload) {
        switch (command) {
            case 1:
                setActive(false);
                closeMenu();
                break;

            case 412:
                closeMenu();
                AppController.createGeofence(getLocation(), this.endpoints);
                break;

            case 600:
                closeMenu();
                AppController.openTracking(getLocation());
                TaskHelper.reset();
                break;

            // Stores the location as an item, named from the endpoints or from a default string,
            // then closes the layer.
            case 601:
                String nickname = this.endpoints == null ? ResourceStrings.getString(206) :
                    TextJoin.join(this.endpoints[0], this.endpoints[1]);
                ItemStore.getInstance().add(ItemSpec.fromLocation(getLocation(), nickname));
                AppController.close(this);
                break;

            case 602:
                closeMenu();
                AppController.openLink("9", getEntry().getLocation().toString());
                break;

            // Offline, the current place is shared. Without endpoints, an unnamed place is shared.
            // Otherwise the place is named with both endpoints joined.
            case 603:
                closeMenu();
                Place share = this.offline ? Place.ofCurrent(getLocation()) :
                    this.endpoints == null ? Place.of(getLocation()) :
                        Place.named(getLocation(),
                            TextJoin.join(this.endpoints[0], this.endpoints[1]));
                AppController.sendPlace(null, share, AppController.getDefaultContact());
                break;

            case 604:
                Logger.log((short) 69, "n", "c");
                closeMenu();
                Place trip = this.endpoints == null ? Place.of(getLocation()) :
                    Place.named(getLocation(), this.endpoints[0]);
                AppController.addToTrip(trip, 0);
                break;

            case 1200:
                requestRoute();
                break;

            case 1201:
                openItem(index);
                break;

            // Saves the route under pageId as saved, with its description and encoded position.
            // The navigator is initialised if none is active, the route is synced with "c", and it
            // is made current and opened.
            case 1400: {
                SavedRoute route = new SavedRoute();
                route.setId(this.pageId);
                route.setDescription(describeLocation());
                route.setSaved(true);
                route.setPosition(LocationFactory.encode(getLocation()));

                RouteStore store = AppController.getStorage().getRouteStore();
                store.save(route);

                if (AppController.getNavigator().getActive() == null) {
                    AppController.getNavigator().init(false);
                }
                AppController.getStorage().sync("c", this.pageId);
                store.setCurrent(this.pageId);
                AppController.getNavigator().openRoute(this.pageId);
                break;
            }

            // Un-saving keeps the stored route and only flips its flag before syncing with "d". A
            // missing route is ignored.
            case 1401: {
                RouteStore store = AppController.getStorage().getRouteStore();
                SavedRoute route = store.find(this.pageId);
                if (route != null) {
                    route.setSaved(false);
                    store.save(route);
                    AppController.getStorage().sync("d", this.pageId);
                }
                break;
            }

            case 1500:
                closeMenu();
                String sharedLabel = this.endpoints != null ?
                    TextJoin.join(this.endpoints[0], this.endpoints[1]) : null;
                AppController.zoomTo(getLocation(), sharedLabel);
                break;

            default:
                break;
        }

        // Every command other than -1 is logged and reported as handled, including ids that reach
        // the default case. Status rows built with -1 therefore return false.
        if (command != -1) {
            Logger.log((short) 16, "c", Logger.format(new String[]{"a=s", "i=" + command}));
            return true;
        }
        return false;
    }

    @Override
    protected boolean onKeyEvent(KeyPress event) {
        boolean handled;
        if (event.getKeyCode() == 8 && this.viewport.getState() == 1) {
            AppController.close(this);
            handled = false;
        } else if (this.viewport.getState() == 0
            || event.getKeyCode() != 7
            || this.viewport.getState() != 1) {
            handled = false;
        } else {
            show();
            handled = true;
        }
        return handled;
    }

    @Override
    protected void buildMenu() {
        // The actions are added in a fixed order: default actions, share, an optional trip action,
        // location status, lookup status, link, an optional geofence option and an optional zoom
        // action.
        this.busy = false;
        ListMenu panel = new ListMenu(createMenu(false), null);

        Vector actions = new Vector();
        addDefaultActions(actions);
        actions.addElement(createCommand(ResourceStrings.getString(391), 603));

        if (!this.offline && canAddPlace(getLocation())) {
            actions.addElement(createCommand(ResourceStrings.getString(553), 604));
        }

        // While awaiting, the row shows a waiting status. A successful task offers tracking (600).
        // A failed task shows a different status. Both status rows use command -1, so selecting
        // them does nothing.
        if (DeviceCapabilities.isLocationSupported()) {
            if (this.awaiting) {
                actions.addElement(createItem(new ItemKey[]{ItemKey.create(ResourceStrings.getString(111), StyleConstants.STATUS)}, null, -1, IconChars.LOCATE, 4));
            } else if (this.resultReady) {
                actions.addElement(createCommand(ResourceStrings.getString(790), 600));
            } else {
                actions.addElement(createItem(new ItemKey[]{ItemKey.create(ResourceStrings.getString(795), StyleConstants.STATUS)}, null, -1, IconChars.LOCATE, 4));
            }
        }

        if (this.searching) {
            actions.addElement(createItem(new ItemKey[]{ItemKey.create(ResourceStrings.getString(110), StyleConstants.STATUS)}, null, -1, IconChars.SEARCH, 4));
        } else if (hasEntries()) {
            // A single entry opens directly with 1201. Several entries first open the route list
            // with 1200.
            int command = this.entries.size() == 1 ? 1201 : 1200;
            actions.addElement(createCommand(ResourceStrings.getString(497), command));
        }

        if (hasPageId()) {
        }

        actions.addElement(createCommand(ResourceStrings.getString(682), 602));

        if (DeviceCapabilities.getInstance().supportsAdvanced() && (FeatureFlags.current.isEnabled() || this.offline)) {
            actions.addElement(createItem(new ItemKey[]{ItemKey.create(ResourceStrings.getString(227), StyleConstants.OPTION)}, null, 412, IconChars.MORE, 4));
        }

        if (AppController.getZones().contains(2, getLocation(), false)) {
            actions.addElement(createCommand(ResourceStrings.getString(630), 1500));
        }

        this.dialog = ComponentFactory.getInstance().createDialog(new DialogModel(null, panel, actions, null), this);
    }

    @Override
    protected int getTopInset(TextFlags flags) {
        return 0;
    }

    @Override
    protected void detach(ViewState view) {
    }

    @Override
    public void handleBack() {
        if (this.pendingRefresh) {
            this.pendingRefresh = false;
            this.busy = true;
            AppController.hideProgress();
            this.dialog.close();
            show();
        } else {
            super.handleBack();
        }
    }

    @Override
    public int getLeftInset(TextFlags flags) {
        return 0;
    }

    @Override
    public int getType() {
        return 13;
    }

    @Override
    public int getRightInset(TextFlags flags) {
        return 0;
    }

    @Override
    protected int getBottomInset(TextFlags flags) {
        return 0;
    }

    @Override
    public void attach(ViewState view) {
    }

    @Override
    protected boolean isScrollable() {
        return false;
    }

    @Override
    public void onComplete() {
        if (this.closeOnDone) {
            super.onComplete();
            AppController.close(this);
        }
    }

    @Override
    protected boolean isCloseable() {
        return false;
    }

    @Override
    protected void onHide() {
    }

    /**
     * A negative index is treated as 0. A loaded entry opens as a one-item collection sized to the
     * current map state. An unloaded entry is fetched by its label, with selectedIndex remembered
     * so onItemLoaded can put the result back and retry.
     */
    public void openItem(int index) {
        int selected = index < 0 ? 0 : index;
        ItemSpec spec = itemAt(selected);

        if (spec != null) {
            this.pendingRefresh = false;
            ItemCollection collection = new ItemCollection(
                new ItemSpec[]{spec},
                this.mapState.getZoom(),
                this.mapState.getWidth(),
                this.mapState.getHeight()
            );
            AppController.getNavigator().open(collection, true).dispatch(12, null);
        } else {
            this.selectedIndex = selected;
            ItemTask task = new ItemTask(this, labelAt(selected));
            AppController.showProgress(ResourceStrings.getString(501), task, ProgressStyle.DEFAULT, 0L);
            TaskQueue.getInstance().add(task);
        }
    }

    @Override
    protected void onLocationChanged() {
        if (!this.viewport.entryAt(0).getLocation().equals(this.mapState.getCenter())) {
            AppController.close(this);
        }
    }

    @Override
    protected void onReset() {
    }

    @Override
    protected ListContent createContent() {
        return ListBuilder.getInstance().build(createMenu(true), this, false);
    }

    @Override
    public String getHint() {
        return isShown() && !AppContext.getInstance().isTouchUi()
            ? TextUtil.format(ResourceStrings.getString(586), " ")
            : null;
    }

    public boolean hasEntries() {
        return getEntryCount() > 0;
    }

    /**
     * Set while the lookup request is pending. Cleared by a result or a failure.
     */
    private boolean searching;
    protected Vector entries;
    /**
     * Either null or two non-null strings. The first is the "from" side and the second the "to"
     * side of the lookup result.
     */
    private String[] endpoints;
    private String pageId;
    private boolean resultReady;
    /**
     * Set while the location task is pending. Cleared in onTaskDone.
     */
    private boolean awaiting;

    private LocationTask task;
    private PagedRequest request;
    private boolean offline;
    private boolean closeOnDone;
    private boolean pendingStart;

    /**
     * Labels used instead of the lookup endpoints. They come from the constructor or, when online,
     * from storeEntries.
     */
    private String[] altEndpoints;
    private boolean useAlternates;
    private static int tileBufferSize;
    private static int tileBufferLimit;

    /**
     * Index of the entry being fetched by openItem. onItemLoaded writes the fetched message back
     * at this index.
     */
    private int selectedIndex = 0;
    private boolean busy = false;
    private boolean pendingRefresh = false;
    /**
     * Guards updateState, which both callbacks may call.
     */
    private final Object lock = new Object();
}
