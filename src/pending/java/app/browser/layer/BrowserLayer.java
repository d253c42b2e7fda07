/*
 * Shows one selected listing as a map layer and builds the pages and menus the user sees for it.
 * refreshItems picks the page from the mode field: mode 0 builds the main menu through
 * showMainPage, and other modes wrap one page in a panel dialog. Menu entries carry numeric action
 * codes that come back through dispatchAction, which calls the controller to dial, share, route,
 * bookmark or open media. onRefresh resets mode to 0 unless skipReset was set, and enterMode
 * switches pages by setting mode and laying out again. Subclasses tune the output through small
 * hook methods such as isDetailed, isExpanded, addBaseItems and buildOverlay.
 */
package app.browser.layer;

import app.core.AppContext;
import app.factory.ComponentFactory;
import app.input.KeyPress;
import app.bookmarks.Bookmark;
import app.bookmarks.BookmarkFactory;
import app.bookmarks.BookmarkStore;
import app.common.Contacts;
import app.common.Prefs;
import app.core.LayerStore;
import app.core.Routes;
import app.coupons.Badge;
import app.data.Attributes;
import app.text.Image;
import app.graphics.Images;
import app.handlers.ItemViewFactory;
import photocache.Task;
import photocache.ImageLoader;
import app.input.Command;
import app.mapview.Commands;
import app.mapview.IconCell;
import app.mapview.IconFont;
import app.ui4.ImageRequest;
import app.mapview.ItemKey;
import app.mapview.LayerContext;
import app.mapview.MenuItem;
import app.mapview.MenuItemBuilder;
import app.mapview.NavigationPanel;
import app.mapview.StyleConstants;
import app.mapview.StyleResolver;
import app.mapview.TextFormatter;
import app.overlay.Overlay;
import app.dialog.MenuModel;
import app.panel.ActionRef;
import app.panel.RatingRow;
import app.dialog.DialogModel;
import app.panel.TextModel;
import app.panel.XmlDoc;
import app.panel.ItemList;
import app.dialog.HeaderModel;
import app.panel.LinkItem;
import app.panel.RowItem;
import app.panel.PanelModel;
import app.panel.MenuGroup;
import app.panel.SelectableModel;
import dialog.ViewHandle;
import dialog.ViewFactory;
import app.panel.SummaryModel;
import logging.Logger;
import app.strings.ActionKinds;
import app.strings.AdTracker;
import app.strings.Attachment;
import app.strings.DetailSection;
import app.strings.ImageRef;
import app.strings.Item;
import app.strings.ItemGroup;
import app.strings.ItemModel;
import app.strings.ItemView;
import app.strings.Listing;
import app.strings.Place;
import app.strings.ResourceStrings;
import app.strings.ScreenConfig;
import app.strings.SelectionTracker;
import app.tracking.Tracker;
import app.ui.Anchor;
import app.ui.Event;
import app.ui.UiEvent;
import html.TextUtil;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public abstract class BrowserLayer extends Layer {
  /**
   * Computed once when the class loads, by scaling 50 through AppContext; buildGroupCell passes it
   * as the size of every group image request.
   */
  private static final int MAX_ITEMS = AppContext.getInstance().scale(50);

  protected StyleResolver renderer;
  // page built by refreshItems: 0 main menu, 1 and 2 details, 3 ratings, 4 options
  protected int mode;
  /**
   * When true, the next onRefresh keeps the current mode instead of returning to the main menu;
   * onRefresh clears it every time, so it only affects one refresh.
   */
  protected boolean skipReset = false;
  /**
   * The same loader backs the renderer built in the constructors, so direct loads and remote icon
   * cells share one cache.
   */
  protected ImageLoader imageLoader;
  /**
   * Callback for group images started in buildGroupCell.
   */
  protected final Task pageListener = new PageCallback(this);
  protected final Task itemListener = new ChoiceBase(this);
  /**
   * Callback for attachment images in registerPlayer and for thumbnails loaded while the popup is
   * focused.
   */
  protected final Task detailListener = new DetailCallback(this);

  /**
   * Both constructors build the StyleResolver on the given loader before storing it, so the
   * renderer and imageLoader always refer to the same loader.
   */
  protected BrowserLayer(
      LayerContext context, LayerStore layer, NavigationPanel panel, ImageLoader loader) {
    super(context, layer, panel);
    renderer = new StyleResolver(loader);
    imageLoader = loader;
  }

  /**
   * Same as the other constructor, but also passes an initial item model to the base layer.
   */
  protected BrowserLayer(
      LayerContext context,
      LayerStore layer,
      NavigationPanel panel,
      ItemModel data,
      ImageLoader loader) {
    super(context, layer, panel, data);
    renderer = new StyleResolver(loader);
    imageLoader = loader;
  }

  /**
   * Bookmark actions need three things at once: the bookmarkable flag, bookmark data, and
   * attribute 144, which actions 1400 and 1401 use as the bookmark id.
   */
  protected boolean canShowAction(Listing item) {
    return item.isBookmarkable() && item.getBookmarkData() != null
        && item.getAttributes().has(144);
  }

  /**
   * Returns false when the item cannot be bookmarked or has no stored bookmark. It also returns
   * false when action 1401 has cleared the saved flag, because that action leaves the entry in the
   * store.
   */
  protected boolean hasSavedState(Listing item) {
    if (!canShowAction(item)) {
      return false;
    }

    String uid = item.getAttributes().getString(144);
    Bookmark bookmark = controller.getBookmarkManager().getStore().find(uid);
    return bookmark != null && bookmark.isSaved();
  }

  /**
   * Calling is offered only when the list state is neither 0 nor 3 and the phone string is
   * non-empty. dispatchAction calls this only after it has checked that currentItem is non-null.
   */
  private boolean hasPhoneNumber() {
    String phone = currentItem().getPhone();
    return (list.getState() != 3) && (list.getState() != 0)
        && phone != null && !phone.equals("");
  }

  /**
   * Promoted items never get a detail page. Otherwise the item needs one when it has details, or,
   * on detailed layers, when address, city or phone is present. For example, a detailed layer with
   * no details but a city gives true.
   */
  protected boolean needsDetailPage(Listing item) {
    if (item.isPromoted()) {
      return false;
    }

    boolean enabled = item.hasDetails();
    if (isDetailed()) {
      enabled =
          enabled
              || !TextUtil.isEmpty(item.getAddress())
              || !TextUtil.isEmpty(item.getCity())
              || !TextUtil.isEmpty(item.getPhone());
    }

    return enabled;
  }

  /**
   * Hook for subclasses; when true, buildHeaderSheet and addInfoItems add extra note lines for
   * cards, unclaimed and verified items.
   */
  public boolean isExpanded() {
    return false;
  }

  /**
   * Hook for subclasses; when true, address, city and phone move from the main menu to the link
   * page, and needsDetailPage also counts them.
   */
  protected boolean isDetailed() {
    return false;
  }

  @Override
  protected void onHide() {
  }

  /**
   * A list in state 0 that already has a selection is moved to state 1 before the base class shows
   * the layer.
   */
  @Override
  public void onShow() {
    if (list.getState() == 0 && list.getSelectedItem() != null) {
      list.setState((byte) 1);
    }

    super.onShow();
  }

  /**
   * Refreshing starts again at the main menu unless skipReset asked to keep the current page. The
   * flag is cleared before super.onRefresh runs, so a refresh triggered inside it resets normally.
   */
  @Override
  protected void onRefresh() {
    if (!shouldRefresh()) {
      return;
    }

    if (!skipReset) {
      mode = 0;
    }
    skipReset = false;
    super.onRefresh();

    Listing item = currentItem();
    // Reports event 4 for promoted items only, then records the generic view event; reservable
    // items also record event 13.
    markSelected(4, item);
    track(6);
    if (item != null && item.hasReservation()) {
      track(13);
    }
  }

  protected boolean shouldRefresh() {
    return true;
  }

  @Override
  public boolean handleKey(KeyPress event) {
    // Display index 12 is routed as the call action 3 with id -1. Every other key is left
    // unconsumed.
    if (event.getDisplayIndex() == 12) {
      return dispatchAction(3, -1, null);
    }

    return false;
  }

  /**
   * Used by onBack: while a sub page is open (mode not 0, list state 2, a page active), back
   * returns to the main menu instead of leaving the layer.
   */
  protected boolean handleModeReset() {
    if (!hasActiveMode()) {
      return false;
    }

    enterMode(0);
    return true;
  }

  private boolean hasActiveMode() {
    return (activePage != null) && (list.getState() == 2)
        && (mode != 0);

  }

  /**
   * The mode must be stored before setDirty and layout run, because refreshItems reads it to
   * choose which page to build.
   */
  protected void enterMode(int mode) {
    this.mode = mode;
    setDirty(true);
    layout();

    redraw();
  }

  /**
   * The item is not read; the pages are shown as a group dialog, opening at firstSelection with
   * the given index array.
   */
  private void showPage(
      Listing item, int firstSelection, int[] indices, MenuGroup pages) {
    activePage = ComponentFactory.getInstance().createMenuGroupDialog(pages, firstSelection, indices, this);
  }

  /**
   * Shows the message for the item's overlay, if there is one, and returns
   * whether the page may be built.
   */
  protected boolean checkBinding(Listing item) {
    // When a subclass supplies an overlay, its message replaces the page. activePage is cleared so
    // the old page does not stay, and refreshItems stops.
    Overlay map = buildOverlay(item);
    if (map != null) {
      controller.showMessage(ResourceStrings.getString(501),
          map, Anchor.DEFAULT, 0L);
      activePage = null;
      return false;
    }

    // With no overlay, any earlier status text is cleared before the page is built.
    controller.setStatusText((String) null);
    return true;
  }

  /**
   * Returns null by default, so checkBinding always lets the page be built unless a subclass
   * overrides this.
   */
  protected Overlay buildOverlay(Listing item) {
    return null;
  }

  @Override
  public void onBack() {
    // The empty branch means back has already been consumed by returning to the main menu.
    if (handleModeReset()) {
    } else {

      super.onBack();
    }
  }

  @Override
  public boolean dispatchAction(int action, int id, Object tag) {
    Listing item;

    item = currentItem();
    // Without a current item, every action goes to the base class. If the base class does not
    // handle it, the action, index and layer type are logged under code 78, along with the list
    // state and index when a list exists.
    if (item == null) {
      boolean result = super.dispatchAction(action, id, tag);
      if (!result) {
        String attrs =
            "action:" + action + ", actionIndex:" + id + ", layerType:" + getLayerType();
        if (list != null) {
          attrs = attrs + ", state:" + (int) list.getState() + ", index:" + list.getSelectedIndex();
        }
        Logger.log((short) 78, attrs);
      }

      return result;
    }

    switch (action) {

      // Removes focus and closes the open page.
      case 1:
        setFocused(false);
        dismissPage();
        return true;

      case 3:
        // Without a usable phone number this breaks out of the switch and falls through to the
        // base class.
        if (hasPhoneNumber()) {
          markSelected(5, item);
          track(10);

          // The listing id is logged only when the selected entry has type 0 and is cast to
          // Listing; otherwise -1 stays and an empty string is logged.
          long poi = -1L;
          Item selected = list.getSelectedItem();
          if (selected.getType() == 0) {
            poi = ((Listing) selected).getId();
          }

          Logger.log((short) 1, String.valueOf(list.getSelectedIndex()), poi != -1L
              ? "" + poi : "");

          controller.getPlatform().dial(TextUtil.toDialNumber(item.getPhone()));
          return true;
        }
        break;

      // The share body is the name followed by each non-empty field on its own line. For example,
      // name "Cafe", address "1 Main" and nothing else give "Cafe\n1 Main".
      case 4:
        StringBuffer message = new StringBuffer();
        message.append(item.getName());
        appendIfPresent(item.getAddress(), message);
        appendIfPresent(item.getCity(), message);
        appendIfPresent(item.getWebsite(), message);
        appendIfPresent(item.getNotes(), message);
        String msgBody = message.toString();
        controller.getPlatform().share((String[]) null, item.getName(), msgBody);
        return true;

      case 6:
        controller.openWebsite(item.getWebsite(), item.getName());
        return true;

      // The id is the mode to show; entries from addTextItem, addExtraItems and buildActionBar
      // pass 2, 3 or 4 here.
      case 14:
        enterMode(id);
        return true;

      // Shows the alerts at the item's location, logs the category view and reports event 2 for
      // promoted items.
      case 600:
        controller.showAlerts(item.getAlerts(), item.getLocation());
        logItemView();
        markSelected(2, item);
        track(8);
        return true;

      // Both codes just cancel the current controller operation.
      case 601:
      case 605:
        controller.cancel();
        return true;

      // Closes the page before opening the details for the listing key.
      case 602:
        dismissPage();
        controller.openDetails("100", item.getListingKey());
        return true;

      case 603:
        dismissPage();
        startNavigation();
        return true;

      // Logs "f" when the layer type is 3 and "s" otherwise, then saves a place built from the
      // address, location, region and name.
      case 604:
        Logger.log((short) 69, "n", getLayerType() == 3 ? "f" : "s");

        markSelected(1, item);
        track(14);
        Place place = Place.create(
            item.getAddress(),
            item.getLocation(),
            item.getRegion(),
            item.getName(),
            null);
        controller.savePlace(place, 0);
        return true;

      case 703:
        track(9);
        controller.getPlatform().saveContact(item.getName(), item.getListingKey(), item.getPhone());
        return true;

      case 704:
        controller.showPromotions(item);
        return true;

      // Videos are played directly, and a playback IOException is only logged. Other media open as
      // a document from the media url. The action counts as handled in both cases.
      case 705:
        if (item.isVideo()) {
          try {
            controller.getPlatform().playVideo(item.getVideoUrl());
          } catch (IOException e) {
            Logger.log("YouTube", e);
          }
        } else {
          Logger.log((short) 2, "kml");
          controller.openDocument(item.getMediaUrl(), 2, 3, -1,
              null, "100", null, 5, null, null);
        }
        return true;

      case 707:
        // An empty reservation url only logs a warning; nothing is opened and nothing is tracked.
        String url = item.getReservationUrl();
        if (TextUtil.isEmpty(url)) {
          Logger.warn("Make a reservation", new RuntimeException("missing url"));
        } else {
          track(12);
          controller.openUrl(url);
        }

        return true;

      // Saving a bookmark: when the item has no bookmark data, it returns before anything is
      // written. Otherwise the bookmark is stored as saved along with its entry, the saved list is
      // loaded if needed, the change is announced as "c", and the saved list is shown at the new
      // id.
      case 1400:
        BookmarkStore store = controller.getBookmarkManager().getStore();
        Bookmark bookmark = new Bookmark();

        Attributes attrs = item.getAttributes();
        String uid = attrs.getString(144);
        bookmark.setId(uid);
        bookmark.setName(item.getName());

        Attributes dataCookie = item.getBookmarkData();
        if (dataCookie == null) {
          return true;
        }

        bookmark.setData(dataCookie);
        bookmark.setSaved(true);
        store.put(bookmark);
        store.add(BookmarkFactory.createEntry(attrs));
        if (controller.getSavedPlaces().getList() == null) {
          controller.getSavedPlaces().load(false);
        }

        controller.getBookmarkManager().notifyChange("c", uid);
        store.touch(uid);

        controller.getSavedPlaces().show(bookmark.getId());

        return true;

      // Unsaving keeps the bookmark in the store with its saved flag cleared, then announces the
      // change as "d". An unknown id does nothing.
      case 1401:
        attrs = item.getAttributes();
        BookmarkStore bookmarkStore = controller.getBookmarkManager().getStore();
        uid = attrs.getString(144);

        bookmark = bookmarkStore.find(uid);
        if (bookmark == null) {
          return true;
        }

        bookmark.setSaved(false);
        bookmarkStore.put(bookmark);
        controller.getBookmarkManager().notifyChange("d", uid);

        return true;

      default:
        break;
    }

    // Codes not handled here, and a call without a phone number, go to the base class.
    return super.dispatchAction(action, id, tag);
  }

  /**
   * When a selectable page is open in list state 2, its current selection is returned and the
   * enabled indices are pushed into it. Otherwise the given selection is returned unchanged.
   */
  protected final int applyIndex(int[] enabled, int selection) {
    if ((activePage != null) && (list.getState() == 2) &&
        activePage instanceof SelectableModel) {
      selection = ((SelectableModel) activePage).getSelectedIndex();

      ((SelectableModel) activePage).setSelection(enabled);
    }

    return selection;
  }

  /**
   * Every entry gets the glyph for the action, but only enabled entries carry the command and
   * index, so a disabled icon has nothing to dispatch.
   */
  private MenuItem buildIconMenu(
      int action, int param, boolean enabled) {
    MenuItemBuilder builder = new MenuItemBuilder()
        .setFlags(4)
        .setIcon(IconCell.glyph(iconCharFor(action), theme.iconFont()));
    if (enabled) {
      builder.setCommand(action);
      builder.setIndex(param);
    }

    return builder.build();
  }

  /**
   * Maps action codes to glyphs. Codes 14 and 603 share the directions glyph, and any unlisted
   * code gets the blank glyph.
   */
  private String iconCharFor(int action) {
    char key = IconFont.BLANK;

    switch (action) {
      case 1:
        key = IconFont.COUPON;
        break;

      case 3:
        key = IconFont.PHONE;
        break;

      case 14:
      case 603:
        key = IconFont.DIRECTIONS;
        break;

      case 600:
        key = IconFont.ALERT;
        break;

      default:
        break;
    }

    return String.valueOf(key);
  }

  private MenuItem buildIconEntry(
      int action, boolean enabled) {
    return buildIconMenu(action, -1, enabled);
  }

  /**
   * Thumbnails are always requested at theme.scale(72), so cache checks and loads build the same
   * request for the same image.
   */
  private ImageRequest imageRequestFor(ImageRef ref) {
    return new ImageRequest(ref.getUrl(), theme.scale(72));
  }

  /**
   * A popular route takes precedence over a recent one, and the standard place is used when
   * neither flag is set.
   */
  static Place placeFor(Listing item, boolean routedFromPopular, boolean routedFromRecent) {
    Place destination;
    if (routedFromPopular) {
      destination = Place.popular(item);
    } else if (routedFromRecent) {
      destination = Place.recent(item);
    } else {
      destination = Place.standard(item);
    }
    return destination;
  }

  /**
   * Posts UiEvent 6 and records tracking before starting the route. The route options are copied
   * from the current routeSettings mode, preference, avoidance and unit code.
   */
  private void startNavigation() {
    Listing item = currentItem();

    controller.getEventBus().post(new UiEvent(6));

    markSelected(1, item);
    track(7);

    Place destination = placeFor(item, isPopularRoute(), isRecentRoute());

    Attributes routeParms =
      Routes.createOptions(routeSettings.getMode(), routeSettings.getPreference(),
          routeSettings.getAvoidance(), routeSettings.getUnits().getCode());
    controller.startRoute(null, destination, routeParms);
  }

  private void logItemView() {
    Listing item = (Listing) getData();
    Tracker.logView(item.getCategory());
  }

  // splits text holding an http:// link into {url, host, text after the url}
  public static String[] splitUrl(String text) {
    String[] data = new String[3];
    int start = text.indexOf("http://");

    if (start != -1) {
      String url = text.substring(start);

      int endUrl;
      if (url.indexOf(' ') != -1) {
        endUrl = url.indexOf(' ');
      } else {
        endUrl = url.length();
      }

      data[0] = url.substring(0, endUrl);

      // now go beyond http://
      data[1] = data[0].substring("http://".length());
      if (data[1].indexOf('/') != -1) {
        data[1] = data[1].substring(0, data[1].indexOf('/'));
      }

      // When the url runs to the end of the text, data[2] stays null. When a space follows it,
      // everything after that single space is kept, which may be an empty string.
      if (endUrl != url.length()) {
        endUrl++; // skip past the trailing space
        // the rest is anything that is left in the string
        data[2] = url.substring(endUrl);
      }
    }

    return data;
  }

  @Override
  public void bindItem(ItemView view, Item data, int tag) {
    super.bindItem(view, data, tag);
    Listing item = (Listing) data;

    if (item != null) {
      // The id shown depends on the kind of item: promoted items are highlighted and use the ad
      // id, groups use the group id, recents use the recent id, and others use the numeric id
      // unless it is -1.
      if (ActionKinds.showsId(tag)) {
        if (item.isPromoted()) {
          view.setHighlighted(true);
          view.setId(item.getAdId());
        } else if (item.isGroup()) {
          view.setId(((ItemGroup) item).getGroupId());
        } else if (item.isRecent()) {
          view.setId(item.getRecentId());
        } else {
          long id = item.getId();
          if (id != -1L) {
            view.setId(Long.toString(id));
          }
        }
      }

      // Tag 10 also binds the phone number to the view.
      if (tag == 10) {
        view.setPhone(item.getPhone());
      }
    }

  }

  /**
   * Only attachments with an image start a load, at ItemViewFactory.MAX_PAGE_SIZE, with
   * detailListener as the callback.
   */
  protected void registerPlayer(Attachment media) {
    if (media.hasImage()) {
      ImageRequest player = new ImageRequest(media.getImage().getUrl(),
          ItemViewFactory.MAX_PAGE_SIZE);
      imageLoader.load(player, detailListener);
    }
  }

  @Override
  public void onEvent(Event event) {
    // The event itself is ignored; each event just records the current item as the selection.
    SelectionTracker.getInstance().select(
        currentItem());
  }

  /**
   * Loads the thumbnail of the selected item unless it is already loaded.
   */
  @Override
  protected void updatePopup(boolean focused) {
    Listing data = (Listing) list.getSelectedItem();
    if (data != null) {
      ImageRef attr = data.getThumbnail();
      if (attr != null) {
        ImageRequest player = imageRequestFor(attr);
        if (!imageLoader.isCached(player)) {
          // A focused popup gets detailListener as its callback; an unfocused one still loads the
          // image but passes no listener.
          Task listener = focused ? detailListener : null;
          imageLoader.load(player, listener);
        }
      }
    }

  }

  /**
   * The marker glyph depends on the category and the selected index; on small screens it is the
   * fallback icon in buildItemPair.
   */
  protected String buildTitle(Listing item) {
    return IconFont.text(
        markerIcon(true, item.getCategory(), list.getSelectedIndex()));
  }

  /**
   * Both code lookups cast to Listing, so a non-listing item throws ClassCastException.
   */
  @Override
  protected int itemTypeCode(Item item) {
    return ((Listing) item).getTypeCode();
  }

  @Override
  protected int itemStatusCode(Item data) {
    return ((Listing) data).getStatusCode();
  }

  /**
   * Each text entry dispatches command 14 with the action as its index, so choosing it calls
   * enterMode with that page number.
   */
  private void addTextItem(
      String label, int action, Vector list) {
    MenuItem menu = new MenuItemBuilder()
        .setLabel(ItemKey.create(
            label, StyleConstants.MENU_TEXT))
        .setCommand(14).setIndex(action)
        .setFlags(19).build();
    list.addElement(menu);
  }

  @Override
  public MenuItem buildStatusSheet(String text, int action) {
    // Only large screens use this flag-19 text entry; other screens keep the base class version.
    if (!ScreenConfig.isLargeScreen()) {
      return super.buildStatusSheet(text, action);
    }

    return new MenuItemBuilder()
        .setLabel(ItemKey.create(text, StyleConstants.MENU_TEXT))
        .setFlags(19).setCommand(action).build();
  }

  /**
   * The lines are ordered: promo label, name, expanded-only notes, sub-location note, then the
   * caller's suffix. The selection is -1 when the name is empty and 0 otherwise.
   */
  protected MenuItem buildHeaderSheet(Listing item, String firstItem) {
    final Vector lines = new Vector(5);

    int sheetId = 0;

    String address = item.getName();
    if (item.isPromoted()) {
      lines.addElement(ItemKey.createBold(
          ResourceStrings.getString(741), StyleConstants.PROMO_LABEL));
    }

    if (TextUtil.isEmpty(address)) {
      sheetId = -1;
    } else {
      lines.addElement(ItemKey.createBold(address, StyleConstants.TITLE));
    }

    if (isExpanded()) {
      if (item.isCard()) {
        lines.addElement(ItemKey.createBold(ResourceStrings.getString(467), StyleConstants.NOTE));
      }

      if (item.isUnclaimed()) {
        lines.addElement(ItemKey.createBold(ResourceStrings.getString(874), StyleConstants.NOTE));
      }

      if (item.isVerified()) {
        lines.addElement(ItemKey.createBold(ResourceStrings.getString(456), StyleConstants.NOTE));
      }

      if (item.hasMoreLocations()) {
        lines.addElement(buildSubtitle(item, StyleConstants.NOTE));
      }
    }

    if (item.isSubLocation()) {
      String subscription = ResourceStrings.getString(597);
      lines.addElement(ItemKey.createBold(subscription, StyleConstants.NOTE));
    }

    if (!TextUtil.isEmpty(firstItem)) {
      lines.addElement(ItemKey.createBold(firstItem, StyleConstants.SUFFIX));
    }

    // Promoted items use style flag 1 and all others use 18.
    final int style = item.isPromoted() ? 1 : 18;
    MenuItemBuilder builder = new MenuItemBuilder()
        .setLabel(lines)
        .setSelection(sheetId)
        .setFlags(style);

    if (Prefs.current.actionRowsEnabled()) {
      addActionRows(item, builder);
    }

    return builder.build();
  }

  /**
   * The left icon is a call glyph bound to action 3 when a phone exists, otherwise an inactive
   * image. The badge is the save action 604 when canSave accepts the location, otherwise the
   * directions action 603, both bound to the selected index.
   */
  private void addActionRows(Listing item, MenuItemBuilder builder) {
    IconCell rightsIcon;
    String phoneNumber = item.getPhone();
    if (!TextUtil.isEmpty(phoneNumber)) {
      rightsIcon = IconCell.glyphAction(
          String.valueOf(actionSymbol(3)),
          theme.largeIconFont(),
          new ActionRef(3, list.getSelectedIndex()));
    } else {
      rightsIcon = IconCell.image(
          theme.getImage("inactive_phone"));
    }

    boolean hasWebsite = canSave(item.getLocation());
    IconCell websiteIcon = IconCell.imageAction(
        hasWebsite ? theme.getImage("chevron") :
            theme.getImage("bubble_directions"),
        new ActionRef(
            hasWebsite ? 604 : 603,
            list.getSelectedIndex()));

    RowClickListener handler = new RowClickListener(this);
    builder.setIcon(rightsIcon).setBadge(websiteIcon).setListener(handler);
  }

  /**
   * Reads the first location, so callers check hasMoreLocations first. With three locations the
   * format gets the first name and "2"; with one location the name is used as is.
   */
  protected ItemKey buildSubtitle(
      Listing item, StyleConstants style) {
    String record = item.getLocations()[0].getName();

    final String format = usesTitleHeader() ?
        ResourceStrings.getString(496) : ResourceStrings.getString(498);
    String subline = (item.getLocationCount() > 1) ?
        TextUtil.format(format, record,
            Integer.toString(item.getLocationCount() - 1)) : record;
    return ItemKey.createBold(subline, style);
  }

  protected boolean usesTitleHeader() {
    return true;
  }

  @Override
  protected void refreshItems() {
    PanelModel page;

    Listing item = currentItem();
    if (!checkBinding(item)) {
      return;
    }

    // Mode 0 builds and shows its own dialog and leaves page null. Modes 1 and 2 pick the link
    // page for external or card items respectively, otherwise the info page. Mode 3 builds
    // ratings, mode 4 builds options, and other values pass a null page.
    switch (mode) {
      case 0:
        showMainPage(item);
        page = null;
        break;

      case 1:
        page = item.isExternal() ? buildLinkPage(item) : buildInfoPage(item);
        break;

      case 2:
        page = item.isCard() ? buildLinkPage(item) : buildInfoPage(item);
        break;

      case 3:
        page = buildDetailsPage(item);
        break;

      case 4:
        page = buildMenuPage(item);
        break;

      default:
        page = null;
        break;
    }

    if (mode != 0) {
      activePage = ComponentFactory.getInstance().createPanelDialog(page, this);
    }
  }

  /**
   * Casts the layer data, so the data must be a Listing or null.
   */
  public Listing currentItem() {
    return (Listing) getData();
  }

  /**
   * Large screens only. The four icons are call, coupon, directions or options, and alerts, each
   * disabled when its data is missing.
   */
  protected MenuModel buildActionBar(Listing item) {
    if (!ScreenConfig.isLargeScreen()) {
      return null;
    }

    String phoneNumber = item.getPhone();
    MenuItem phone =
        buildIconEntry(3,
            phoneNumber != null && phoneNumber.length() > 0);

    Badge badge = item.getCoupon();
    MenuItem review =
        buildIconEntry(1,
            badge != null);

    // When the coupon offer can be saved, the third icon opens the options page (command 14, page
    // 4) instead of routing. Either way it is enabled only when a coupon exists and directions are
    // supported.
    MenuItem chatroom;
    boolean isCoupon = badge != null && ScreenConfig.supportsDirections();
    if (badge == null || !canSave(badge.getOffer())) {
      chatroom = buildIconEntry(
          603, isCoupon);
    } else {
      chatroom = buildIconMenu(
          14, 4, isCoupon);
    }

    MenuItem alerts =
        buildIconEntry(600,
            item.getAlerts() != null);
    return new MenuModel(phone, review, chatroom, alerts);
  }

  protected HeaderModel buildItemPair(Listing item) {
    Vector headline = new Vector();
    ItemKey payload = null;
    int flag = 0;
    // Promoted items get flag 1 and a badge label; their header adds the slogan when present and
    // the ad title and text joined by a newline.
    if (item.isPromoted()) {
      flag = 1;
      payload = ItemKey.createBold(ResourceStrings.getString(741),
          StyleConstants.PROMO_BADGE);
    }

    // line one
    String name = itemTitle(item);
    headline.addElement(ItemKey.createBold(name, item.isPromoted() ?
        StyleConstants.PROMO_TITLE : StyleConstants.HEADLINE));

    if (item.isPromoted()) {
      // line two
      String content;
      content = item.getSlogan();
      if (content != null) {
        headline.addElement(ItemKey.createBold(content, StyleConstants.PROMO_SLOGAN));
      }

      // line three
      String style = item.getAdTitle();
      String styleAddr = item.getAdText();
      content = style + "\n" + styleAddr;
      headline.addElement(ItemKey.createBold(content, StyleConstants.PROMO_BODY));
    }

    IconCell popup = null;

    // On small screens the info lines join the header. The icon is picked in order: framed logo
    // for promoted items, none for cards, the logo when present, otherwise the marker glyph.
    if (!ScreenConfig.isLargeScreen()) {
      addInfoItems(item, headline);

      if (item.isPromoted()) {
        popup = IconCell.image(
            buildIcon(item));
      } else if (item.isCard()) {
        // cards show no icon
      } else if (item.hasLogo()) {
        popup = IconCell.image(
            item.getLogo());
      } else {
        popup = IconCell.glyph(buildTitle(item), theme.badgeFont());
      }
    }

    MenuItemBuilder headBuilder = new MenuItemBuilder()
        .setLabel(headline)
        .setIcon(popup)
        .setBadge(payload)
        .setFlags(flag)
        .setBookmarkable(canShowAction(item))
        .setBookmarked(hasSavedState(item));

    // Selecting a promoted header dispatches command 5 with the ad url.
    if (item.isPromoted()) {
      headBuilder.setCommand(5).setUrl(item.getAdUrl());
    }

    MenuItem infoMenu = null;
    // Large screens put the info lines in a second item, with the thumbnail drawn remotely through
    // the renderer when one exists.
    if (ScreenConfig.isLargeScreen()) {
      Vector info = new Vector();
      addInfoItems(item, info);
      ImageRef hero = item.getThumbnail();
      IconCell heroCell = null;
      if (hero != null) {
        heroCell = IconCell.remote(
            imageRequestFor(hero), renderer);
      }
      infoMenu = new MenuItemBuilder()
          .setLabel(info).setBadge(heroCell)
          .setFlags(flag).build();
    }

    return new HeaderModel(headBuilder.build(), infoMenu);
  }

  protected void addBaseItems(Listing item, Vector items) {
    // derived layers can override
  }

  protected void addOptionalItems(Listing item, Vector items) {
    // derived layers can override
  }

  /**
   * Large screens only: a details entry for page 2 when needsDetailPage holds, and a ratings entry
   * for page 3 that also shows the rating text.
   */
  private void addExtraItems(Listing item, Vector items) {
    if (ScreenConfig.isLargeScreen()) {
      if (needsDetailPage(item)) {
        addTextItem(ResourceStrings.getString(143), 2, items);
      }

      if (hasExtendedInfo(item)) {
        String name = ResourceStrings.getString(662);
        Vector labels = new Vector();
        labels.addElement(ItemKey.createBold(name, StyleConstants.MENU_TEXT));
        addFlaggedItem(labels, item);
        MenuItem link = new MenuItemBuilder().setLabel(labels)
            .setCommand(14).setIndex(3)
            .setFlags(19).build();
        items.addElement(link);
      }
    }
  }

  /**
   * Ratings are offered only when the reviews feature is on and the item has a rating or at least
   * one review.
   */
  private boolean hasExtendedInfo(Listing item) {
    boolean enabled = ScreenConfig.showsReviews();
    enabled = enabled && (item.hasRating() || item.getReviewCount() > 0);
    return enabled;
  }

  /**
   * Items without a location get the generic browser icon, and items without a logo get null.
   * Otherwise the logo is centred on a freshly loaded frame; a frame 20 wide with a logo 16 wide
   * puts it at x 2. If the frame fails to load, the bare logo is returned.
   */
  protected Image buildIcon(Listing item) {
    if (item.getLocation() == null) {
      return theme.getImage("browser_icon");
    }

    Image frame = item.getLogo();

    if (frame == null) {
      return null;
    }

    try {
      // center the logo inside the ad frame
      Image border =
          Images.load(theme.getImagePath("ads_frame_20x20"));
      border.getGraphics().drawImage(frame,
          (border.getWidth() - frame.getWidth()) / 2,
          (border.getHeight() - frame.getHeight()) / 2);
      frame = border;
    } catch (IOException e) {
      Logger.log("BPL", e);
    }

    return frame;
  }

  /**
   * The rating line comes first on large screens and last on small ones.
   */
  protected void addInfoItems(Listing item, Vector items) {
    if (ScreenConfig.isLargeScreen()) {
      addFlaggedItem(items, item);
    }

    String location = item.getName();
    // The address is skipped when it equals the name. The city is skipped only when it equals the
    // name and there is no address, so name "Paris", no address and city "Paris" adds nothing. The
    // name must be non-null for these comparisons.
    if (!isDetailed()) {
      final StringBuffer buff = new StringBuffer();
      String addresLine = item.getAddress();
      if (!location.equals(addresLine) && !TextUtil.isEmpty(addresLine)) {
        buff.append(addresLine);
      }

      String suffix = item.getCity();
      if (!TextUtil.isEmpty(suffix) &&
          (!location.equals(suffix) || !TextUtil.isEmpty(addresLine))) {
        appendLine(buff, suffix);
      }

      if (buff.length() != 0) {
        items.addElement(ItemKey.createBold(buff.toString(),
            item.isPromoted() ? StyleConstants.PROMO_BODY : StyleConstants.BODY));
      }

      Contacts.addLines(
          controller, items, item.getLocation(), StyleConstants.BODY);
    }

    // Cards add their title, and their subtitle unless it equals the name, plus the expanded note,
    // all in one block.
    if (item.isCard()) {
      final StringBuffer webSite = new StringBuffer();
      String category = item.getCardTitle();
      if (!TextUtil.isEmpty(category)) {
        webSite.append(category);
      }

      String name = item.getCardSubtitle();
      if (!TextUtil.isEmpty(name) && !location.equals(name)) {
        appendLine(webSite, name);
      }

      if (isExpanded()) {
        appendLine(webSite, ResourceStrings.getString(467));
      }

      if (webSite.length() != 0) {
        items.addElement(ItemKey.createBold(webSite.toString(), StyleConstants.BODY));
      }
    }

    if (item.isUnclaimed() && isExpanded()) {
      final String msg = ResourceStrings.getString(874);
      items.addElement(ItemKey.createBold(msg, StyleConstants.BODY));
    }

    if (item.isSubLocation()) {
      String subscription = ResourceStrings.getString(597);
      items.addElement(ItemKey.createBold(subscription, StyleConstants.BODY));
    }

    if (!ScreenConfig.isLargeScreen()) {
      addFlaggedItem(items, item);
    }
  }

  /**
   * Hook for the header's first line; the default is the plain name.
   */
  protected String itemTitle(Listing item) {
    String name = item.getName();
    return name;
  }

  /**
   * Adds nothing when the item has no rating.
   */
  private void addFlaggedItem(Vector items, Listing item) {
    if (item.hasRating()) {
      items.addElement(
          ItemKey.createBold(item.getRatingText(),
              ScreenConfig.isLargeScreen() ?
                  StyleConstants.RATING : StyleConstants.BODY));
    }
  }

  /**
   * The options page, mode 4, offers save (604) and directions (603) under the same conditions as
   * addBadgeItems, but in the reverse order.
   */
  private DialogModel buildMenuPage(Listing item) {
    Vector items = new Vector();
    final Badge badge = item.getCoupon();
    if (badge != null && canSave(badge.getOffer())) {
      items.addElement(buildLabeledMenu(ResourceStrings.getString(553), 604));
    }

    if (badge != null && ScreenConfig.supportsDirections()) {
      items.addElement(buildLabeledMenu(ResourceStrings.getString(391), 603));
    }

    final String pageTitle = ResourceStrings.getString(149);
    return new DialogModel(2, pageTitle, null, items,
        null, null);
  }

  /**
   * Each entry shows the label and the symbol for its action code, and dispatches that code.
   */
  private MenuItem buildLabeledMenu(String label, int type) {
    return createItem(new ItemKey[] { ItemKey.createBold(label, StyleConstants.MENU_LABEL)},
        null, type, actionSymbol(type), 0);
  }

  private SummaryModel buildDetailsPage(Listing item) {
    // The ratings come from child attribute 118. Field 4 is the review count, field 5 is a list of
    // five counts, and field 6 is a string for the linked line.
    Attributes ratings = item.getAttributes().getChild(118);
    int reviews = ratings.getInt(4);

    int reviewIndex = 119;
    ItemKey title = null;
    RatingRow[] entries = null;

    // The breakdown is built only when some count is above zero, which also keeps the division
    // below from dividing by zero.
    if (ratings.has(5)) {
      // just look for a nonzero value to decide to show the breakdown
      int max = 0;
      for (int i = 0; i < 5; ++i) {
        max = Math.max(max, ratings.getIntAt(5, i));
      }

      if (max > 0) {
        entries = new RatingRow[5];
        for (int i = 0; i < 5; ++i) {
          int count = ratings.getIntAt(5, i);

          String name;
          if (i == 0) {
            name = ResourceStrings.getString(585);
          } else {
            String fmt = ResourceStrings.getString(581);
            String star = "" + (i + 1);
            name = TextUtil.format(fmt, new String[] {star});
          }

          // shown in reverse order; range is 0-max -> 0-100
          entries[5 - i - 1] =
              new RatingRow(name, ("" + count), (count * 100) / max);
        }
        title = ItemKey.createBold(item.getRatingText(), StyleConstants.BODY);
      }
    }

    ItemKey website = null;
    if (ratings.has(6)) {
      final String format = ResourceStrings.getString(614);
      final String value = ratings.getString(6);
      website = ItemKey.create(TextUtil.format(format, value),
          StyleConstants.DETAIL_LINK);
    }

    LinkItem reviewLink = null;
    // The reviews link needs a positive count and attribute 119. Its path carries the location's
    // latitude and longitude and the item id.
    if (reviews > 0 && item.getAttributes().has(reviewIndex)) {
      String rvw = Integer.toString(reviews);
      final String format = ResourceStrings.getString(618);
      reviewLink = new LinkItem(TextUtil.format(format, rvw),
          "/reviews.html?cid=" + item.getLocation().getLatitude() + ","
              + item.getLocation().getLongitude() + "," + item.getId());
    }

    // Large screens show no page header.
    final String header = ScreenConfig.isLargeScreen() ? null : ResourceStrings.getString(662);
    return new SummaryModel(header, title, entries, website,
        reviewLink, buildItemPair(item));
  }

  /**
   * Reverses the word order, so "a b c" becomes "c b a"; buildInfoLine uses it for right-to-left
   * layouts.
   */
  private static String reverseWords(String data) {
    String[] words = TextUtil.split(data, ' ');
    String result = "";

    int i = words.length - 1;
    while (i >= 0) {
      result = result + words[i];
      if (i > 0) {
        result = result + " ";
      }

      --i;
    }

    return result;
  }

  /**
   * Always puts a newline before the part, because the buffer here already starts with the name;
   * appendLine adds one only between entries.
   */
  private static void appendIfPresent(String part, StringBuffer out) {
    if (!TextUtil.isEmpty(part)) {
      out.append("\n");
      out.append(part);
    }
  }

  protected static void appendLine(StringBuffer out, String content) {
    if (out.length() > 0) {
      out.append("\n");
    }

    out.append(content);
  }

  /**
   * Rows come in order: the item url, the indirect link for non-external items, then one row per
   * section. The capacity leaves room for the two links.
   */
  protected ItemList buildInfoPage(Listing item) {
    DetailSection[] sections = item.getDetailSections();

    Vector items =
        new Vector(sections.length + 2);

    String url = item.getUrl();
    if (!TextUtil.isEmpty(url)) {
      String name = TextUtil.shortUrl(url);
      addLinkItem(items, name, url);
    }

    // indirect link
    if (!item.isExternal()) {
      String reference = item.getLinkName();
      String refName = item.getLinkUrl();
      if (TextUtil.isEmpty(reference)) {
        reference = TextUtil.shortUrl(refName);
      }
      if (!TextUtil.isEmpty(reference) && !TextUtil.isEmpty(refName)) {
        addLinkItem(items, reference, refName);
      }
    }

    for (int i = 0; i < sections.length; i++) {
      DetailSection section = sections[i];
      Hashtable attrs = section.getValues();
      String[] keys = section.getKeys();

      Vector links = new Vector(2);
      Vector labeledItems = new Vector(keys.length * 2);

      for (int j = 0; j < keys.length; j++) {
        String label = keys[j];
        String value = (String) attrs.get(label);
        if (value.equals(url)) {
          continue;
        }

        if (value.startsWith("http://")) {
          LinkItem link = new LinkItem(label, value);
          links.addElement(link);
        } else {
          labeledItems.addElement(ItemKey.create(
              label + ": ", StyleConstants.FIELD_LABEL));
          labeledItems.addElement(ItemKey.createBold(
              value, StyleConstants.FIELD_VALUE));
        }
      }

      // Every section gets its "more" link, even when no other links were found.
      LinkItem mdLink = new LinkItem(
          section.getMoreLabel(), section.getMoreUrl());
      links.addElement(mdLink);

      items.addElement(new RowItem(TextFormatter.toKeys(labeledItems), ItemList.of(links)));
    }

    final String header =
        ScreenConfig.isLargeScreen() ? null : ResourceStrings.getString(143);
    return new ItemList(header, 1, items);
  }

  /**
   * Returns null when there are no detail lines and no content. Content starting with a url
   * becomes a link named by its host, video items link their media url, and XML content returns a
   * text page at once, without the trailing link row.
   */
  protected PanelModel buildLinkPage(Listing item) {
    Command[] commands = null;
    Vector lines = new Vector();
    if (isDetailed()) {
      String address = item.getAddress();
      if (!TextUtil.isEmpty(address)) {
        lines.addElement(ItemKey.createBold(address, StyleConstants.DETAIL));
      }

      String city = item.getCity();
      if (!TextUtil.isEmpty(city)) {
        lines.addElement(ItemKey.createBold(city, StyleConstants.DETAIL));
      }

      Contacts.addLines(controller, lines, item.getLocation(), StyleConstants.DETAIL);
      String phone = item.getPhone();
      if (!TextUtil.isEmpty(phone)) {
        lines.addElement(ItemKey.createBold(phone, StyleConstants.DETAIL));
      }
    }

    String detailLine = item.getDetailLine();
    if (!TextUtil.isEmpty(detailLine)) {
      lines.addElement(ItemKey.createBold(
          TextUtil.format(ResourceStrings.getString(462), detailLine), StyleConstants.DETAIL));
    }

    String detailText = item.getDetailText();
    // The detail text is dropped when it equals the short form of the item url.
    String host = TextUtil.shortUrl(item.getUrl());
    if (!TextUtil.isEmpty(detailText) && !detailText.equals(host)) {
      lines.addElement(ItemKey.createBold(detailText, StyleConstants.DETAIL));
    }

    String content = item.getContent();
    if (lines.size() == 0 && TextUtil.isEmpty(content)) {
      return null;
    }

    ItemKey[] keys = TextFormatter.toKeys(lines);
    String header;
    if (ScreenConfig.isLargeScreen()) {
      header = null;
    } else {
      header = ResourceStrings.getString(143);
    }

    Vector rows = new Vector();
    if (content != null && content.toLowerCase().startsWith("http://")) {
      String[] parts = splitUrl(content);
      addLinkItem(rows, parts[1], parts[0]);
      if (!TextUtil.isEmpty(parts[2])) {
        addKeyItem(rows, ItemKey.createBold(parts[2], StyleConstants.DETAIL_LINK));
      }
      // The detail lines always follow the content row in these branches.
      rows.addElement(new RowItem(keys, null));
    } else if (item.isVideo()) {
      addLinkItem(rows, item.getMediaUrl(), item.getMediaUrl());
      rows.addElement(new RowItem(keys, null));
    } else {
      if (content != null && content.startsWith("<?xml")) {
        XmlDoc view = XmlDoc.parse(content, null, keys,
            ResourceStrings.getString(906), ResourceStrings.getString(559), 2, false);
        return new TextModel(header, 1, view,
            item.isEditable() ? new Command[] {Commands.EDIT} : commands);
      }

      if (content != null) {
        addKeyItem(rows, ItemKey.createBold(content, StyleConstants.DETAIL_LINK));
      }
      rows.addElement(new RowItem(keys, null));
    }

    String linkName = item.getLinkName();
    String linkUrl = item.getLinkUrl();
    // A missing link name falls back to the url itself, and the row is added only when both are
    // non-empty.
    if (TextUtil.isEmpty(linkName)) {
      linkName = linkUrl;
    }
    if (!TextUtil.isEmpty(linkName) && !TextUtil.isEmpty(linkUrl)) {
      addLinkItem(rows, linkName, linkUrl);
    }

    return new ItemList(header, 1, rows);
  }

  private void addLinkItem(Vector items, String name, String url) {
    LinkItem mdLink = new LinkItem(name, url);
    items.addElement(new RowItem(mdLink));
  }

  private void addKeyItem(Vector items, ItemKey key) {
    items.addElement(new RowItem(key));
  }

  /**
   * Uses only the first image url. The load starts when the image is not cached, and the remote
   * cell is returned at once either way; with no urls the result is null.
   */
  protected IconCell buildGroupCell(
      ItemGroup item, StyleResolver resolver) {
    IconCell sliver = null;
    Vector parms = item.getImageUrls();
    if (parms == null || parms.size() == 0) {
    } else {
      String uri = (String) parms.elementAt(0);
      ImageRequest player = new ImageRequest(uri, MAX_ITEMS);

      if (!imageLoader.isCached(player)) {
        imageLoader.load(player, pageListener);
      }

      sliver = IconCell.remote(player, resolver);
    }

    return sliver;
  }

  /**
   * Hook for subclasses; the default is false.
   */
  protected boolean isCompact() {
    return false;
  }

  /**
   * Collects the main menu entries in order: subclass base items, the ad link, small-screen
   * coupon, badge and phone entries, the reservation, optional, extra and alert entries,
   * badge-dependent entries, media, then feature-gated entries.
   */
  protected Vector collectItems(Listing item, int[] enabled) {
    Vector items = new Vector();
    MenuItem dispatch = null;
    int action;

    addBaseItems(item, items);


    // The ad entry needs both a url and a label; it is kept so the initial selection can point at
    // it.
    if (item.isPromoted() && !TextUtil.isEmpty(item.getAdUrl())
        && !TextUtil.isEmpty(item.getAdLabel())) {
      action = 5;
      dispatch = buildInputMenu(item.getAdLabel(),
          item.getAdUrl(), action, true);
      items.addElement(dispatch);
    }

    Badge badge = item.getCoupon();
    if (!ScreenConfig.isLargeScreen()) {
      if (badge != null) {
        addCouponItems(items);
      }

      addBadgeItems(badge, items);

      if (!isDetailed()) {
        // Detailed layers show the phone on the link page, so no call line is added here.
        appendStatusItem(item.getPhone(), items);
      }
    }

    if (item.hasReservation()) {
      String message = ResourceStrings.getString(525);
      items.addElement(buildStatusSheet(message,
          707));
    }

    if (ScreenConfig.getInstance().optionalItemsEnabled()) {
      addOptionalItems(item, items);
    }

    addExtraItems(item, items);

    if (!ScreenConfig.isLargeScreen() && item.getAlerts() != null) {
      String msg = ResourceStrings.getString(790);
      MenuItem alerts = buildStatusSheet(msg, 600);
      items.addElement(alerts);
    }

    if (badge != null) {
      action = badge.getType();
      if (action == 1 ||
          action == 4) {
        if (!isCompact()) {
        }
      }

      // The details entry 602 is added only for plain listings, not for businesses, promoted
      // items, cards or groups.
      addTrailingItems(item, items);

      if (!item.isBusiness() && !item.isPromoted() && !item.isCard() && !item.isGroup()) {
        String msg = ResourceStrings.getString(682);
        items.addElement(buildStatusSheet(msg, 602));
      }
    }

    if (item.hasMedia() && !TextUtil.isEmpty(item.getMediaUrl())) {
      String who = item.getMediaOwner();
      int count = item.getMediaCount();
      // A count of exactly 1 adds no media entry. Larger counts are formatted in, for example 3
      // with no owner formats "3"; zero or negative counts use the texts without a number.
      if (count != 1) {
        if (count > 0) {
          String number = "" + count;
          if (TextUtil.isEmpty(who)) {
            items.addElement(buildStatusSheet(
                TextUtil.format(ResourceStrings.getString(465), number), 705));
          } else {
            items.addElement(buildStatusSheet(
                TextUtil.format(ResourceStrings.getString(463), who, number), 705));
          }
        } else if (TextUtil.isEmpty(who)) {
          items.addElement(buildStatusSheet(ResourceStrings.getString(466), 705));
        } else {
          items.addElement(buildStatusSheet(
              TextUtil.format(ResourceStrings.getString(464), who), 705));
        }
      }
    }

    // Reservations (704), save contact (703) and share (4) each depend on a screen feature flag
    // and on the kind of item.
    if (ScreenConfig.getInstance().promotionsEnabled() && item.isBusiness() &&
        item.acceptsReservations()) {
      MenuItem reserve =
          buildStatusSheet(
              ResourceStrings.getString(630),
              704);
      items.addElement(reserve);
    }

    if (ScreenConfig.getInstance().contactsEnabled() &&
        (item.isBusiness() || item.isVenue())) {
      MenuItem deals =
          buildStatusSheet(
              ResourceStrings.getString(5),
              703);
      items.addElement(deals);
    }

    if (ScreenConfig.getInstance().shareEnabled() && item.isBusiness()) {
      MenuItem deals =
          buildStatusSheet(ResourceStrings.getString(699),
              4);
      items.addElement(deals);
    }

    // When the caller left the first slot at -1, it becomes the ad entry's index for promoted
    // items, otherwise 0, or -1 for an empty menu.
    if (enabled[0] == -1) {
      // the promoted entry field is highlighted when it exists
      if (item.isPromoted() && dispatch != null) {
        enabled[0] = items.indexOf(dispatch);
      } else {
        if (items.size() == 0)
          enabled[0] = -1;
        else
          enabled[0] = 0;
      }

    }
    return items;
  }

  protected DialogModel buildMainMenu(Listing item, String title, int[] enabled) {
    // The action bar exists only on large screens, where the title is dropped as well.
    MenuModel actionBar = buildActionBar(item);
    Vector items = collectItems(item, enabled);
    String header = ScreenConfig.isLargeScreen() ? null : title;
    return new DialogModel(1, header, buildItemPair(item), items,
        null, null, null, actionBar, null);
  }

  protected ViewHandle buildPopup(String suffix) {
    Listing item = (Listing) list.getSelectedItem();
    // Category 0 gets no popup. Otherwise the header sheet is built and the thumbnail load starts
    // without a callback before the template is bound.
    if (item.getCategory() == 0) {
      return null;
    }

    MenuItem sheet = buildHeaderSheet(item, suffix);
    updatePopup(false);
    return ViewFactory.getInstance().bindTemplate(sheet, this, false);
  }

  protected void showMainPage(Listing item) {
    int[] enabled = {-1, -1, -1};
    // The page keeps its current selection only when the layer's page index matches the selected
    // list index; otherwise it opens at 0.
    int firstSelection = pageIndex == list.getSelectedIndex() ? applyIndex(enabled, 0) : 0;
    // letters record which pages were shown, for the log
    StringBuffer pageCodes = new StringBuffer();
    String title;
    if (item.isPromoted() && item.getLocation() == null) {
      title = ResourceStrings.getString(143);
      pageCodes.append('d');
    } else {
      title = ResourceStrings.getString(3);
      pageCodes.append('a');
    }

    DialogModel menu = buildMainMenu(item, title, enabled);
    int style = item.isPromoted() ? 1 : 0;
    // Large screens show the main menu alone. Small screens group it with the detail and rating
    // pages, so a card with ratings logs "akr".
    if (ScreenConfig.isLargeScreen()) {
      activePage = ComponentFactory.getInstance().createDialog(menu, this);
    } else {
      Vector pages = new Vector();
      pages.addElement(menu);
      if (needsDetailPage(item)) {
        if (item.isCard()) {
          pageCodes.append('k');
          pages.addElement(buildLinkPage(item));
        } else {
          pageCodes.append('b');
          pages.addElement(buildInfoPage(item));
        }
      }

      if (hasExtendedInfo(item)) {
        pageCodes.append('r');
        pages.addElement(buildDetailsPage(item));
      }

      showPage(item, firstSelection, enabled, MenuGroup.create(pages, null, style));
    }

    Logger.log((short) 5, "c", pageCodes.toString());
  }

  /**
   * Only promoted items report the event to AdTracker.
   */
  void markSelected(int event, Listing item) {
    if (item != null && item.isPromoted()) {
      AdTracker.report(item.getAdId(), event);
    }
  }

  /**
   * Both entries need a coupon; directions also need screen support, and save needs canSave to
   * accept the offer.
   */
  public void addBadgeItems(Badge badge, Vector items) {
    if (badge != null && ScreenConfig.supportsDirections()) {
      items.addElement(
          buildStatusSheet(ResourceStrings.getString(391), 603));
    }

    if (badge != null && canSave(badge.getOffer())) {
      items.addElement(
          buildStatusSheet(
              ResourceStrings.getString(553), 604));
    }
  }

  /**
   * Hook for subclasses, called only when the item has a coupon.
   */
  protected void addTrailingItems(Listing item, Vector items) {
  }

  /**
   * Returns the added entry, or null when the address is null or empty and nothing was added.
   */
  public MenuItem appendStatusItem(String address, Vector items) {
    MenuItem info = null;
    if (address != null && address.length() > 0) {
      info = buildInfoLine(address);
      items.addElement(info);
    }

    return info;
  }

  protected MenuItem buildInfoLine(String data) {
    AppContext.getInstance();
    // Right-to-left layouts reverse the word order before the text is formatted into the call
    // line, which dispatches action 3.
    if (!AppContext.isRightToLeft()) {
      final String msg = ResourceStrings.getString(98);
      return buildStatusSheet(
          TextUtil.format(msg, data), 3);
    }

    String reversed = reverseWords(data);
    final String msg = ResourceStrings.getString(98);
    return buildStatusSheet(
        TextUtil.format(msg, reversed), 3);
  }

  /**
   * Hooks that let subclasses choose the kind of destination in placeFor.
   */
  protected boolean isPopularRoute() {
    return false;
  }

  protected boolean isRecentRoute() {
    return false;
  }
}
