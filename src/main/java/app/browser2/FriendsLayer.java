/*
 * Shows friends' locations on the map and switches between modes by the model's priority: 3 is the
 * friends list, 2 the details of one item, 1 the map with a cursor on the current item, and 0 no
 * selection. loadState puts a fresh RouteListRequest in place as the model and asks the feature
 * loader for data. bindModel and applyState turn each bound request's routes into an ItemList of
 * MessageItem objects, keep what is known of old items, restore the selection and load photos.
 * markSelected posts route requests for one item at a time, and onResponseItems stores the routes
 * it gets back. stateStore holds the list row, the item id and the saved mode across dialog
 * rebuilds, and saveState persists the row.
 */
package app.browser2;

import app.core.AppContext;
import logging.Logger;
import app.descriptors.DescriptorRegistry;
import app.net.EventBus;
import app.factory.ComponentFactory;
import app.render.PhotoImageFactory;
import app.photos.PhotoRef;
import app.friends.StateStore;
import app.input.KeyPress;
import app.input.MenuItem2;
import app.io.Storage;
import app.dialogs.ActionArgs;
import dialog.ViewHandle;
import dialog.ViewFactory;
import app.panel.MenuGroup;
import app.dialog.DialogModel;
import app.panel.SelectableModel;
import app.locationhistory.ActionHandler;
import app.locationhistory.ConfigHolder;
import app.locationhistory.EventLogger;
import app.locationhistory.ItemList;
import app.locationhistory.ItemProvider;
import app.locationhistory.LocationHistoryMenu;
import app.locationhistory.LocationPrivacySettings;
import app.locationhistory.LocationUpdater;
import app.locationhistory.MessageItem;
import app.locationhistory.HistoryPageRequest;
import app.locationhistory.ResponseParser;
import app.locationhistory.SettingsCallback;
import app.locationhistory.ModeCallback;
import app.locationhistory.SyncListener;
import app.locationhistory.SyncManager;
import app.handlers.TermsManager;
import app.map.MapView;
import app.model.ListSelection;
import app.model.LocationInfo;
import app.model.NavSettings;
import app.model.ReportBuilder;
import app.model.Route;
import app.model.RouteListRequest;
import app.model.StateManager;
import app.model.StringTable;
import app.model.ThrottledRequest;
import geometry.Point;
import callbacks.MapCallbacks;
import app.tags.ProtoMessage;
import app.tags.TagIo;
import app.text.Canvas2;
import app.text.Image;
import app.text.TextLayout;
import app.ui3.MainController;
import app.ui4.CanvasBounds;
import app.ui4.ComponentSpec;
import app.ui4.LayoutSource;
import app.ui4.LocationOverlay;
import app.ui4.MapController;
import app.ui4.NamedKey;
import app.ui4.NavigationView2;
import app.ui4.SettingsKeys;
import app.ui4.TypeTag;
import app.ui4.UiHelper;
import app.ui4.Glyphs;
import app.common.LongList;
import app.geo.GeoPoint;
import app.geo.ZoomLevel;
import html.TextUtil;
import photocache.ImageLoader;
import photocache.PhotoKey;
import photocache.PhotoLayout;
import photocache.PhotoManager;
import photocache.Task;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/** Map layer that shows the locations of friends. */
public class FriendsLayer extends BrowseScreen implements Task, SyncListener, ItemProvider, SettingsCallback {

  /**
   * Keeps the list row, row path, item id and saved mode across rebuilt dialogs. saveListState,
   * selectItem and onClose write it, and saveState persists its current row.
   */
  private final StateStore stateStore = new StateStore();
  /**
   * Key of the last item for which markSelected posted a route request; getFocusedIndex maps it
   * back to a list position.
   */
  private long focusedId = -1L;
  /** Slots of the saved list state. */
  public static final int ROW_KEY = 0;
  /**
   * ROW_KIND (1) is the position that refresh gives the list dialog; ROW_KEY (0) is also the
   * default row and the panel index read in getStateItem.
   */
  public static final int ROW_KIND = ROW_KEY + 1;
  public static final int SLOT_COUNT = ROW_KIND + 1;

  /** Profile photos. */
  private PhotoManager listView;

  /**
   * onActivate makes this layer the manager's delegate and adds updater as a listener; onDestroy
   * removes updater again.
   */
  private SyncManager eventBus;

  /**
   * Holds the pending item that clearPendingItem drops, saves local items in applyState, and
   * applies pending work in refreshAfterChange.
   */
  private AutoSaveTrigger updater;

  /**
   * loadState and the setting20 menu item ask it to fetch a location; getDataCount returns its
   * request time.
   */
  LocationUpdater dataSource;

  /**
   * Set when applyState or onResponseItems changes the data, and cleared when onEnter or
   * layoutItems rebuilds the dialog; hasSelection reports it.
   */
  private boolean dirty;

  /** Set while a select waits in priority 2 for the routes of its item. */
  private boolean pendingSelect;

  /** One slot for each received route of the current item. */
  private Route[] pendingRoutes;

  /** Ids of items whose routes are being requested. */
  private LongList selectedIds;

  /**
   * The only entry of primaryRenderers; onDeactivate removes it from the renderer in walkable
   * mode.
   */
  private LocationOverlay overlay;

  /** Set when the current item has been placed on the map. */
  boolean selectionPending;

  /**
   * Asked in loadState to load this layer's features, with a listener bound to the fresh request.
   */
  private FeatureSetManager loader;

  /**
   * Passed to route requests and to the feature loader.
   */
  MapCallbacks sessionInfo;

  /** Renderers used when the current item is ready. */
  private LayoutSource[] emptyRenderers;

  /** Renderers used otherwise. */
  private LayoutSource[] primaryRenderers;

  /** Active renderers. */
  private LayoutSource[] activeRenderers;

  /**
   * Builds the list section, the header and the detail lists; its header count offsets item rows
   * in selectItem.
   */
  private LocationHistoryMenu viewBuilder;

  /** Handles UI commands. */
  private ActionHandler keyHandler;

  private ConfigHolder touchHandler;

  private static final MenuItem2[] ICON_TYPES =
      new MenuItem2[] {SettingsKeys.setting18, SettingsKeys.setting20, SettingsKeys.setting16};

  /** Items in list. */
  private ItemList items = new ItemList(null);

  /**
   * Passes the list model to the base class; setup does the rest, with the navigator taken from
   * the parent controller.
   */
  public FriendsLayer(
      MapController parent,
      MapView projection,
      MapCallbacks info,
      NavigationView2 view,
      PhotoManager preview,
      ImageLoader icons,
      SyncManager eventBus,
      LocationUpdater history,
      LocationOverlay overlay,
      ListSelection model,
      TermsManager factory,
      FeatureSetManager manager) {
    super(parent, projection, view, model, preview, icons);

    setup(
        info,
        preview,
        icons,
        eventBus,
        history,
        overlay,
        parent.getNavigator(),
        parent,
        factory,
        manager);
  }

  /**
   * This constructor passes no list model to the base class.
   */
  public FriendsLayer(
      MapController top,
      MapView view,
      MapCallbacks currentProvider,
      NavigationView2 map,
      PhotoManager last,
      ImageLoader defaultPhoto,
      SyncManager eventBus,
      LocationUpdater locationHistoryModel,
      LocationOverlay focusLayer,
      TermsManager ft,
      FeatureSetManager fsm) {
    super(top, view, map, last, defaultPhoto);

    setup(
        currentProvider,
        last,
        defaultPhoto,
        eventBus,
        locationHistoryModel,
        focusLayer,
        top.getNavigator(),
        top,
        ft,
        fsm);
  }

  /** Set up instance data. */
  private void setup(
      MapCallbacks currentProvider,
      PhotoManager last,
      ImageLoader defaultPhoto,
      SyncManager eventBus,
      LocationUpdater locationHistoryModel,
      LocationOverlay focusLayer,
      MainController nav,
      MapController top,
      TermsManager ft,
      FeatureSetManager fsm) {

    // Every later method relies on these fields, so setup must run from each constructor before
    // the layer is used.
    this.listView = last;
    this.eventBus = eventBus;
    this.dataSource = locationHistoryModel;
    this.sessionInfo = currentProvider;
    this.overlay = focusLayer;
    this.loader = fsm;

    selectedIds = new LongList();
    updater = new AutoSaveTrigger(this);

    // The primary set always holds the focus overlay. Slot 0 of the empty set stays null until
    // refreshView fills it for a ready item.
    primaryRenderers = new LayoutSource[] {focusLayer};
    emptyRenderers = new LayoutSource[] {null};
    viewBuilder = new LocationHistoryMenu(this, top);
    keyHandler =
        new ActionHandler(
            currentProvider,
            top,
            projection,
            stateStore,
            this,
            locationHistoryModel,
            eventBus,
            nav,
            ft);
    touchHandler = new ConfigHolder(this);

    // Registers this layer with the photo manager that supplies the profile photos.
    last.addListener(this);
  }

  protected boolean supportsList() {

    return true;
  }

  protected boolean supportsMap() {

    return true;
  }

  @Override
  public boolean isMapInteractive() {

    // Map interaction is off while the friends list (priority 3) is shown; otherwise the base
    // class decides.
    return model.getPriority() == 3 ? false : super.isMapInteractive();
  }

  @Override
  public void onDestroy() {
    // Clearing the requested ids lets appendItemRow show detail rows again and lets markSelected
    // post new route requests.
    eventBus.removeListener(updater);
    if (selectedIds != null) {
      selectedIds.clear();
    }
  }

  @Override
  public void onSettingChanged(long id) {
    // Drops the id from the set of items with outstanding route requests, so markSelected can ask
    // for that item again.
    selectedIds.remove(id);
  }

  /** Draws the marker and photo of one item if it is on screen. */
  private void drawItem(
      MessageItem item, int avatarWidth, int avatarHeight, Canvas2 g, CanvasBounds view) {
    if (item.hasLocation()) {
      GeoPoint location = item.getLocation();
      // The shared point is first moved to the item's screen position, then to the marker's
      // top-left so its bottom center sits on the location. For example, a 20x30 icon projected at
      // (100, 200) starts at (90, 170).
      projection.projectToScreen(location, point);
      point.x -= avatarWidth / 2;
      point.y -= avatarHeight;
      // Items whose marker lies outside the canvas clip are skipped.
      if (TextLayout.intersects(g, point.x, point.y, avatarWidth, avatarHeight)) {
        char marker = item.getMarkerChar();
        metrics.drawGlyphAt(marker, view.getCanvas(), point.x, point.y);
        int x = point.x + PhotoLayout.OFFSET_X;
        int y = point.y + PhotoLayout.OFFSET_Y;
        // The photo is looked up for every drawn item, but it is drawn only when the item has a
        // photo and the bitmap is loaded; otherwise a profile icon is drawn in the same place.
        Image photo =
            listView.getBitmap(new PhotoRef(item.getMessageKey(), Glyphs.OVERLAY_STYLE));
        if (item.hasPhoto() && photo != null) {
          view.getCanvas().drawImage(photo, x, y);
        } else {
          metrics.drawProfileIcon(
              item.hasPhoto(), Glyphs.OVERLAY_STYLE, view.getCanvas(), x, y);
        }
      }
    }
  }

  private void openStoredPicker() {

    // Only the presence of this storage key matters, as written by setFocusMode(true); when it is
    // present, result 315 goes to the action handler.
    if (AppContext.getInstance().getStorage().get("FRIENDS_LAYER_PHOTO_PICKER_STORE") != null) {
      keyHandler.handleResult(315, -1, null);
    }
  }

  public PhotoManager getPhotoManager() {
    return listView;
  }

  /** Draw focus on current item when in list mode. */
  @Override
  protected void drawCurrent(CanvasBounds view) {
    // The base model's current item is a Route; the cursor is drawn only in priority 1 and only
    // when the route has a location.
    Route item = (Route) model.getCurrentItem();
    if (item != null) {
      GeoPoint glyph = item.getLocation();

      if (model.getPriority() == 1 && glyph != null) {
        drawCursor(view, item);
      }
    }
  }

  /** Get the selected item, or null if the model index is out of range. */
  private MessageItem findCurrentItem() {
    int select = -1;
    MessageItem item = null;

    if (model != null) {

      select = model.getIndex();
      // An index left at or past the end after the list shrank is reset. For example, index 5 with
      // 3 items sets the model index to -1 and returns null.
      if (select >= model.getCount()) {
        model.setIndex(-1);
        select = -1;
      }

      item = select == -1 ? null : getItems().get(select);
    }

    return item;
  }

  @Override
  public void drawAllItems(CanvasBounds view) {

    Canvas2 g = view.getCanvas();
    // All markers use the size of icon type 14 for placement and clipping.
    int w = metrics.getIconWidth((byte) 14);
    int h = metrics.getIconHeight((byte) 14);

    // Only visible indexes are drawn; the current item is drawn again last so it stays on top of
    // the others.
    LongList order = getItems().getVisibleIndexes();
    int count = order.size();
    for (int i = 0; i < count; i++) {

      int index = (int) order.get(i);
      drawItem(items.get(index), w, h, g, view);
    }

    if (getCurrentItem() != null) {
      drawItem(getCurrentItem(), w, h, g, view);
    }
  }

  private void clearPendingItem() {
    // The list state is saved before the pending item is dropped.
    saveListState(ROW_KEY);
    updater.pendingItem = null;
  }

  private void clearLastItem() {
    lastItem = null;
  }

  private MessageItem getStateItem() {
    MessageItem item = null;

    if (activeCursor != null) {
      // Only the ROW_KEY slot is used: it holds the dialog's selected row, whose tag in panel 0 is
      // the MessageItem. The result is null without a dialog or when that panel is empty.
      int[] index = new int[SLOT_COUNT];
      index[ROW_KEY] = ((SelectableModel) activeCursor).getSelectedIndex();
      DialogModel s = (DialogModel) ((MenuGroup) activeCursor.getModel()).panels[ROW_KEY];
      item = s.items.size() == 0 ? null : (MessageItem) s.getItem(index[ROW_KEY]).tag;
    }

    return item;
  }

  /** Invalidate sync list after result from server. */
  private void refreshAfterChange() {

    // After the server answers a reporting change, the user's own item is notified, pending saves
    // are applied, and the list goes back to its first row when shown.
    getItems().getSelf().notifyStatus();
    updater.applyPending();

    clearPendingItem();
    if (model.getPriority() == 3) {
      goToFirst();
    }
  }

  /** Whether the current item has a location that may be shown on the map. */
  private boolean isItemReady() {
    MessageItem item = getCurrentItem();

    // A local item counts only when location privacy is limited. allowsSelection, drawBackground
    // and refreshView all depend on this check.
    return item != null
        && item.hasLocation()
        && (!item.isLocal() || LocationPrivacySettings.isLimited())
        && started;
  }

  private ProtoMessage buildState(RouteListRequest param) {
    ProtoMessage t = new ProtoMessage(DescriptorRegistry.profileResponseDescriptor);

    // The list state is saved first so that field 14 holds the row currently shown; loadState
    // reads field 14 back, with ROW_KEY as the default.
    saveListState(ROW_KEY);

    t.setInt(14, stateStore.getCurrentRow());

    return t;
  }

  protected ComponentSpec createSearchRow(String query) {
    return rowWithLabel(StringTable.getString(20), query, 3, false);
  }

  /** The details of the current item (state 2): the user's own, or a friend's. */
  @Override
  protected void layoutItems() {
    // The dialog is built again here, which is why the dirty flag can be cleared. The user's own
    // item gets the self list; a friend's item is also passed to the dialog.
    dirty = false;
    MessageItem item = getCurrentItem();
    PhotoImageFactory headerCallback = new PhotoImageFactory(listView, getItems(), 2);
    // layoutItems expects a current item and fails on null.
    if (item.isLocal()) {
      activeCursor =
          ComponentFactory.getInstance()
              .createDialog(viewBuilder.buildSelfList(item, headerCallback), this);
    } else {
      activeCursor =
          ComponentFactory.getInstance()
              .createDialog(viewBuilder.buildItemList(item, headerCallback), item, this);
    }
  }

  private void saveListState(int id) {

    // The given id is the fallback row, used only when there is no selectable dialog.
    int first = id;

    if (activeCursor != null && activeCursor instanceof SelectableModel) {
      // With a selectable dialog, its selected index becomes the row, the store's row path is
      // handed to the dialog, and the id of the item at that row (or -1) is recorded.
      first = ((SelectableModel) activeCursor).getSelectedIndex();
      ((SelectableModel) activeCursor).setSelection(stateStore.getRowPath());

      MessageItem t = getStateItem();
      if (t != null) {
        stateStore.setItemId(t.getMessageKey().longValue());
      } else {
        stateStore.setItemId(-1L);
      }
    }

    stateStore.setCurrentRow(first);
  }

  private void markSelected(MessageItem result) {
    if (result != null) {
      long id = result.getMessageKey().longValue();
      // A request is posted only once per item until onResponseItems or onSettingChanged removes
      // its id, and only for items that need routes.
      if (!selectedIds.contains(id)) {
        if (result.needsRoutes()) {
          focusedId = id;
          selectedIds.add(id);
          GeoPoint center = result.getLocation();

          // The request covers a square around the item whose side comes from the item's accuracy
          // at the current zoom.
          int size = measureSpan((int) result.getAccuracy());
          HistoryPageRequest request =
              new HistoryPageRequest(
                  sessionInfo,
                  center.getLatitude(),
                  center.getLongitude(),
                  size,
                  size,
                  this,
                  id);
          EventBus.getInstance().post(request);
        }
      }
    }
  }

  /** Zoom to the map feature at @param index in the list, and show it on the map. */
  private void selectItem(int index) {
    MessageItem item = items.get(index);

    stateStore.setItemId(item.getMessageKey().longValue());
    // The list dialog puts header rows before the items, so the stored row is shifted. For
    // example, 2 header rows and index 3 give row 5.
    stateStore.setRow(ROW_KEY, viewBuilder.getHeaderCount() + index);
    setIndex(index);

    // The item is then shown on the map with focus.
    syncPreview(true);
  }

  /** Handle the keys that open the center or menu view of the current route. */
  private boolean handleViewKey(KeyPress e) {

    if (getPlace() == null) {
      return false;
    }

    // A repeat count of 8 in details runs the center action, and 7 in map mode runs the menu
    // action; both need a place.
    if (e.getRepeatCount() == 8 && model.getPriority() == 2) {

      createCenterKey();
      return true;
    } else if (e.getRepeatCount() == 7 && model.getPriority() == 1) {

      createMenuKey();
      return true;
    }

    return false;
  }

  public boolean supportsPaging() {

    return true;
  }

  /** Height on the map of a span of the given size at the current zoom. */
  private int measureSpan(int span) {
    // The span is turned into pixels, and the center is moved by that many pixels in both
    // directions. The latitude difference across the 2×pixels box is returned. For example, a
    // 10-pixel span measures the latitude covered by 20 pixels at this zoom.
    int pixels = projection.getZoomScale(span);
    GeoPoint p0 = projection.getViewState().getCenter();
    ZoomLevel zoomLevel = projection.getViewState().getZoom();
    GeoPoint p1 = p0.offset(pixels, pixels, zoomLevel);
    GeoPoint p2 = p0.offset(-pixels, -pixels, zoomLevel);

    int size = Math.abs(p2.getLatitude() - p1.getLatitude());

    return size;
  }

  /** If key is "next" or "prev", go to the next map feature & show it. */
  private boolean handleNextPrevKey(KeyPress e) {
    int index = model.getIndex();
    byte priority = model.getPriority();

    char key = e.asChar();

    boolean done = false;

    // In priority 3 every key reaching here is reported as handled, so the base key handling never
    // runs in the list.
    if (priority == 3) {

      done = true;
    } else if (key == prevKey || key == nextKey) {

      EventLogger.logEvent(key == prevKey ? "pf" : "nf");

      // In priority 0 with an index still set, the key only re-selects that item.
      if (priority == 0 && index != -1) {

        selectItem(index);
        done = true;
      } else {

        if (getItems().size() > 1) {

          LongList list = getItems().getEnabledIndexes();
          int j = list.indexOf(index);
          // The selected index is not one that can be navigated, so the model is picked again
          // from the map center and the key is consumed.
          if (j < 0) {
            onClick();
            return true;
          }

          int count = list.size();

          // Adding count keeps the modulo non-negative, so navigation wraps. With enabled indexes
          // [2, 5, 7], next from 7 gives (2+1+3)%3 = 0, which is item 2; prev from 2 gives
          // (0-1+3)%3 = 2, which is item 7.
          int delta = key == prevKey ? -1 : 1;

          int i = (int) list.get((j + delta + count) % count);

          if (i != index) {

            // In details the new item's routes are requested before it is selected.
            if (model.getPriority() == 2) {
              markSelected(getItems().get(i));
            }
            selectItem(i);
            if (model.getPriority() == 2) {
              EventLogger.logState(model);
            }

            return true;
          }
        }
        // With a single item, or when the wrap lands on the same index, the key is left for the
        // base class.
        done = false;
      }
    }
    return done;
  }

  /**
   * Show the current item on the map.
   *
   * @param b If <code>true</code> then show the location with focus, else just center on it.
   */
  void syncPreview(boolean b) {
    if (!isStarted()) {
      return;
    }

    // selectionPending ends up true only when the item has a location to show.
    selectionPending = false;

    MessageItem item = getCurrentItem();
    if (item != null && item.hasLocation()) {

      GeoPoint geoPoint = item.getLocation();
      if (geoPoint != null) {

        selectionPending = true;

        if (b) {
          host.showLocation(geoPoint, (String[]) null);
        } else {
          // Following is cancelled first so that centering is not undone by the follow mode.
          host.cancelFollow();
          projection.centerOn(geoPoint);
        }
      }
    }
  }

  /** Icon of the layer. */
  @Override
  public Image getIcon() {

    return UiHelper.getInstance().getFriendProfileSmall().getGlyphImage(UiHelper.friendIconGlyph);
  }

  protected boolean showsSearch() {
    return false;
  }

  public int getMinZoom(LocationInfo info) {

    return 0;
  }

  public StateStore getStateStore() {
    return stateStore;
  }

  /** The list and the details are built again once the friends or their routes changed. */
  @Override
  public boolean hasSelection() {
    // Reports the dirty flag set by applyState and onResponseItems.
    return dirty;
  }

  @Override
  public boolean allowsSelection() {
    // While a ready item is shown, selection is refused; getOverlayRenderers then picks the empty
    // set.
    return !isItemReady();
  }

  @Override
  public ItemList getItems() {
    return items;
  }

  public MessageItem getCurrentItem() {
    // Null without a model or in priority 0.
    return model != null && model.getPriority() != 0 ? findCurrentItem() : null;
  }

  public long getDataCount() {
    return dataSource.getDataRequestTime();
  }

  public void refresh() {

    EventLogger.logListView();
    // Priority 3 is the list; the dialog is then placed at position ROW_KIND.
    moveBy((byte) 3);
    if (activeCursor != null && activeCursor instanceof SelectableModel) {
      ((SelectableModel) activeCursor).setPosition(ROW_KIND);
    }
  }

  @Override
  public int getViewType() {
    return 3;
  }

  public int getMaxZoom(LocationInfo point) {

    // Kind 0 gets zoom 0. Other kinds get 4 on large screens and 3 otherwise, minus
    // indicatorOf.
    return point.getKind() == 0
        ? 0
        : (UiHelper.getInstance().isLargeScreen() ? 4 : 3) - indicatorOf(point);
  }

  public void appendItemRow(MessageItem item, Vector builder) {

    // While routes are being requested for the item, a single hidden row with string 108 replaces
    // its detail rows.
    if (selectedIds.contains(item.getMessageKey().longValue())) {

      NamedKey s = NamedKey.createHidden(StringTable.getString(108), TypeTag.PLAIN);

      builder.addElement(
          rowWithKeyAt(new NamedKey[] {s}, null, -1, UiHelper.glyphAs, 4));
    } else {

      addDetailRows(item.getEnvelope(), builder);
    }
  }

  /** Selects the first item whose key equals or whose name starts with the given text. */
  public void selectByName(String name) {
    int count = model.getCount();
    for (int i = 0; i < count; i++) {
      MessageItem item = getItems().get(i);
      // The subject must match exactly. The sender is lowercased before the prefix test but the
      // name is not, so only a lowercase name can match through the sender.
      if (name.equals(item.getSubject()) || item.getSender().toLowerCase().startsWith(name)) {
        model.setIndex(i);
        break;
      }
    }
    // This runs even when nothing matched, leaving the index unchanged.
    createCenterKey();
  }

  @Override
  public void onReportingAutomatic(boolean cancel, ModeCallback callback) {

    // The arguments are ignored; only the list and pending state are refreshed.
    refreshAfterChange();
  }

  public void menuKeyX() {

    // Switches to the list unless it is already shown.
    if (getModelState() != 3) {
      moveBy((byte) 3);
    }
  }

  @Override
  protected boolean selectIndex(int n, boolean freshView) {

    if (freshView) {
      EventLogger.logState(model);
    }

    return super.selectIndex(n, freshView);
  }

  @Override
  public void onReportingManual(
      GeoPoint loc, Long n, ProtoMessage locateError, boolean cancel, ModeCallback callback) {

    MessageItem item = getItems().getSelf();
    if (item != null) {

      // A new location also stamps the sent time with the current clock. Without an explicit
      // expiry it sets the expiry to -1, and an expiry given without a location is still applied.
      if (loc != null) {
        item.setLocation(loc);

        item.setSentTime(AppContext.getInstance().getClock().now());

        if (n == null) {
          item.setExpiry(-1L);
        }
      }

      if (n != null) {
        item.setExpiry(n.longValue());
      }

      item.notifyStatus();

      // The selection is picked again from the map center after the user's own item moved.
      onClick();
      // Only a new location marks the model as pending.
      if (loc != null) {
        selectionPending = true;
      }
      clearPendingItem();

      if (model.getPriority() == 3) {
        goToFirst();
      }
    }
  }

  @Override
  public boolean onAction(ActionArgs e) {

    EventLogger.logState(model);
    return super.onAction(e);
  }

  @Override
  protected void onShown() {

    saveListState(ROW_KEY);
    super.onShown();
  }

  @Override
  protected void onHide() {

    saveListState(ROW_KEY);
    super.onHide();
  }

  @Override
  public void onClose() {

    // Details mode is not saved, so onBack from details returns to the mode shown before them.
    if (model.getPriority() != 2) {
      stateStore.setSavedMode(model.getPriority());
    }
    // Closing requests the routes of the current item if it needs them.
    markSelected(getCurrentItem());

    super.onClose();
  }

  @Override
  public void dispose() {
    if (activeCursor != null) {
      activeCursor.close();
    }
  }

  @Override
  public boolean handleMenuItem(MenuItem2 item) {

    // setting18 goes through onResult, so the action handler gets result 301 first; setting20 asks
    // for a fresh location.
    if (SettingsKeys.setting18.equals(item)) {
      onResult(301, -1, null);
    } else if (SettingsKeys.setting20.equals(item)) {
      dataSource.fetchLocation(null);
    } else {
      return super.handleMenuItem(item);
    }

    return true;
  }

  @Override
  public String getSummary() {

    String s = null;
    if (AppContext.getInstance().isTestMode()) {
      s = null;
    } else if (!items.hasItems()) {
      s = null;
    } else {

      StringBuffer buffer = new StringBuffer();
      // Flags are shown only when more than one item is flagged. The summary is null in test mode
      // and with no items.
      boolean show = items.countFlagged() > 1;

      appendFlags(buffer, show, show, items.size() > 0, isCompactMode());
      s = TextUtil.format(buffer.toString(), " ");
    }

    return s;
  }

  @Override
  protected boolean handleKey(KeyPress e) {

    boolean done = false;

    // '#' is checked before view keys, then next/prev keys, and finally the base class.
    if (e.asChar() == '#') {
      if (model.getPriority() == 3) {

        // In the list, the item at the dialog's selected row becomes current by its key before the
        // center action runs.
        MessageItem item = getStateItem();
        if (item != null) {

          int j = getItems().indexOf(item.getMessageKey().longValue());
          if (j >= 0) {
            setIndex(j);
          }
        }
        createCenterKey();
      } else if (model.getPriority() == 2) {
        // In details, a waiting select is cancelled so that refreshView is no longer blocked.
        pendingSelect = false;
        createCenterKey();
      } else {

        EventLogger.logListView();
        goToFirst();
      }

      done = true;
    } else if (handleViewKey(e)) {

      done = true;
    } else if (handleNextPrevKey(e)) {

      done = true;
    } else {
      done = super.handleKey(e);
    }

    return done;
  }

  @Override
  protected boolean loadState(DataInput in) throws IOException {
    try {
      ProtoMessage t = TagIo.readTag(DescriptorRegistry.profileResponseDescriptor, in);

      RouteListRequest n = new RouteListRequest();

      // The model is replaced by a fresh request before the dispatch, which receives that same
      // request.
      model = n;

      // A message without field 14 restores row ROW_KEY.
      stateStore.setCurrentRow(TagIo.getIntOr(t, 14, ROW_KEY));

      loader.load(getViewType(), sessionInfo, new FeatureSetChangeListener(this, n));

      dataSource.fetchLocation(null);

      // Any stored picker marker is acted on after loading starts.
      openStoredPicker();

      return true;
    } catch (Exception e) { // readTag throws its IOException undeclared
      Logger.log("FRIENDS_LAYER-FL load", e);

      // The exception is logged and passed on unchanged.
      throw e;
    }
  }

  /** The friends list (state 3). */
  @Override
  protected void onEnter() {
    // Rebuilding the list clears the dirty flag. The state is saved first so that the dialog opens
    // at the stored row and row path.
    dirty = false;
    saveListState(ROW_KEY);

    Vector containers = new Vector();
    containers.addElement(viewBuilder.createSection());
    MenuGroup r = MenuGroup.create(containers, null, 2);

    activeCursor =
        ComponentFactory.getInstance()
            .createMenuGroupDialog(r, stateStore.getCurrentRow(), stateStore.getRowPath(), this);
  }

  protected void updateModel() {
    // Only the list dialog gets the stored row path.
    if (model.getPriority() == 3) {

      ((SelectableModel) activeCursor).setSelection(stateStore.getRowPath());
    }
  }

  @Override
  protected void saveState() {

    // The model must be a RouteListRequest. State is written under this layer's storage key only
    // when a model exists.
    super.saveState();

    Storage writer = AppContext.getInstance().getStorage();

    String r = LayerManager.layerStorageKey(this);

    RouteListRequest n = (RouteListRequest) this.model;
    if (n != null) {
      try {

        ProtoMessage t = buildState(n);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        TagIo.writeTag(new DataOutputStream(bytes), t);

        byte[] chunk = bytes.toByteArray();
        // A failed write or running out of memory deletes the key, so a partial state is not
        // loaded later.
        writer.write(chunk, r);
      } catch (IOException e) {
        Logger.warn("FRIENDS_LAYER-FL Error saving Friends", e);

        writer.delete(r);
      } catch (OutOfMemoryError e) {
        Logger.warn("FRIENDS_LAYER-FL OOME saving Friends", e);

        writer.delete(r);
      }
    }
  }

  public void reloadState() {

    // After clearing, the current mode is entered again: the list goes to its first row, details
    // close, and map mode shows the overlay.
    clearPendingItem();
    clearLastItem();

    if (model.getPriority() == 3) {
      goToFirst();
    } else if (model.getPriority() == 2) {
      onClose();
    } else if (model.getPriority() == 1) {
      showOverlay();
    }
  }

  @Override
  public MenuItem2[] getMenuItems() {

    return null;
  }

  @Override
  public boolean isSelectable() {
    return true;
  }

  @Override
  public boolean isPrimary() {
    return true;
  }

  @Override
  public boolean onResult(int what, int result, Object arg) {
    // The action handler gets the first look; the base class handles what it declines.
    return keyHandler.handleResult(what, result, arg) ? true : super.onResult(what, result, arg);
  }

  public void selectFirst() {
    if (model.getCount() > 0) {
      // With privacy limited, nothing is selected even when items exist.
      if (!LocationPrivacySettings.isLimited()) {

        setIndex(0);
      } else {
        setIndex(-1);
      }
    }
  }

  @Override
  protected void onActivate() {
    // Makes this layer the sync manager's delegate and listens through updater until onDestroy.
    eventBus.setDelegate(this);
    eventBus.addListener(updater);
  }

  @Override
  public void onDeactivate() {

    super.onDeactivate();

    // The focus overlay is added to the renderer only in walkable mode, so it is removed only
    // there.
    if (NavSettings.getInstance().isWalkable()) {
      renderer.removeOverlayListener(overlay);
    }
  }

  public LayoutSource[] getOverlayRenderers() {

    // Overlay renderers are given only in walkable mode. The primary set is used while model
    // is allowed, and the focus set otherwise.
    if (NavSettings.getInstance().isWalkable()) {
      if (allowsSelection()) {
        // refreshView compares against this assignment to decide whether the renderer must
        // refresh.
        activeRenderers = primaryRenderers;
      } else {
        activeRenderers = emptyRenderers;
      }

      return activeRenderers;
    }

    return null;
  }

  @Override
  public boolean isNavigable() {
    return true;
  }

  @Override
  public String getTitle() {

    return StringTable.getString(484);
  }

  public void setFocusMode(boolean enable) {

    Storage w = AppContext.getInstance().getStorage();
    if (enable) {
      // Only the key's presence is used as the flag that openStoredPicker reads.
      w.write(new byte[0], "FRIENDS_LAYER_PHOTO_PICKER_STORE");
    } else {
      w.delete("FRIENDS_LAYER_PHOTO_PICKER_STORE");
    }
  }

  @Override
  public void fillReport(ReportBuilder menuBuilder, LocationInfo item, int nuType) {

    super.fillReport(menuBuilder, item, nuType);

    if (ThrottledRequest.isSupportedType(nuType)) {

      MessageItem i2 = getItems().getSelf();
      long newId = i2 != null ? i2.getMessageKey().longValue() : 0L;
      MessageItem i3 = getCurrentItem();

      // The subtitle is the XOR of the user's key and the current item's key, with 0 for a missing
      // one. For example, 6 and 3 give "5", and the same item on both sides gives "0".
      menuBuilder.setSubtitle(Long.toString(newId ^ (i3 != null ? i3.getMessageKey().longValue() : 0L)));
    }
  }

  /** Update the model state of list items. */
  @Override
  protected void bindModel(ListSelection p_sel) {
    RouteListRequest q = (RouteListRequest) p_sel;
    // An aborted request signs out and leaves the current model unchanged.
    if (q.isAborted()) {

      StateManager.getInstance().signOut();
    } else {

      // applyState runs before the model is replaced because it reads the old model's priority and
      // count.
      applyState(q);
      model = q;
      // The layer moves to the request's priority and reloads only once started.
      moveBy(p_sel.getPriority());
      if (isStarted()) {
        reload();
      }
    }
  }

  /** Replaces the item list with the routes of the request, keeping what is known of old items. */
  public void applyState(RouteListRequest cmd) {

    // A null or empty request leaves the list and the dirty flag untouched.
    if (cmd == null || cmd.getCount() == 0) {
      return;
    }
    dirty = true;

    // When a list is already loaded, the key of the current item and the old priority are carried
    // into the new request. On a first load, list mode is kept if the old model was in it.
    boolean runningIncomplete = getItems().isLoaded();
    saveListState(ROW_KEY);

    long mapState = -1L;
    if (runningIncomplete) {

      MessageItem item = findCurrentItem();
      if (item != null) {
        mapState = item.getMessageKey().longValue();
      }
      cmd.setPriority(model.getPriority());
    } else if (!runningIncomplete && model.getPriority() == 3) {

      cmd.setPriority((byte) 3);
    }

    // Old items are kept by key so that locations and routes survive the rebuild; only the old
    // model's count is scanned.
    Hashtable oldItems = new Hashtable();
    if (runningIncomplete) {
      for (int i = 0; i < model.getCount(); i++) {

        Long key = new Long(getItems().get(i).getMessageKey().longValue());
        oldItems.put(key, getItems().get(i));
      }
    }

    Vector vector = new Vector(cmd.getCount());
    items = new ItemList(vector);
    int n = cmd.getCount();

    for (int i = 0; i < n; i++) {

      Route route = (Route) cmd.getItem(i);

      // The first route is flagged by passing i == 0.
      MessageItem item = new MessageItem(items, i == 0, route);

      vector.addElement(item);

      // The user's own item is saved through updater unless privacy is limited.
      if (item.isLocal() && !LocationPrivacySettings.isLimited()) {
        updater.save(item);
      }

      MessageItem old = (MessageItem) oldItems.get(item.getMessageKey());

      if (old != null) {

        // The new location is merged with the old one using the new item's accuracy.
        item.setLocation(
            SyncManager.mergeLocation(item.getLocation(), item.getAccuracy(), old.getLocation()));

        // Take over the routes already loaded for the old copy of this item.
        if (!item.isLoading() && item.hasAttachments() && !item.isHidden() && old.isLocked()) {
          // The old routes are copied into a new array, so the new item does not share the old
          // array.
          Route[] deps = new Route[old.getAttachments().length];
          for (int j = 0; j < deps.length; j++) {
            deps[j] = old.getAttachments()[j];
          }

          item.setAttachments(deps);
        }
      }

      // On a first load without an index, the user's own item becomes current.
      if (!runningIncomplete && item.isLocal() && mapState == -1L && cmd.getIndex() < 0) {

        cmd.setIndex(i);
      } else {

        // Keep the focus on the previously selected item.
        if (mapState == item.getMessageKey().longValue()) {

          cmd.setIndex(i);

          if (runningIncomplete && cmd.getPriority() != model.getPriority()) {
            cmd.setPriority(model.getPriority());
          }

          // A select waiting in details for this item is resolved here: the dialog is closed, the
          // wait is cleared and the item's routes are requested.
          if (cmd.getPriority() == 2 && pendingSelect && !item.isLocked()) {

            activeCursor.close();

            pendingSelect = false;
            pendingRoutes = null;
            markSelected(item);
          }
        }
      }

      item.updateSeen();
    }

    // The index is rebuilt before lookups, and photos are then requested for every item.
    items.rebuildIndex();

    Vector holders = new Vector();

    int count = items.size();
    for (int i = 0; i < count; i++) {
      MessageItem item = getItems().get(i);
      holders.addElement(new PhotoKey(item.getPhotoId(), item.getMessageKey()));
    }

    listView.loadAll(holders, null);
  }

  public void selectItem(MessageItem entry) {
    // A key not in the list leaves the index unchanged.
    int index = getItems().indexOf(entry.getMessageKey().longValue());

    if (index != -1) {
      model.setIndex(index);
    }
  }

  /** Draws the accuracy circle of the current item. */
  @Override
  protected void drawBackground(CanvasBounds view) {
    // In walkable mode the circle is drawn by the renderer set from refreshView instead.
    if (!NavSettings.getInstance().isWalkable() && isItemReady()) {
      MessageItem item = getCurrentItem();
      // The diameter is twice the accuracy, for example 50 gives 100, and is scaled to pixels. The
      // top-left is moved by half the size so the circle is centered on the item.
      int diameter = (int) (item.getAccuracy() * 2L);
      Point center = projection.toScreenPoint(item.getLocation());
      int size = projection.getZoomScale(diameter);
      center.x -= size / 2;
      center.y -= size / 2;
      metrics.drawEllipse(
          view.getCanvas(),
          center,
          size,
          size,
          item.getBorderColor(projection.getZoom()),
          item.getFillColor(projection.getZoom()));
    }
  }

  public void applyLoadedState(boolean focus, RouteListRequest request) {
    bindModel((ListSelection) request);
    // With focus, and when a selection is pending or the list is shown, the request's index (or
    // the first item) is selected and shown. In map modes without focus, the selection is picked
    // again from the center.
    if (focus && (selectionPending || model.getPriority() == 3)) {
      if (request.getIndex() >= 0) {
        setIndex(request.getIndex());
      } else if (request.getCount() > 0) {
        setIndex(0);
      }
      syncPreview(true);
    } else if (request.getPriority() == 1 || request.getPriority() == 0) {
      onClick();
    }
    // Result 329 is always sent, after binding.
    onResult(329, -1, null);
  }

  public void createCenterKey() {
    MessageItem item = getCurrentItem();
    if (item != null) {
      // Items that should not notify are marked seen; details are always exited, even without a
      // current item.
      if (!item.shouldNotify()) {
        item.updateSeen();
      }
      syncPreview(false);
      EventLogger.logPreviewPage();
    }
    exitDetails();
  }

  public void createMenuKey() {
    // The current item is centered and logged before closing; the close also requests its routes.
    if (getCurrentItem() != null) {
      syncPreview(false);
      EventLogger.logState(model);
    }
    onClose();
  }

  @Override
  public void refreshView() {
    // Refreshes only after start, with an active model, with a current item when in priority
    // 2, while the store is not busy, and not while a select is waiting in priority 2.
    if (started
        && model != null
        && model.getPriority() != 0
        && (model.getPriority() != 2 || getCurrentItem() != null)
        && (stateStore == null || !stateStore.isItemPending())
        && (model.getPriority() != 2 || !pendingSelect)) {
      super.refreshView();
      if (NavSettings.getInstance().isWalkable()) {
        boolean focused;
        if (isItemReady()) {
          MessageItem item = getCurrentItem();
          // In walkable mode a ready item replaces slot 0 of the empty set with a tile renderer
          // sized by its accuracy diameter.
          int diameter = (int) (item.getAccuracy() * 2L);
          emptyRenderers[0] = new TileLayerSettings(this, diameter, item);
          focused = true;
        } else {
          focused = false;
        }
        // The renderer refreshes for a ready item, before any set was chosen, or when the active
        // set is not the primary one.
        if (focused || activeRenderers == null || activeRenderers[0] != primaryRenderers[0]) {
          renderer.refresh();
        }
      }
    }
  }

  public boolean isNavigableLayer() {
    return true;
  }

  @Override
  public void onBack() {
    // From details the layer returns to the saved mode; otherwise the top dialog is popped and
    // details are exited.
    if (model.getPriority() == 2) {
      moveBy(stateStore.getSavedMode());
    } else {
      host.getDialogHolder().pop();
      exitDetails();
    }
  }

  @Override
  public void onHidden() {
    super.onHidden();
    selectionPending = false;
  }

  @Override
  protected boolean hasMultipleItems() {
    // More than one flagged item counts as multiple.
    return items != null ? items.countFlagged() > 1 : false;
  }

  protected int getFocusedIndex() {
    // Position of the item whose routes were last requested.
    return items.indexOf(focusedId);
  }

  @Override
  protected void exitDetails() {
    MessageItem item = getCurrentItem();
    // A current item without a location drops the model and picks again from the map center.
    // Otherwise the map centers on the item.
    if (item != null && !item.hasLocation()) {
      // Clearing the index first makes onClick pick the item nearest the map center.
      model.setIndex(-1);
      onClick();
    } else {
      syncPreview(false);
    }
    super.exitDetails();
  }

  public boolean isSelectionPending() {
    return selectionPending;
  }

  @Override
  public void onClick() {
    // The item nearest the map center is selected only if it has a location. Otherwise the
    // model falls to priority 0.
    int index = findIndexAt(projection.getCenter());
    if (index != -1) {
      if (getItems().get(index).hasLocation()) {
        model.setIndex(index);
      } else {
        model.setPriority((byte) 0);
      }
    } else {
      model.setPriority((byte) 0);
    }
    refreshView();
  }

  @Override
  protected ViewHandle createCursor() {
    // The view is bound from the header template built by viewBuilder.
    ComponentSpec header = viewBuilder.createHeader();
    return ViewFactory.getInstance().bindTemplate(header, this, false);
  }

  @Override
  public void onCleared() {
    super.onCleared();
    selectionPending = false;
  }

  /** Stores the routes received for an item. */
  @Override
  public void onResponseItems(ProtoMessage elem, Vector items, long currentId) {

    // The id is removed first, so even an empty response unblocks the item's rows and lets it be
    // requested again.
    selectedIds.remove(currentId);

    if (items != null && items.size() > 0) {

      MessageItem current = this.items.getById(new Long(currentId));

      if (current != null) {
        Route[] route = new Route[items.size()];
        for (int i = 0; i < route.length; i++) {
          // Each entry is parsed as a route of type 1.
          route[i] = ResponseParser.parseEntry((ProtoMessage) items.elementAt(i), (byte) 1);
        }

        current.setAttachments(route);

        // A fresh empty slot array with one slot per received route.
        this.pendingRoutes = new Route[route.length];

        // The item is open on the map; show its routes.
        if (model.getPriority() == 2
            && getCurrentItem() != null
            && current.getMessageKey().equals(getCurrentItem().getMessageKey())) {
          dirty = true;
          refreshView();
        }
      }
    }
  }

  @Override
  public void onReportingOff(boolean n, ModeCallback item) {
    // Turning reporting off refreshes the same way as turning it automatic.
    refreshAfterChange();
  }
}
