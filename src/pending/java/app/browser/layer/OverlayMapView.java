/*
 * Map layer that shows one overlay feature described by a LayerDescriptor, draws its icon centred
 * on its map point and opens a details dialog for it. Activation fills overlayState from the
 * selected feature, builds a LayerDialog through overlayLoader and records the layer id. Later
 * metadata passed to updateMetadata replaces that dialog's content in place. Commands 403, 409 and
 * 413 drive detail requests, the key sent with them and logging through overlayHandler. A timer
 * started in onShow makes onAction flush overlayHandler until dispose cancels it.
 */
package app.browser.layer;

import config.MapConfig;
import dialog.Action;
import dialog.ActionSource;
import dialog.LayerDialog;
import dialog.LayerState;
import dialog.Scheduler;
import app.input.KeyPress;
import event.ParseException;
import app.text.Image;
import icon.DetailsFactory;
import icon.IconStore;
import model.DataUtil;
import model.ItemList;
import app.browser.layer.Layer;
import model.LayerDescriptor;
import model.LayerDetailsRequest;
import model.MapItem;
import model.OverlayFeature;
import model.OverlayItemList;
import app.strings.ResourceStrings;
import model.SaveDescriptor;
import model.VisibilityAware;
import place.PlaceEntry;
import place.PlaceListener;
import place.PlaceTranslator;
import place.StyleStore;
import logging.Logger;
import render.LayerSelection;
import render.OverlayIcon;
import render.OverlayRenderer;
import app.handlers.ChannelController;
import app.handlers.ItemViewFactory;
import request.SessionClock;
import app.factory.ComponentFactory;
import task.DetailView;
import ui.Screen;
import html.TextUtil;
import view.AppContext;
import view.DrawContext;
import app.ui4.Glyphs;
import view.Icon;
import app.mapview.ItemKey;
import app.mapview.MenuItem;
import app.mapview.MenuItemBuilder;
import app.mapview.NavigationPanel;
import view.PlaceIconProvider;
import view.Renderer;
import app.mapview.StyleConstants;

import java.util.Vector;

public class OverlayMapView
extends BrowserLayer
implements PlaceListener, VisibilityAware {
  private final ItemViewFactory overlayLoader;
  private final ChannelController overlayHandler;
  private final StyleStore overlayStyle;
  private final PlaceTranslator overlayPlace;
  private final LayerSelection overlayDispatcher;
  private final IconStore overlaySource;
  private final DetailsFactory overlayTileFactory;
  private final OverlayRenderer overlayEvents;
  private final Renderer overlayRenderer;
  private final PlaceIconProvider overlayCache;
  private final LayerState overlayState;
  private final LayerDescriptor overlayDescriptor;
  /**
   * Dialog built in activate, kept so updateMetadata can swap its content while activeDialog is
   * showing.
   */
  private LayerDialog overlayRequest;
  private boolean visibleFlag = true;
  /**
   * overlayKey is set by command 409 and cleared after a successful save; overlayLayerId is taken
   * from the summary in activate, and both are sent with command 403.
   */
  private String overlayKey, overlayLayerId;
  private Action overlayTimer;

  /**
   * Any earlier timer is cancelled first, so at most one scheduled action from this layer can
   * reach onAction.
   */
  private void startOverlayTimer() {
    cancelOverlayTimer();
    Scheduler activateModeTimer =
        Scheduler.getInstance();

    this.overlayTimer =
        activateModeTimer.schedule(0, 0, 11, this);
  }

  private void cancelOverlayTimer() {
    if (overlayTimer != null) {

      overlayTimer.cancel();
      overlayTimer = null;
    }
  }

  private String getLogId() {
    return overlayState.getSummary().getLogId();
  }

  private String getLogDetails() {
    return overlayState.getSummary().getLogDetails();
  }

  /**
   * Appends an entry holding the session's elapsed time to the given style vector, changing it in
   * place, before passing it to overlayStyle under layerKey.
   */
  private void storeStyles(Vector descriptor) {
    descriptor.addElement(
        new PlaceEntry(
            null,
            new Long(
                SessionClock.elapsed(
                    app.getSession()))));

    overlayStyle.update(descriptor, layerKey);
  }

  /**
   * Builds a one-item list holding just this feature, selected at index 0 and shown in display
   * mode 1.
   */
  private void initItemList(
      MapConfig config, OverlayFeature tile, IconStore tileManager) {
    OverlayItemList tile2 =
        new OverlayItemList(
            tileManager, null, config);

    tile2.add(tile);
    tile2.select(0);

    this.itemList = tile2;

    this.itemList.setDisplayMode((byte) 1);
  }

  /**
   * The descriptor goes through updateMetadata as the only metadata entry, with no cards, and then
   * the state position is reset to 0.
   */
  private void setDescriptor(LayerDescriptor descriptor) {
    Vector metadata = new Vector(1);
    metadata.addElement(descriptor);

    updateMetadata(metadata, new Vector(0));

    overlayState.setPosition(0);
  }

  /**
   * Marks the tile with the given id as selected.
   */
  private void selectTileById(String tileId) {
    if (tileId == null) {
      return;
    }

    // Only the first item with a matching id is marked; other items keep their selection flags.
    // Every item is cast to OverlayFeature.
    for (int i = 0; i < this.itemList.size(); i++) {
      OverlayFeature tile = (OverlayFeature)itemList.itemAt(i);
      if (tile.getItemId().equals(tileId)) {
        tile.setSelected(true);
        break;
      }
    }
  }

  private Image overlayTileAt(MapItem item) {
    OverlayFeature tile = (OverlayFeature)item;
    // useLargeIcons picks which icon index is used; an index of -1 means the feature has no icon,
    // and null is returned.
    int tileIndex = useLargeIcons ?
        tile.getLargeIconIndex() : tile.getSmallIconIndex();

    return tileIndex == -1 ?
        null : overlaySource.getIcon(tileIndex);
  }

  public OverlayMapView(
      AppContext dash,
      MapConfig config,
      NavigationPanel view,
      IconStore tileStore,
      StyleStore styler,
      PlaceTranslator placeTranslator,
      Layer tile,
      Screen screen,
      LayerDescriptor descriptor) {
    super(dash, config, view, placeTranslator);

    this.overlayDescriptor = descriptor;
    this.overlayStyle = styler;
    this.overlayEvents = new OverlayRenderer(
        overlayStyle, null, Glyphs.OVERLAY_STYLE);

    this.overlayPlace = placeTranslator;
    this.overlayCache =
        new PlaceIconProvider(
            placeTranslator);

    this.overlayRenderer =
        new OverlayRenderer(
            overlayStyle, null, Glyphs.OVERLAY_STYLE);

    this.overlayDispatcher = new LayerSelection();

    this.overlayLoader =
        new ItemViewFactory(
            null, styler, placeTranslator,
            overlayDispatcher, dash.getSession());

    this.overlayState = new LayerState();
    this.overlayHandler = new ChannelController(
        dash, screen, overlayState);

    // Must run after overlayStyle, overlayPlace, overlayLoader and overlayState are assigned,
    // because updateMetadata uses them.
    setDescriptor(descriptor);

    OverlayFeature overlayTile = (OverlayFeature)tile;
    this.overlaySource = tileStore;
    initItemList(config, overlayTile, tileStore);

    this.overlayTileFactory =
        new DetailsFactory(this, tileStore);
  }

  @Override
  public boolean onShow() {
    startOverlayTimer();
    return super.onShow();
  }

  @Override
  public void setVisible(boolean visible) {
    this.visibleFlag = visible;
  }

  @Override
  public boolean isVisible() {
    return visibleFlag;
  }

  @Override
  protected boolean isScrollable() {
    return false;
  }

  @Override
  protected void setItemList(ItemList itemList) {
    this.itemList = itemList;
  }

  @Override
  public int getLayerType() {
    return 17;
  }

  @Override
  public boolean isEditable() {
    return false;
  }

  @Override
  public boolean isRemovable() {
    return false;
  }

  @Override
  protected boolean supportsSave() {
    return false;
  }

  @Override
  protected boolean supportsDetails() {
    return true;
  }

  @Override
  protected void updateItems() { }

  @Override
  public void updateCursor() { }

  /**
   * Shifts the item up by one pixel less than half its icon height; for example, height 20 gives 1
   * - 10 = -9. Without an icon the offset is 0.
   */
  @Override
  public int getItemOffsetY(MapItem item) {
    Image overlayImage =
        overlayTileAt(item);

    return overlayImage == null ? 0 :
        1 - overlayImage.getHeight() / 2;
  }

  @Override
  public int getItemOffsetX(MapItem item) { return 0; }

  @Override
  protected void drawItem(
      DrawContext intactVp,
      MapItem item, int x, int y, int i) {

    // Centres the icon on the point; for example, width 16 at x 100 starts drawing at x 92.
    if (intactVp != null) {
      Image overlay =
          overlayTileAt(item);

      if (overlay != null) {
        intactVp
            .getGraphics()
            .drawImage(
                overlay,
                x - overlay.getWidth() / 2,
                y - overlay.getHeight() / 2);
      }
    }
  }

  @Override
  protected boolean handleKey(KeyPress event) {
    // Returns false both after '#' opened the menu and for every other key.
    if (event.asChar() == '#') {
      showLayerMenu();

      return false;
    }

    return false;
  }

  /**
   * The label has up to four lines, matching the vector's starting capacity of 4: the descriptor
   * title as header, the feature address when non-empty, the age as now minus the descriptor
   * timestamp, and the source name when non-empty.
   */
  @Override
  protected MenuItem createLayerMenuItem(
      Layer layer, String selectedTrigger) { long now =
      app.core.AppContext.getInstance().getClock().now();

    OverlayFeature tile = (OverlayFeature)layer;

    // The icon is prefetched into iconCache before the menu item that shows it is built.
    LayerHelper.prefetchIcon(
        new OverlayIcon(overlayDescriptor.getIconId(), Glyphs.OVERLAY_STYLE),
        overlayStyle, iconCache, app.getSession());

    Vector itemText = new Vector(4);

    // bold menu item header
    itemText.addElement(
        ItemKey.createBold(
            overlayDescriptor.getTitle(),
            StyleConstants.HEADER));

    String address = tile.getAddress();
    if (address != null &&
        !TextUtil.isEmpty(address)) {

      itemText.addElement(
          ItemKey.create(address, StyleConstants.BODY));
    }

    itemText.addElement(
        ItemKey.createBold(
            DataUtil.formatAge(
                now - overlayDescriptor.getTimestamp()),
            StyleConstants.BODY));

    String sourceId =
        overlayDescriptor.getSource().getName();

    if (!TextUtil.isEmpty(sourceId)) {
      itemText.addElement(
          ItemKey.createBold(
              sourceId,
              StyleConstants.BODY));
    }

    // overlay icon preview
    MenuItemBuilder menuItem =
        new MenuItemBuilder()
            .setLabel(itemText)
            .setPointer(0)
            .setIcon(
                Icon.create(
                    new OverlayIcon(
                        overlayDescriptor.getIconId(),
                        Glyphs.OVERLAY_STYLE),
                    overlayRenderer));

    // The place icon becomes a badge only when createPlaceIcon returns one.
    Icon relatedLayer = createPlaceIcon(tile, overlayCache);

    if (relatedLayer != null) {
      menuItem.setBadge(relatedLayer);
    }

    return menuItem.build();
  }

  @Override
  protected DetailView createDetails(Layer tile) {
    return overlayTileFactory.create(tile);
  }

  @Override
  protected Action createSelectAction() {
    // Logging with the layer and item ids and recording the view happen only for a focused item
    // that is selectable; the done action is returned in every case.
    Layer currentItem =
        (Layer)getItemList().getFocusedItem();

    if (currentItem != null &&
        currentItem.isSelectable()) {

      OverlayFeature tile =
          (OverlayFeature)currentItem;

      Logger.log(
          (short) 67,
          "o", Logger.format(new String[] {
            "l=" + tile.getOverlayLayerId(),
            "i=" + tile.getItemId() }));

      overlayTileFactory.recordView(currentItem);
    }

    return createDoneAction("");
  }

  @Override
  public boolean handleCommand(int arg, int commandId, Object data) {
    // Handled commands return true; anything else goes to the superclass.
    switch (arg) {
    case 403:
      // Sends overlayLayerId as set by activate, together with the key last stored by command 409.
      overlayHandler.send(
          new LayerDetailsRequest(
              overlayKey,
              overlayLayerId,
              this));
      break;

    case 413:
      String logId = getLogId();

      if (logId != null) {
        overlayHandler.log(
            logId, getLogDetails());
      }

      break;

    case 409:
      // The data object must be a String, or the cast throws ClassCastException.
      overlayKey = (String)data;
      break;

    default:
      return super.handleCommand(arg, commandId, data);
    }

    return true;
  }

  /**
   * Cards update the style store and the extracted places update the place translator, both under
   * viewKey, before the state caches them, so a rebuilt dialog sees current data.
   */
  public void updateMetadata(Vector metadata, Vector cards) {
    overlayStyle.update(
        DataUtil.toArray(cards),
        viewKey);

    overlayPlace.update(
        DataUtil.extract(metadata, ItemViewFactory.PLACES),
        viewKey);

    // Cache the metadata
    overlayState.setData(metadata, cards);

    // Dialog content is rebuilt only while a dialog is shown and overlayRequest exists. On
    // ParseException the dialog keeps its previous content and is not refreshed.
    if (activeDialog != null &&
        overlayRequest != null) try {

      overlayRequest.setContent(
          overlayLoader
              .createDialog(true, overlayState, overlayKey)
              .content);

      activeDialog.refresh();

    } catch (ParseException e) {
      // Bad tile data, just go on
    }
  }

  @Override
  public void onSaveFinished(
      boolean cacheHit, SaveDescriptor descriptor, String storageId) {
    app.hideProgress();

    // On a cache hit the stored item is selected first so activate finds it as the selected item;
    // overlayKey is cleared only after activate has built the dialog with its current value.
    if (cacheHit) {
      selectTileById(storageId);
      activate();
      overlayKey = "";

      app.showStatus(
          ResourceStrings.getString(237));

    } else {
      app.showStatus(
          ResourceStrings.getString(234));
    }
  }

  /**
   * Activates the selected layer if it can be activated and is loaded.
   */
  @Override
  protected void activate() {
    Layer activeLayer =
        (Layer)getSelectedItem();

    // Nothing happens unless the selected layer can be activated and is already loaded.
    if (canActivate(activeLayer) && activeLayer.isLoaded()) {

      LayerHelper.fillState(
          activeLayer, overlayState);

      // overlayState must be filled first, since its styles and summary id are read next.
      storeStyles(overlayState.getStyles());

      this.overlayLayerId =
          overlayState.getSummary().getId();

      overlayRequest =
          (LayerDialog)overlayLoader.createDialog(
              true, overlayState, overlayKey);

      activeDialog =
          ComponentFactory.getInstance().show(
              overlayRequest, this);

      activateDescriptor(overlayDescriptor);
    }
  }

  @Override
  public boolean onAction(ActionSource timer) {
    // Only the overlay timer flushes overlayHandler; other actions go to the superclass.
    if (overlayTimer != null && timer == overlayTimer) {
      overlayHandler.flush();
      return true;

    } else {
      return super.onAction(timer);
    }
  }

  @Override
  public void dispose() {
    super.dispose();
    cancelOverlayTimer();
  }

  /**
   * The cast assumes itemList is still the OverlayItemList built by initItemList; a different list
   * given to setItemList makes it throw ClassCastException.
   */
  public OverlayItemList getOverlayTile() {
    return (OverlayItemList)itemList;
  }

  @Override
  protected void showLayerMenu() {
    // The menu shown belongs to whatever layer is on top of the layer stack.
    app.getLayerStack().getTopLayer().showLayerMenu();
  }

  @Override
  public void onItemsChanged() {
    // Layout runs before the repaint so items are drawn at their updated positions.
    layoutItems();
    repaintItems();
  }
}
