/*
 * Drives a route screen whose route comes from getPlace(), with a browse view, a list view, a
 * grouped view and a picker over the route's alternate parts. The list and grouped views are built
 * by modelBuilder from the shared listState and shown as a panel dialog in activeCursor. Their
 * data arrives later through dispatcher requests, whose onResult callbacks update listState and
 * call onVectors to refresh the models. Parts are fetched lazily: items caches one fetched Route
 * per alternate, reload() sizes it when the route object changes, and handle() fills it after
 * selectItem() posts a fetch. When NavSettings is disabled at construction, the list-related
 * fields stay null and the list row is never offered.
 */
package app.browser2;

import app.core.AppContext;
import app.dialog.DialogModel;
import app.net.EventBus;
import app.factory.ComponentFactory;
import app.input.ItemException;
import app.chatlist.ThreadModel;
import app.chatlist.ScreenModel;
import app.map.MapView;
import app.locationhistory.ChatListBuilder;
import app.locationhistory.ScreenController;
import app.model.ListSelection;
import app.model.LoginRequest;
import app.model.MediaItem;
import app.model.NameRecord;
import app.model.NavSettings;
import app.model.ResourceEntry;
import app.model.ResponseHandler;
import app.model.ResultCallback;
import app.model.ResultListener;
import app.model.Route;
import app.model.RouteParser;
import app.model.RouteRequest;
import app.model.RouteListRequest;
import app.model.SearchRequest;
import app.model.StringTable;
import app.model.VectorListener;
import app.profile.ProfileInfo;
import app.tags.ProtoMessage;
import app.ui3.HelpContent;
import ui.ProgressStyle;
import app.ui4.ComponentBuilder;
import app.ui4.ComponentSpec;
import app.ui4.MapController;
import app.ui4.NavigationView2;
import app.ui4.NamedKey;
import app.ui4.TypeTag;
import photocache.ImageLoader;
import photocache.PhotoManager;

import app.input.KeyPress;
import app.net.BaseRequest;
import photocache.Task;
import app.model.LocationInfo;
import app.text.Image;
import app.ui4.LayoutSource;
import app.locationhistory.ItemList;
import java.util.Vector;

/**
 * Screen over the current route that can switch to a list mode and a grouped mode of related
 * entries, and shows a menu for picking one of the route's parts.
 */
public abstract class BrowseScreen extends PlaceActionLayer
                           implements VectorListener, ResultCallback, ResultListener, ResponseHandler {
    /**
     * Mode values. Browse is the plain route view; list and grouped are built in onEnter() from
     * listState. Modes change only through switchMode().
     */
    private static final int MODE_BROWSE     = 0;
    private static final int MODE_LIST       = 1;
    private static final int MODE_GROUPED    = 2;

    /**
     * Row action ids handled in the integer onResult: BACK_KEY_ACTION opens the part picker, and
     * PROCESS_ROUTE_ACTION opens the part whose position arrives as the parameter. Both differ
     * from the ids 400 to 413 and 606 used by the other cases there.
     */
    private static final int BACK_KEY_ACTION = 1200;
    private static final int PROCESS_ROUTE_ACTION = 1201;

    /**
     * Shared by every instance and returned by getDefaultIndex(); dismissOverlay() treats -1 as
     * "go back", which this value of 0 never triggers unless a subclass overrides
     * getDefaultIndex().
     */
    private static int defaultIndex;

    /**
     * Slot of items that handle() fills; selectItem() sets it before starting a fetch.
     */
    protected int index;
    
    /**
     * Both this and listState are created only when NavSettings is enabled, so with it disabled
     * any list or grouped path would meet null here.
     */
    private ChatListBuilder modelBuilder;
    /**
     * Holds the page and forward vectors from onVectors plus the current thread; dispatcher is
     * built over this same instance, so both read and write one state.
     */
    private ThreadModel listState;
    /**
     * One slot per alternate part of lastItem, each null until fetched, and the array itself is
     * null when the route has no alternates; reset() empties the slots but keeps the length.
     */
    protected Route[] items;
    
    /**
     * Given the current route each time list or grouped mode is entered; its proto is sent with
     * action 402.
     */
    private ProfileInfo selection;
    /**
     * Set from the context of action 409 and sent with actions 402 and 403; cleared to "" after
     * each successful result callback.
     */
    private String pendingTitle;
    /**
     * Only tested for null: a non-null filter is passed as true to buildSection. Leaving list mode
     * on back, or a successful media result, clears it.
     */
    HelpContent filter;
    private int mode = MODE_BROWSE;

    /**
     * The fetch currently in flight; handle() clears it whether or not a message came back.
     */
    private NameRecord pendingTask;
    /**
     * Route that items was sized for, compared by identity in reload(), so a different Route
     * object with the same content still rebuilds the array.
     */
    protected Route lastItem;
    /**
     * Returned by acceptsInput() and so by isMapInteractive(); onEnter() and showPartPicker() turn
     * it off, and it comes back on through switchMode() on a real mode change or when onBack()
     * closes the picker.
     */
    protected boolean interactive = true;
    
    /**
     * True while the part picker dialog is in activeCursor; onBack() checks it to close the picker
     * instead of doing its other work.
     */
    protected boolean showingMenu = false;
    
    /**
     * listModel backs grouped mode and pageModel backs list mode; each is built in onEnter() and
     * later refilled by onVectors().
     */
    private ScreenModel listModel;
    private ScreenModel pageModel;
    
    /**
     * Queues the search, route and login requests whose results return to this screen's callbacks.
     */
    private ScreenController dispatcher;
    
    /**
     * The PhotoManager passed to the constructor, used only in onVectors to load pictures for the
     * forward vector's ids.
     */
    private PhotoManager eventSink;
    
    static {
        defaultIndex = 0;
    }

    /**
     * Both constructors hand the photo manager only to initialize(), which runs after the
     * superclass constructor has finished.
     */
    protected BrowseScreen(final MapController controller, final MapView recorder, 
                   final NavigationView2 scene, final PhotoManager attach, final ImageLoader fetcher) {
        super(controller, recorder, scene, fetcher);
        initialize(controller, recorder, attach, fetcher);
    }

    protected BrowseScreen(final MapController controller, final MapView activity, 
                   final NavigationView2 navigator,  ListSelection selection, 
                   final PhotoManager booker, final ImageLoader renderer) {
        super(controller, activity, navigator, selection, renderer);
        initialize(controller, activity, booker, renderer);
    }
    
    /**
     * Both meta getters read listState's current thread, so they need NavSettings enabled; action
     * 413 uses the pair.
     */
    private String getMetaLabel() {
        return listState.getThread().getMetaLabel() ;
    }
    
    private String getMetaUrl() {
        return listState.getThread().getMetaUrl();
    }
    
    /**
     * Builds one row per alternate part: a hidden title key, plus a subtitle when usesPlural()
     * holds. Each row carries PROCESS_ROUTE_ACTION and its position i as action data, the same
     * number selectItem() takes as the part index, so for three parts the rows carry 0, 1 and 2.
     */
    private DialogModel buildPartPicker() {
        Route[] dispatch = getPlace().getAlternates();
        Vector children = new Vector(dispatch.length);
        for(int i = 0; i < dispatch.length; i++) {
            Route next = dispatch[i];
            Vector columns = new Vector();
            columns.addElement(NamedKey.createHidden(next.getLabel(), 
                                   TypeTag.TITLE));
            if(usesPlural()) {
                columns.addElement(NamedKey.createHidden(next.getSubtitle(), 
                                       TypeTag.SUBTITLE));
            }
            children.addElement(new ComponentBuilder().setItems(columns)
                    .setActionId(PROCESS_ROUTE_ACTION).setActionData(i).build());
        }
        // Uses the same two strings as the footer row from addFooterItems(), so the menu title
        // matches the row that opens it.
        String title = usesPlural() ? 
                StringTable.getString(495) 
                    : StringTable.getString(497);
        
        return new DialogModel(2, title, null, children, null, null);
    }
    
    private void initialize(final MapController engine, final 
                             MapView resources, final PhotoManager picLoader,
                             final ImageLoader imageMgr) {
        // With the setting off, none of these fields is assigned, and addExtraRows() then leaves
        // out the list-mode row because modelBuilder stays null.
        if(NavSettings.getInstance().isEnabled()) {
            selection = new ProfileInfo();
            listState = new ThreadModel();
            modelBuilder = new ChatListBuilder(null, picLoader, 
                                             imageMgr, selection);
            eventSink = picLoader;
            
            dispatcher = new ScreenController(engine, 
                                             resources, 
                                             engine.getNavigator(), 
                                             listState);
        }
    }
    
    private void showGrouped() {
        switchMode(MODE_GROUPED);
        refreshView();
    }
    
    /**
     * Changing mode reenables input and clears saved selections; asking for the current mode does
     * nothing, so reload()'s call is a no-op while already browsing.
     */
    private void switchMode(final int mode) {
        if(this.mode != mode) {
            this.mode = mode;
            setInteractive(true);
        }
    }

    /**
     * Opens the chosen part once it has been fetched. Otherwise it starts a fetch, and handle()
     * stores the result and re-issues this action. A negative action is treated as part 0.
     */
    private void selectItem(final int action) {
        Route route = getPlace();
        int diff = action < 0 ? 0 : action;
        // A slot counts as ready only when it is non-null, and reset() or a new route empties
        // every slot, so those force a new fetch.
        if(items.length > diff && items[diff] != null) {
            showingMenu = false;

            // Opens a view over just this one part, passing the projection's current view state,
            // tile span and rotation angle.
            RouteListRequest request = new RouteListRequest(new Route[] { items[diff] },
                                                      projection.getViewState(),
                                                      projection.getTileSpan(),
                                                      projection.getRotationAngle());
            host.openView(request, false).postMessage(12, (Object) null);
        } else {
            // The index has to be recorded before the task starts, because handle() writes the
            // fetched part into items[index].
            index = diff;

            // The fetch is keyed by the part's route id and reports back to this screen through
            // handle().
            pendingTask = new NameRecord(this,
                           route.getAlternates()[diff].getRouteId());

            // Shows progress with a string from the table; handle() and the result callbacks call
            // host.stop() to end it.
            host.startTask(StringTable.getString(499), 
                        pendingTask, ProgressStyle.DEFAULT, 0L);
            
            EventBus.getInstance().post(pendingTask);
        }
    }
    
    @Override
    public boolean acceptsInput() {
        return interactive;
    }

    /**
     * The index argument here is a row action id. For the two part-picker actions, the row keeps
     * only its first key and gets a caption built from the current place, so nodes [a, b, c]
     * become [a, caption]. Those rows need at least one key, and any other action passes nodes
     * through unchanged.
     */
    @Override
    public ComponentSpec rowWithKeyAt(NamedKey[] nodes, final String selected,
                        final int index, final char filter, final int count) {
        NamedKey[] selection = nodes;
        int action = index;
        if(action == PROCESS_ROUTE_ACTION || action == BACK_KEY_ACTION) {
            selection = new NamedKey[] { nodes[0], buildCaption(getPlace(),
                                                  TypeTag.KEY) };
        }
        return super.rowWithKeyAt(selection, selected, action, filter, count);
    }
    
    @Override
    public void reset() {
        // Only the fetched parts are dropped and the array keeps its length, so reload() for the
        // same route keeps it and each part is fetched again on its next selection.
        super.reset();
        if(items != null) {
            for(int i = 0; i < items.length; i++)
                items[i] = null;
        }
    }
 
    @Override
    public void handle(final ProtoMessage msg) {
        // Progress and pendingTask are cleared even for a null message, which leaves the slot
        // empty.
        host.stop();
        pendingTask = null;
        if(msg != null) {
            // Re-entering onResult with PROCESS_ROUTE_ACTION runs selectItem(index) again, which
            // now finds the slot filled and opens the part. For part 2: selectItem(2) starts the
            // fetch, handle stores items[2], and selectItem(2) opens it.
            items[index] = Route.fromProto(msg);
            onResult(PROCESS_ROUTE_ACTION, this.index, null);
        }
    }

    @Override
    public void onVectors(Vector page, Vector forward, boolean result) {
        // Only successful loads are applied. Models are rebuilt only once a view exists. pageModel
        // is checked in grouped mode too, so grouped content refreshes only after list mode has
        // built its model. The list mode loads pictures at badgeSize; other modes at
        // largeBadgeSize.
        if(result) {
            // Pictures for the forward ids are requested before the state update and whether or
            // not a view exists.
            eventSink.loadAll(RouteParser.extractIds(forward), 
                            photoListener);
            listState.update(page, forward);
            
            if(activeCursor != null && pageModel != null) {
                try {
                    if(mode == MODE_LIST) {
                        imageCache.loadAll(RouteParser
                                            .toRouteEntries(page,
                                                            ChatListBuilder
                                                                      .badgeSize),
                                          photoListener);
                        pageModel.setContent(modelBuilder.buildSection(false, listState, filter != null,
                                                                        getPlace().getLabel()).items);
                    } else {
                        imageCache.loadAll(RouteParser
                                            .toRouteEntries(page,
                                                            ChatListBuilder
                                                                      .largeBadgeSize),
                                            photoListener);
                        // Grouped content is rebuilt only while listState has a selected thread;
                        // otherwise the list model keeps its old content and only the cursor
                        // refreshes.
                        if(listState.hasSelection()) {
                            listModel.setContent(modelBuilder.buildGroup(false, listState).items);
                            
                        }
                    }
                    // Refreshes the cursor after either model is replaced, so the open dialog
                    // shows the new rows.
                    activeCursor.refresh();
                } catch(ItemException e) {}
            }
        }
    }
    /**
     * On success, applies the media item to listState, clears pendingTitle and filter, then
     * replays onVectors with the state's own threads and writers to rebuild the open model.
     * Progress stops either way.
     */
    @Override
    public void onResult(boolean flag, MediaItem load) {
        if(flag) {
            listState.apply(load);
            pendingTitle = "";
            filter = null;
            onVectors(listState.getThreads(), 
                           listState.getWriters(), flag);
        }
        host.stop();
    }
    
    /**
     * On success, queues the same search that action 401 sends, keyed by the route's last update
     * time as a decimal string, so the list reloads. Progress stops either way.
     */
    @Override
    public void onResult(boolean accepted, ResourceEntry descriptor, String path) {
        if(accepted) {
            dispatcher.enqueue(new SearchRequest(Long
                                        .toString(getPlace().getLastUpdate()), 
                                this));
            pendingTitle = "";
        }
        host.stop();
    }
    
    /**
     * Returns true for every id handled here, including 407 and 408, which do nothing else; any
     * other id goes to the superclass, whose answer is returned.
     */
    @Override
    public boolean onResult(final int id, final int parameter, final Object context) {
        boolean option = false;
        
        switch(id) {
            // Hands the picked entry to the dispatcher and moves on to grouped mode.
            case 400:
                dispatcher.onSelected(parameter, context);
                showGrouped();
                option = true;
                break;
            // Searches by the route's last update time; onEnter() fires this with parameter -1
            // each time list mode is entered.
            case 401:
                dispatcher.enqueue(new SearchRequest(Long
                                            .toString(getPlace().getLastUpdate()), 
                                    this));
                
                option = true;
                break;
            // Sends pendingTitle, the selection's proto and the filter as one route request.
            case 402:
                dispatcher.enqueue(new RouteRequest(pendingTitle, selection
                                .getProto(), null, filter, this));
                
                option = true;
                break;
            // Needs a current thread in listState, whose name is sent with pendingTitle.
            case 403:
                dispatcher.enqueue(new LoginRequest(pendingTitle, 
                                listState.getThread().getName(), this));
                option = true;
                break;
                
            case 404:
                // Starts the debug panel with a listener that forwards back to this screen.
                host.getNavigator().getControllers().getDebugPanel().start(0, new ForwardingListener(this));
                
                option = true;
                break;
            case 407:
            case 408:
                option = true;
            break;
            case 413:
                {
                    // Opens the meta link only when the thread has a label; the URL itself is not
                    // checked.
                    String rev = getMetaLabel();
                    if(rev != null) {
                        dispatcher.openLink(rev, getMetaUrl());
                    }
                }
                option = true;
            break;
            case 409:
                // The context must be a String here, or the cast throws ClassCastException.
                pendingTitle = (String)context;
                
                option = true;
            break;
            // Reached from the row that addExtraRows() adds; switches to list mode and rebuilds
            // the view.
            case 606:
                switchMode(MODE_LIST);
                refreshView();
                
                option = true;
            break;
            case BACK_KEY_ACTION:
                showPartPicker();
                
                option = true;
                break;
            case PROCESS_ROUTE_ACTION:
                selectItem(parameter);
                option = true;
                break;
            default:
                option = super.onResult(id, parameter, context);
        }
        
        return option;
    }

    /**
     * Besides setting the flag, this drops any saved selections, so each mode change starts with
     * none.
     */
    public void setInteractive(final boolean set) {
        interactive = set;
        clearSavedSelections();
    }
    
    @Override
    protected void onEnter() {
        // Input stays off after every branch below; it comes back only through switchMode() on a
        // mode change or through onBack() closing the picker.
        interactive = false;
        
        switch(mode) {
            case MODE_BROWSE:
                super.onEnter();
            break;
            case MODE_LIST:
                // List mode builds an empty section model and its dialog first, then fires action
                // 401; the search result reaches onVectors, which fills pageModel once it exists.
                selection.setRoute(getPlace());
                
                pageModel = ((ScreenModel)modelBuilder
                                          .buildSection(false, listState,
                                                                 filter != null, getPlace().getLabel()));
                
                activeCursor = ComponentFactory
                                .getInstance().createPanelDialog(pageModel, 
                                          this);
                onResult(401, -1, null);
            break;
            case MODE_GROUPED:
                selection.setRoute(getPlace());
                
                listModel = ((ScreenModel)modelBuilder
                                          .buildGroup(false, listState));
                // Reapplies the current thread to listState before the grouped dialog opens.
                listState.apply(listState.getThread());
                activeCursor = ComponentFactory
                                    .getInstance().createPanelDialog(listModel, 
                                          this);
            break;
        }
    }

    protected void showPartPicker() {
        showingMenu = true;
        interactive = false;
        
        // Replaces whatever cursor was open with the picker dialog, which starts at index -1
        // instead of the first row.
        activeCursor = ComponentFactory
                            .getInstance().createDialog(buildPartPicker(), this);
        
        activeCursor.setSelectedIndex(-1);
    }

    /**
     * A default index of -1 sends the screen back. Otherwise it selects that route, reloads (which
     * resets to browse mode and resizes items on a new route), and shows the picker only when
     * there are at least two parts. With three alternates the picker opens; with one it does not.
     */
    public void dismissOverlay() {
        int destination = getDefaultIndex();
        if(destination != -1) {
            setIndex(destination);
            reload();
            int total = getPlace().getAlternateCount();
            
            if(total > 1) {
                showPartPicker();
            }
        } else 
            onBack();
    }
    
    @Override
    protected void addExtraRows(Route route, Vector actions) {
        // The list-mode row needs both a known last update time (not -1) and the NavSettings-built
        // modelBuilder.
        if(route.getLastUpdate() != -1 && modelBuilder != null) {
            actions.addElement(buildTextRow(StringTable.getString(76), 606));
        }
    }
    
    @Override
    protected void addFooterItems(final Route route, 
                        final Vector actions) {
        // With exactly one alternate, the row opens the part directly, since selectItem() treats
        // any negative index as part 0; with more, it opens the picker.
        if(route.hasAlternates()) {
            int id = route.getAlternateCount() == 1 ? PROCESS_ROUTE_ACTION
                                : BACK_KEY_ACTION;
            actions.addElement(buildTextRow(usesPlural() ? 
                                          StringTable.getString(495) 
                                              : StringTable.getString(497), 
                                          id));
        }
    }
    
    /**
     * Called by onBack() when there is no mode to step back from and no picker to close; empty
     * here.
     */
    protected void onIdle() {
    }

    @Override
    public void onBack() {
        // Stepping back through modes happens only on touch UIs: grouped goes to list, and list
        // goes to browse while clearing filter.
        if(AppContext.getInstance().isTouchUi() 
                && mode != MODE_BROWSE) {
            if(mode == MODE_GROUPED) {
                switchMode(MODE_LIST);
            } else if(mode == MODE_LIST) {
                switchMode(MODE_BROWSE);
                filter = null;
            }
            refreshView();
        } else if(showingMenu) {
            showingMenu = false;
            interactive = true;
            
            host.stop();
            activeCursor.close();
            
            reload();
        } else {
            onIdle();
        }
    }
    
    protected int getDefaultIndex() {
        return defaultIndex;
    }

    /**
     * Always returns to browse mode. The items array is rebuilt only when the route object has
     * changed, so fetched parts survive reloads of the same route; it is null when there are no
     * alternates.
     */
    @Override
    public void reload() {
        switchMode(MODE_BROWSE);
        
        Route route = getPlace();
        if(lastItem != route) {
            items = (route == null || !route.hasAlternates()) 
                            ? null
                                : new Route[route.getAlternateCount()];
            
            lastItem = route;
        }
        
        super.reload();
    }

    /** no key of its own: the keys go to the cursor and the overlay */
    protected boolean handleKey(KeyPress key) {
        return false;
    }

    /**
     * Counts rows in the superclass's model; isNavigable() reports the same answer.
     */
    protected boolean hasMultipleItems() {
        return model.getCount() > 1;
    }

    protected boolean isFixed() {
        return false;
    }

    /** a finished task; not handled here */
    public boolean onTaskDone(Task task) {
        return false;
    }

    /** reports the selected item */
    protected void confirmSelection() {
        activate(6);
    }

    protected ComponentSpec buildRow(Route route, String query) {
        // Ignores the route and makes a plain text row of the query with action 0.
        return buildTextRow(query, 0);
    }

    public boolean allowsSelection() {
        return isSelectable();
    }

    public boolean isNavigable() {
        return hasMultipleItems();
    }

    public boolean isPrimary() {
        return false;
    }

    /**
     * Follows acceptsInput(), so map input is off whenever the screen has turned input off.
     */
    public boolean isMapInteractive() {
        return acceptsInput();
    }

    public boolean isKindNine() {
        // True only when getViewType() returns 9.
        return getViewType() == 9;
    }

    /**
     * Reports the superclass's busy state.
     */
    public boolean isLocked() {
        return isBusy();
    }

    public boolean isClickable() {
        return false;
    }

    protected boolean detectLegacy() {
        return false;
    }

    public Image getIcon() {
        // The icon is the background image and the summary is the status text; getItems() offers
        // no list.
        return getBackground();
    }

    public String getSummary() {
        return getStatusText();
    }

    public ItemList getItems() {
        return null;
    }

    /** leaves the details of the current item */
    protected void exitDetails() {
        // Delegates to clearOverlay().
        clearOverlay();
    }

    /** lifecycle hooks that subclasses extend */
    public void tick() {
    }

    public void onCleared() {
    }

    public void onClose() {
    }

    public void onDeactivate() {
    }

    public void onDestroy() {
    }

    public void onHidden() {
    }
}
