/*
 * Map layer that shows one track leg for a single media item, plus a panel listing the related
 * public updates. The constructor seeds the thread model with the media item and wraps the leg in
 * a one-item ItemList at priority 1. layoutItems later gathers the updates of a public route,
 * starts photo loads and creates the panel dialog, which refreshLayers rebuilds when new data
 * arrives. Action 409 stores entered text and action 403 sends it with the current thread name as
 * a login request. A touch button opens the first message.
 */
package app.browser2;

import logging.Logger;
import app.core.AppContext;
import app.dialogs.ActionArgs;
import app.chatlist.ScreenModel;
import dialog.ViewHandle;
import dialog.ViewFactory;
import app.chatlist.ThreadModel;
import app.factory.ComponentFactory;
import app.input.ItemException;
import app.input.KeyPress;
import app.locationhistory.AbstractLocationSetting;
import app.locationhistory.ChatListBuilder;
import app.locationhistory.ScreenController;
import app.map.MapView;
import app.profile.ProfileInfo;
import app.render.PhotoImageFactory;
import app.photos.PhotoRef;
import app.model.ItemList;
import app.model.ListSelection;
import app.model.LocationInfo;
import app.model.LoginRequest;
import app.model.MediaItem;
import app.model.ResourceEntry;
import app.model.ResultListener;
import app.model.Route;
import app.model.RouteLeg;
import app.model.RouteParser;
import app.ui4.TimeFormat;
import app.overlay.OverlayItem;
import photocache.ImageLoader;
import photocache.PhotoKey;
import photocache.PhotoManager;
import photocache.Task;
import app.text.Image;
import app.ui3.MainController;
import app.ui4.CanvasBounds;
import app.ui4.ComponentBuilder;
import app.ui4.ComponentSpec;
import app.ui4.LayoutFactory;
import app.ui4.MapController;
import app.ui4.NavigationView2;
import app.ui4.NamedKey;
import app.ui4.StyleResolver;
import app.ui4.TextSpan;
import app.ui4.TypeTag;
import app.ui4.UiHelper;
import app.layers.LayerHelper;
import app.layers.LayerModel;
import html.TextUtil;

import java.util.Vector;

public class TrackMapScreen extends PlaceActionLayer implements Task, ResultListener {
    private final MediaItem mediaItem;
    /**
     * Touch button made by prepareDialog; onAction matches incoming args against it by identity.
     */
    private ViewHandle dialog;
    private final ScreenController screenController;
    private final ChatListBuilder listBuilder;
    private final PhotoManager layerRenderer;
    private final LayerModel scrollbar;
    /**
     * Group built by layoutItems. While it is null, refreshLayers leaves the panel alone.
     */
    private ScreenModel currentFeatureSet;
    private final PhotoImageFactory eventQueue;
    private final ImageLoader layerUpdater;
    /**
     * Thread name taken in layoutItems and sent with the login request for action 403.
     */
    private String currentName;
    private final StyleResolver painter;
    private final LayoutFactory labelQueue;
    private final ProfileInfo cacheBuilder;
    private final ThreadModel selectionModel;
    private boolean active = true;
    /**
     * Text that arrives with action 409. Action 403 sends it, and a successful result sets it back
     * to empty.
     */
    private String searchText;
    private final LayerHelper rowFactory;

    public TrackMapScreen(MapController e_, MapView nView, NavigationView2 nav, LayerModel sHelper_, PhotoManager ioScheduler, ImageLoader dispatcher_, Route f_,
                            MainController b_, MediaItem msg_) {
        super(e_, nView, nav, dispatcher_);
        this.mediaItem = msg_;
        this.layerRenderer = ioScheduler;
        this.eventQueue = new PhotoImageFactory(ioScheduler, null, UiHelper.sizeMultiplier);
        this.layerUpdater = dispatcher_;
        this.painter = new StyleResolver(dispatcher_);
        this.labelQueue = new PhotoImageFactory(ioScheduler, null, UiHelper.sizeMultiplier);
        this.cacheBuilder = new ProfileInfo();
        this.listBuilder = new ChatListBuilder(null, ioScheduler, dispatcher_, cacheBuilder);
        this.selectionModel = new ThreadModel();
        screenController = new ScreenController(e_, nView, b_, selectionModel);
        // Runs before createList. The refreshLayers call inside it skips the panel rebuild because
        // currentFeatureSet is still null; selecting entry 0 then acts on the thread model just
        // filled.
        initStore(msg_);
        RouteLeg ae_ = (RouteLeg) f_;
        scrollbar = sHelper_;
        createList(nView, ae_, sHelper_);
        // Built last, from the inherited host and the layer model; buildOverlay and createCursor
        // use it.
        rowFactory = new LayerHelper(host, sHelper_);
    }

    /**
     * Disposes any earlier button first, so repeated isTouchEnabled calls leave at most one
     * button.
     */
    private void prepareDialog() {
        dismissDialog();
        dialog = ViewFactory.getInstance().createTouchscreenButton(0, 0, 11, this);
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dispose();
            dialog = null;
        }
    }

    /**
     * Adds a PhotoKey for the stored gaia id to the caller's vector, which is changed in place,
     * then loads every key in it with refreshListener.
     */
    private void loadPhotos(Vector v_) {
        long gaiaid = AbstractLocationSetting.readGaiaId();
        PhotoKey l_ = new PhotoKey(null, new Long(gaiaid));
        v_.addElement(l_);
        layerRenderer.loadAll(v_, refreshListener);
    }

    /**
     * Replaces the model with a one-item list that holds the leg at index 0 and priority 1; the
     * cast in getTrackList depends on this type.
     */
    private void createList(MapView nView, RouteLeg ae_, LayerModel sHelper_) {
        ItemList container_ = new ItemList(sHelper_, null, nView);
        container_.add(ae_);
        container_.setIndex(0);
        model = container_;
        model.setPriority((byte) 1);
    }

    /**
     * Passes the one media item as v5 with an empty v6, then selects entry 0 of the thread model.
     */
    private void initStore(MediaItem item) {
        Vector items = new Vector(1);
        items.addElement(item);
        refreshLayers(items, new Vector(0));
        selectionModel.select(0);
    }

    // marks the leg whose id matches as live
    private void markLiveLeg(String y_) {
        // A null id is ignored. Only the first leg with a matching key is marked, and no leg
        // changes when none matches.
        if (y_ == null) return;
        for (int i = 0; i < model.getCount(); i++) {
            RouteLeg ae_ = (RouteLeg) model.getItem(i);
            if (ae_.getKey().equals(y_)) {
                ae_.setLive(true);
                return;
            }
        }
    }

    /**
     * Once started the index is read as extra info; before that the leg is asked to create it. An
     * index of -1 means no icon, which drawCell treats as nothing to draw and extentOf as offset
     * 0.
     */
    private Image getIcon(LocationInfo j_) {
        RouteLeg ae_ = (RouteLeg) j_;
        int iconIndex;
        if (started)
            iconIndex = ae_.getExtraInfo();
        else
            iconIndex = ae_.getOrCreateInfo();
        if (iconIndex == -1) return null;
        return scrollbar.getImage(iconIndex);
    }

    @Override
    protected boolean isHidden() {
        return false;
    }

    @Override
    public boolean isTouchEnabled() {
        prepareDialog();
        return super.isTouchEnabled();
    }

    @Override
    public boolean hasSelection() {
        return active;
    }

    @Override
    public int sizeOf(LocationInfo j_) {
        return 0;
    }

    @Override
    protected ComponentSpec buildHeaderRow(Route f_, String mapIdx) {
        // Read once so the elapsed time below uses a single instant: now 5000 and a timestamp of
        // 2000 pass 3000 to formatDuration.
        long currentTime = AppContext.getInstance().getClock().now();
        RouteLeg ae_ = (RouteLeg) f_;
        // Requests the media item's picture with iconListener before the row is built; the left
        // edge below asks labelQueue for the same size separately.
        PublicUpdatesLayer.sendPublicUpdate(new PhotoRef(mediaItem.getSize(), UiHelper.sizeMultiplier), layerRenderer, iconListener);
        // Entries in order: the hidden display name, the detour text if any, the hidden elapsed
        // time, and the payload label if any.
        Vector states = new Vector(4);
        states.addElement(NamedKey.createHidden(mediaItem.getDisplayName(), TypeTag.HIDDEN));
        String timeStamp = ae_.getDetourText();
        if ((timeStamp != null) && (!TextUtil.isEmpty(timeStamp))) {
            states.addElement(NamedKey.create(timeStamp, TypeTag.TEXT));
        }
        long timestamp = mediaItem.getTimestamp();
        String extraAltitude = TimeFormat.formatDuration(currentTime - timestamp);
        states.addElement(NamedKey.createHidden(extraAltitude, TypeTag.TEXT));
        String name3 = mediaItem.getPayload().getLabel();
        if (!TextUtil.isEmpty(name3)) {
            states.addElement(NamedKey.createHidden(name3, TypeTag.TEXT));
        }
        // Column count 0, with the media picture as the left edge; a right edge is set only when
        // buildThumbnail returns a span.
        ComponentBuilder g_ = new ComponentBuilder()
            .setItems(states).setColumnCount(0)
            .setLeftEdge(TextSpan.ofSource(new PhotoRef(mediaItem.getSize(), UiHelper.sizeMultiplier), labelQueue));
        TextSpan n_ = buildThumbnail(ae_, painter);
        if (n_ != null)
            g_.setRightEdge(n_);
        return g_.build();
    }

    @Override
    public void dispose() {
        super.dispose();
        dismissDialog();
    }

    @Override
    protected void bindModel(ListSelection bg_) {
        this.model = bg_;
    }

    public void refreshLayers(Vector v5, Vector v6) {
        // Ids from v6 go to layerRenderer. Picture requests of v5, at badgeSize, go to
        // layerUpdater.
        layerRenderer.loadAll(RouteParser.extractIds(v6), photoListener);
        layerUpdater.loadAll(RouteParser.toRouteEntries(v5, ChatListBuilder.badgeSize), photoListener);
        // The thread model is updated after both loads are queued and before the group is rebuilt
        // from it below.
        selectionModel.update(v5, v6);
        // The feature set is rebuilt only after layoutItems has created both the set and the
        // layer. An ItemException skips the cursor refresh.
        if ((activeCursor != null) && (currentFeatureSet != null))
            try {
                currentFeatureSet.setContent(listBuilder.buildGroup(true, selectionModel).items);
                activeCursor.refresh();
            } catch (ItemException ru_) {
            }
    }

    @Override
    protected void drawCell(CanvasBounds canvas, LocationInfo j_, int pageNum, int py_, int pz_) {
        // Draws nothing without a canvas or an icon. The icon is centered on the point: a 20x10
        // icon at (100, 50) is drawn from (90, 45).
        if (canvas == null) return;
        Image icon = getIcon(j_);
        if (icon != null)
            canvas.getOverlay().drawImage(icon, pageNum - icon.getWidth() / 2, py_ - icon.getHeight() / 2);
    }

    @Override
    public void onResult(boolean zd, ResourceEntry s6, String ae_) {
        // Every result clears the profile key and resets the host. Only a success marks the named
        // leg live, lays the panel out again and clears the entered text.
        cacheBuilder.setKey("");
        host.reset();
        if (zd) {
            markLiveLeg(ae_);
            layoutItems();
            searchText = "";
        }
    }

    @Override
    public boolean onResult(int action, int n_, Object userData) {
        switch (action) {
        // Sends the text from the last 409 with the current thread name. It passes this layer,
        // which implements ResultListener, as the third argument.
        case 403:
            LoginRequest request = new LoginRequest(searchText, currentName, this);
            screenController.enqueue(request);
            return true;
        case 409:
            // The cast needs userData to be a String for action 409.
            searchText = (String) userData;
            return true;
        default:
            return super.onResult(action, n_, userData);
        }
    }

    @Override
    protected boolean handleKey(KeyPress ag_) {
        // '#' jumps to the first public update, yet the key is still reported as unhandled.
        if (ag_.asChar() == '#')
            goToFirst();
        return false;
    }

    @Override
    public boolean onAction(ActionArgs d_) {
        // Only the touch button from prepareDialog opens the first message; any other action goes
        // to the superclass.
        if ((dialog != null) && (d_ == dialog)) {
            screenController.openFirstMessage();
            return true;
        }
        return super.onAction(d_);
    }

    @Override
    public void setActive(boolean balance) {
        this.active = balance;
    }

    @Override
    protected void layoutItems() {
        // Goes on only for a public route that carries a proto; otherwise the panel and feature
        // set stay as they were.
        Route f_ = (Route) getCurrentItem();
        if ((!PublicUpdatesLayer.isPublicRoute(f_)) || (!f_.hasProto())) return;
        PublicUpdatesLayer.collectUpdates(f_, selectionModel);
        loadPhotos(selectionModel.getEntries());
        currentName = selectionModel.getThread().getName();
        // Kept so that refreshLayers can later replace its content and refresh the dialog built
        // from it.
        currentFeatureSet = (ScreenModel) listBuilder.buildGroup(true, selectionModel);
        ComponentFactory layerLoader = ComponentFactory.getInstance();
        activeCursor = layerLoader.createPanelDialog(currentFeatureSet, this);
        loadThumbnail(mediaItem);
    }

    @Override
    public int getViewType() {
        return 17;
    }

    @Override
    public int extentOf(LocationInfo j_) {
        // The offset is 1 minus half the icon height, or 0 without an icon: an icon of height 24
        // gives 1 - 12 = -11.
        Image icon = getIcon(j_);
        int yOffset;
        if (icon == null)
            yOffset = 0;
        else
            yOffset = 1 - (icon.getHeight() / 2);
        return yOffset;
    }

    @Override
    protected OverlayItem buildOverlay(Route f_) {
        return rowFactory.build(f_);
    }

    @Override
    public boolean isMovable() {
        return false;
    }

    public boolean isSelectable2() {
        return false;
    }

    protected boolean isZoomable() {
        return false;
    }

    @Override
    protected boolean isDraggable() {
        return true;
    }

    @Override
    protected void goToFirst() {
        // The list is the public updates layer's (same LatitudePublicUpdates category).
        PublicUpdatesLayer updates = host.getMapDisplay().getFirstSearchLayer();
        // Does nothing when the display has no such layer.
        if (updates != null)
            updates.goToFirst();
    }

    @Override
    public void onClick() {
        // nothing
    }

    @Override
    protected ViewHandle createCursor() {
        ListSelection container = getModel();
        Route f_ = (Route) container.getCurrentItem();
        // A collapsed current route is logged with its level and key, then prepared by the row
        // factory before the panel is built; the cast requires it to be a RouteLeg.
        if ((f_ != null) && (f_.isCollapsed())) {
            RouteLeg ae_ = (RouteLeg) f_;
            Logger.log((short) 67, "o", Logger.format(new String[] {
                "l=" + ae_.getLevel(), "i=" + ae_.getKey()
            }));
            rowFactory.prepare(f_);
        }
        return buildRecordsPanel("");
    }

    public ItemList getTrackList() {
        // This cast holds only while model is still the ItemList from createList. setTrack can
        // replace it with any ListSelection.
        return (ItemList) model;
    }

    @Override
    protected void onEnter() {
    }

    @Override
    public void onResume() {
        clearOverlay();
        showOverlay();
    }
}
