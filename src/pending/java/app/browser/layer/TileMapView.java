/*
 * Abstract map layer whose behaviour on activation depends on mode: 0 uses the superclass, 1 shows
 * a refresh dialog and requests the layer id, and 2 shows the sublayer dialog. Commands 606 and
 * 400 switch to mode 1 and mode 2 and reload, onBack steps down from 2 to 1 to 0, and
 * resetSelection returns to 0. Sublayers of the current layer are listed in a menu, fetched in the
 * background on first choice, cached in tiles and pushed onto the layer stack as a feature set.
 * Metadata loaded from cache refreshes whichever dialog the current mode shows.
 */
package app.browser.layer;

import config.MapConfig;
import app.dialog.DialogModel;
import dialog.LayerDialog;
import dialog.LayerState;
import event.ParseException;
import model.CacheListener;
import model.DataUtil;
import model.FeatureSet;
import model.Features;
import model.FetchLayerTask;
import model.FetchListener;
import model.ItemList;
import app.browser.layer.Layer;
import model.LayerDescriptor;
import model.LayerDetailsRequest;
import model.LayerIdRequest;
import model.LayerSearchRequest;
import app.strings.ResourceStrings;
import model.SaveDescriptor;
import model.SaveListener;
import model.VisibilityAware;
import place.PlaceTranslator;
import place.StyleStore;
import app.tags.ProtoMessage;
import render.LayerSelection;
import app.handlers.ChannelController;
import app.handlers.ItemViewFactory;
import app.factory.ComponentFactory;
import task.TaskQueue;
import ui.ProgressStyle;
import ui.Viewport;
import view.AppContext;
import app.mapview.ItemKey;
import app.mapview.MenuItem;
import app.mapview.MenuItemBuilder;
import app.mapview.NavigationPanel;
import app.mapview.StyleConstants;

import java.util.Vector;

public abstract class TileMapView
extends BrowserLayer
implements CacheListener, SaveListener, VisibilityAware, FetchListener {
  /**
   * Static value returned by getCurrentIndex and shared by all instances.
   */
  private static int instanceCounter = 0;

  private LayerState tileState;
  private StyleStore tileSource;
  Viewport viewport;
  private LayerSelection tileCache;
  private ChannelController requestDispatcher;
  private ItemViewFactory tileLoader;
  private LayerDialog activeRequest;
  private LayerDialog pendingRequest;
  /**
   * One slot per sublayer of currentLayer, filled as sublayers are fetched and reallocated when
   * resetSelection sees a different layer.
   */
  protected Layer[] tiles;
  private Layer currentLayer;
  /**
   * 0 plain, 1 refresh dialog, 2 sublayer dialog; assigned only inside iconCharFor.
   */
  private int mode = 0;
  protected boolean visible = true;
  /**
   * True while the sublayer menu from startTileMenu is open, which lets onBack close it.
   */
  protected boolean refreshing = false;
  protected int selectedIndex = 0;
  private String layerName;
  private FetchLayerTask pendingTask;

  private void showSublayerDialog() {
    tileCache.setLayer(getCurrentLayer());

    pendingRequest = (LayerDialog)tileLoader.createDialog(
        false, tileState, layerName);

    showSummary(tileState.getSummary());

    activeDialog =
        ComponentFactory.getInstance().show(pendingRequest, this);
  }

  private String getLogId() {
    return tileState.getSummary().getLogId();
  }

  private String getLogDetails() {
    return tileState.getSummary().getLogDetails();
  }

  /**
   * One entry per sublayer, each carrying command 1201 and its index, so choosing it ends in
   * selectTile with that index. Expanded mode adds a description line and uses the other title.
   */
  private DialogModel buildSublayerMenu() {
    Layer[] allItems = getCurrentLayer().getSublayers();

    Vector menuElements = new Vector(allItems.length);

    for (int i = 0; i < allItems.length; i++) {
      Layer layer = allItems[i];

      Vector itemStyle = new Vector();
      StyleConstants titleStyle = StyleConstants.TITLE;
      itemStyle.addElement(
          ItemKey.createBold(layer.getName(), titleStyle));

      if (isExpanded()) {
        itemStyle.addElement(
            ItemKey.createBold(layer.getDescription(), StyleConstants.SUBTITLE));
      }

      // the item selects the sublayer with this index
      menuElements.addElement(new MenuItemBuilder()
          .setLabel(itemStyle)
          .setCommand(1201)
          .setIndex(i)
          .build());
    }

    String title = isExpanded() ?
        ResourceStrings.getString(497) :
        ResourceStrings.getString(499);

    return new DialogModel(
        2,
        title,
        null,
        menuElements,
        null,
        null);
  }

  private void initLoaders(
      AppContext dash, MapConfig config,
      StyleStore styler, PlaceTranslator placeTranslator) {

    // When caching is off, the loader, state, style source and dispatcher stay null.
    if (Features.getInstance().isCachingEnabled()) {
      tileCache = new LayerSelection();
      tileState = new LayerState();
      tileLoader = new ItemViewFactory(
          null, styler, placeTranslator,
          tileCache, dash.getSession());
      tileSource = styler;
      requestDispatcher =
          new ChannelController(
              dash, dash.getScreen(), tileState);
    }
  }

  protected TileMapView(
      AppContext dash,
      MapConfig config,
      NavigationPanel view,
      ItemList tile, StyleStore styler,
      PlaceTranslator placeTranslator) {
    super(dash, config, view, tile, placeTranslator);

    initLoaders(dash, config, styler, placeTranslator);
  }

  protected TileMapView(
      AppContext dash, MapConfig config,
      NavigationPanel view,
      StyleStore styler, PlaceTranslator placeTranslator) {
    super(dash, config, view, placeTranslator);

    initLoaders(dash, config, styler, placeTranslator);
  }

  private void resetMode() {
    iconCharFor(2);
    reload();
  }

  /**
   * Visibility, and with it the cached menu, is reset only when the mode actually changes.
   */
  private void iconCharFor(int mode) {
    if (this.mode != mode) {
      this.mode = mode;
      setVisible(true);
    }
  }

  @Override
  public boolean isVisible() {
    return visible;
  }

  /**
   * Negative indices are clamped to 0. A sublayer already fetched is pushed at once as a one-layer
   * feature set at the current centre, zoom and bounds. Otherwise the index is remembered and a
   * fetch task runs under a spinner, and onLayerFetched completes the choice.
   */
  private void selectTile(int arg) {
    Layer layer = getCurrentLayer();

    if (arg < 0) {
      arg = 0;
    }

    // reuse the sublayer if it was already fetched
    if (tiles.length > arg &&
        tiles[arg] != null) {

      refreshing = false;

      FeatureSet featureSet =
          new FeatureSet(
              new Layer[]{ tiles[arg] },
              mapState.getCenter(),
              mapState.getZoom(),
              mapState.getBounds());

      app
          .getLayerStack().pushFeatureSet(featureSet, false).sendMessage(12, (Object) null);

    } else {
      selectedIndex = arg;

      // fetch the sublayer with the given index in the background
      pendingTask = new FetchLayerTask(
          this, layer.getSublayers()[arg].getId());

      app.showProgress(ResourceStrings.getString(501),
          pendingTask, ProgressStyle.SPINNER, 0L);

      TaskQueue.getInstance().submit(pendingTask);
    }
  }

  /**
   * The log flag sends command 401, which asks for the layer id; onCacheLoaded passes false to
   * skip that request.
   */
  private void refreshFromStore(boolean log) {
    tileCache.setLayer(getCurrentLayer());

    activeRequest =
        (LayerDialog)tileLoader.createRefreshDialog(
            false,
            tileState, viewport != null,
            getCurrentLayer().getName(), layerName);

    activeDialog =
        ComponentFactory.getInstance().show(
            activeRequest, this);

    if (log) handleCommand(401, -1, null);
  }

  @Override
  public MenuItem createItem(
      ItemKey[] elements, String title,
      int itemId, char triggerKey, int flags) {

    // Entries for commands 1200 and 1201 keep only their first label element and gain a label
    // naming the current layer.
    if (itemId == 1201 || itemId == 1200) {
      elements = new ItemKey[] {
          elements[0],
          createLayerLabel(getCurrentLayer(), StyleConstants.ACTION) };
    }

    return super.createItem(
        elements, title, itemId, triggerKey, flags);
  }

  @Override
  public void dispose() {
    super.dispose();

    // drop the fetched sublayers
    if (tiles != null) {
      // Only the slots are cleared; the array itself is kept.
      for (int i = 0; i < tiles.length; i++) {
        tiles[i] = null;
      }
    }
  }

  @Override
  public void onLayerFetched(ProtoMessage tile) {
    app.hideProgress();
    pendingTask = null;

    // The fetched sublayer is stored at selectedIndex and command 1201 is replayed with that
    // index, so selectTile now finds it cached and pushes it. For example, choosing sublayer 2
    // first fetches it and then pushes tiles[2]. A null result only hides the progress.
    if (tile != null) {
      tiles[selectedIndex] = Layer.fromProto(tile);

      handleCommand(1201, selectedIndex, null);
    }
  }

  @Override
  public void onMetadataLoaded(Vector metadata, Vector cards, boolean cacheHit) {
    // Only cache hits are applied.
    if (!cacheHit) return;

    tileSource.update(
        DataUtil.toArray(cards),
        layerKey);

    // Cache the metadata
    tileState.setData(metadata, cards);

    if (activeDialog != null &&
        activeRequest != null) try {

      // Mode 1 takes places from the PLACES part and rebuilds the refresh dialog. Other modes take
      // them from TILES and rebuild the sublayer dialog only when the state has details. On
      // ParseException the dialog is not refreshed.
      if (mode == 1) {
        placeTranslator.update(
            DataUtil.extract(metadata, ItemViewFactory.PLACES), layerKey);

        activeRequest.setContent(tileLoader
            .createRefreshDialog(false, tileState, viewport != null,
                getCurrentLayer().getName(), layerName).content);

      } else {
        placeTranslator.update(
            DataUtil.extract(metadata, ItemViewFactory.TILES), layerKey);

        if (tileState.hasDetails()) {
          pendingRequest.setContent(tileLoader
              .createDialog(false, tileState, layerName).content);
        }
      }

      activeDialog.refresh();

    } catch (ParseException e) {
      // Bad tile data, just go on
    }
  }

  @Override
  public void onCacheLoaded(
      boolean cacheHit, LayerDescriptor tile) {
    app.hideProgress();

    if (!cacheHit) {
      app.showStatus(ResourceStrings.getString(229));

    } else {
      tileState.setDescriptor(tile);

      layerName = "";
      viewport = null;

      resetItems();
      // refreshFromStore must run before onMetadataLoaded, because it sets activeRequest and
      // activeDialog, which onMetadataLoaded checks before it applies the cached metadata to the
      // dialog.
      refreshFromStore(false);
      activeDialog.setSelectedIndex(-1);
      onMetadataLoaded(tileState.getMetadata(), tileState.getCards(), cacheHit);
      app.showStatus(ResourceStrings.getString(231));
    }
  }

  @Override
  public void onSaveFinished(boolean cacheHit, SaveDescriptor descriptor, String storageId) {
    app.hideProgress();

    if (!cacheHit) {
      app.showStatus(ResourceStrings.getString(234));

    } else {
      // A successful save requests the layer id again for the current layer and clears layerName.
      requestDispatcher.send(new LayerIdRequest(
          Long.toString(getCurrentLayer().getDashId()), this));

      layerName = "";

      app.showStatus(ResourceStrings.getString(237));
    }
  }

  @Override
  public boolean handleCommand(int msg, int arg, Object source) { switch (msg) {
    // Command 400 passes its arguments to the dispatcher, then switches to mode 2 and reloads.
    case 400:
      requestDispatcher.handle(arg, source);
      resetMode();
      break;

    case 401:
      requestDispatcher.send(new LayerIdRequest(
          Long.toString(getCurrentLayer().getDashId()), this));
      break;

    case 402:
      // The search uses layerName, the current selection and viewport, which may be null.
      requestDispatcher.send(new LayerSearchRequest(
          layerName,
          tileCache.getSelection(),
          null, viewport,
          this));
      break;

    case 403:
      requestDispatcher.send(new LayerDetailsRequest(
          layerName,
          tileState.getSummary().getId(),
          this));
      break;

    case 404:
      app.getScreen().post(
          0, new OpenSavedLayersCommand(this));
      break;

    case 409:
      layerName = (String)source;
      break;

    case 413:
      String logId = getLogId();
      if (logId != null) {
        requestDispatcher.log(logId, getLogDetails());
      }
      break;

    case 606:
      iconCharFor(1);
      reload();
      break;

    case 1200:
      startTileMenu();
      break;

    // Commands 407 and 408 are consumed without any action.
    case 407:
    case 408:
      break;

    case 1201:
      selectTile(arg);
      break;

    default:
      return super.handleCommand(msg, arg, source);
  } return true;}

  @Override
  public void setVisible(boolean visible) {
    this.visible = visible;
    // Dropping cachedMenu forces the menu to be rebuilt for the new visibility.
    this.cachedMenu = null;
  }

  @Override
  protected void activate() {
    // The layer is hidden before any mode's view opens.
    visible = false;

    switch (mode) {
    case 0:
      super.activate();
      break;

    case 1:
      refreshFromStore(true);
      break;

    case 2:
      showSublayerDialog();
      break;
    }
  }

  protected void startTileMenu() {
    refreshing = true;
    visible = false;

    activeDialog =
        ComponentFactory.getInstance().createDialog(
            buildSublayerMenu(),
            this);
    activeDialog.setSelectedIndex(-1);
  }

  @Override
  public void onBack() {
    // With item list state 2 in mode 2 or 1, back moves one mode down and reloads; leaving mode 1
    // also clears layerName and viewport. Otherwise an open sublayer menu is closed and the
    // selection reset, and failing both, onIdleTick runs.
    if (itemList.getState() == 2 &&
        mode != 0) {

      if (mode == 2) {
        iconCharFor(1);

      } else if (mode == 1) {
        iconCharFor(0);
        layerName = "";
        viewport = null;
      }

      reload();

    } else if (refreshing) {
      refreshing = false;
      visible = true;
      app.hideProgress();
      activeDialog.close();
      resetSelection();

    } else {
      onIdleTick();
    }
  }

  public void openSelectedTile() {
    int tile = getCurrentIndex();
    if (tile != -1) {
      // open the tile menu when the layer has more than one tile
      setCursor(tile);
      resetSelection();
      // With a single sublayer no menu opens here; addTileCommands offers command 1201 directly
      // for that case.
      if (getCurrentLayer().getSublayerCount() > 1) {
        startTileMenu();
      }

    } else {
      // default behavior
      showLayerList();
    }
  }

  /**
   * Empty hook for subclasses, reached from onBack.
   */
  protected void onIdleTick() { }

  @Override
  protected void addLayerCommands(Layer layer, Vector popupMenu) {
    // Command 606 is offered only for layers whose dash id is not -1.
    if (layer.getDashId() != -1L) {
      popupMenu.addElement(createMenuItem(
          ResourceStrings.getString(76), 606));
    }
  }

  @Override
  protected void addTileCommands(Layer layer, Vector popupMenu) {
    if (layer.hasSublayers()) {
      int pmArg = layer.getSublayerCount() == 1 ?
          1201 : 1200;

      String label = isExpanded() ?
          ResourceStrings.getString(497) :
          ResourceStrings.getString(499);

      popupMenu.addElement(createMenuItem(label, pmArg));
    }
  }

  protected int getCurrentIndex() {
    return instanceCounter;
  }

  @Override
  protected void resetSelection() {
    iconCharFor(0);

    Layer layer = getCurrentLayer();

    // tiles is rebuilt only when the current layer changes, so fetched sublayers survive
    // reselecting the same layer; a layer without sublayers gets null.
    if (this.currentLayer != layer) {
      tiles =
          layer != null &&
          layer.hasSublayers() ?
              new Layer[layer.getSublayerCount()] : null;
      this.currentLayer = layer;
    }

    super.resetSelection();
  }
}
