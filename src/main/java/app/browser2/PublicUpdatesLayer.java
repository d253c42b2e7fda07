/*
 * Map layer for public updates attached to routes. Each list row shows a RouteLeg with a profile
 * photo, texts, elapsed time and a thumbnail, and a panel dialog lists update threads. Data enters
 * two ThreadModels: featureBuffer is filled from the current route's proto by collectUpdates, and
 * updateList by onVectors after a SearchRequest queued through dataRequester. The updating flag,
 * set by action 400 and cleared by reset, decides which one findSelectedUpdate and layoutItems
 * read. While a lab flag is active, drawAllItems fades a translucent overlay in and out.
 */
package app.browser2;

import app.core.AppContext;
import app.dialogs.ActionArgs;
import dialog.ViewHandle;
import dialog.ViewFactory;
import app.dialog.MenuDialog;
import app.chatlist.ThreadModel;
import app.chatlist.ScreenModel;
import app.factory.ComponentFactory;
import app.input.ItemException;
import app.input.KeyPress;
import app.input.MenuItem2;
import app.labs.LegacyUnreleasedLab;
import app.layers.LayerModel;
import app.locationhistory.AbstractLocationSetting;
import app.locationhistory.ChatListBuilder;
import app.locationhistory.ScreenController;
import app.map.MapSession;
import app.map.MapView;
import app.model.LocationInfo;
import app.model.LoginRequest;
import app.model.MediaItem;
import app.model.ResourceEntry;
import app.model.ResultListener;
import app.model.Route;
import app.model.RouteLeg;
import app.model.RouteParser;
import app.ui4.TimeFormat;
import app.model.SearchRequest;
import app.model.StateManager;
import app.model.TimedEntry;
import app.model.VectorListener;
import app.render.PhotoImageFactory;
import app.photos.PhotoRef;
import app.profile.ProfileInfo;
import app.tags.ProtoMessage;
import app.text.Canvas2;
import app.text.Image;
import app.ui4.CanvasBounds;
import app.ui4.ComponentBuilder;
import app.ui4.ComponentSpec;
import app.ui4.MapController;
import app.ui4.NamedKey;
import app.ui4.NavigationView2;
import app.ui4.SettingsKeys;
import app.ui4.StyleResolver;
import app.ui4.TextSpan;
import app.ui4.TypeTag;
import app.ui4.UiHelper;
import html.TextUtil;
import photocache.ImageLoader;
import photocache.PhotoKey;
import photocache.PhotoManager;
import photocache.Task;

import java.util.Vector;

public class PublicUpdatesLayer extends LayerView
      implements VectorListener, ResultListener {

   private static final MenuItem2[] selectedStyles = { SettingsKeys.setting19 };
   private static final MenuItem2[] defaultStyles = { SettingsKeys.setting16 };

   /**
    * Touchscreen button created lazily by isTouchEnabled, recognised in onAction and released by
    * dispose.
    */
   private ViewHandle infoBubble;
   /**
    * True from action 400 until a reset outside priority 3; selects updateList over featureBuffer.
    */
   private boolean updating;
   /**
    * Name of the update laid out last; action 403 sends it with commentText in a LoginRequest.
    */
   private String selectedKey;
   /**
    * Set by action 409 and cleared after a confirmed result.
    */
   private String commentText;
   /**
    * Section built in onEnter; onVectors refreshes it at priority 3.
    */
   private ScreenModel pendingLayer;
   /**
    * Group built in layoutItems; onVectors refreshes it at other priorities.
    */
   private ScreenModel mapLayer;
   private Image updateIcon;
   /**
    * Half the icon size, so drawIconAt centres the icon; e.g. a 20x16 icon is drawn at x-10, y-8.
    */
   private int iconOffsetX;
   private int iconOffsetY;
   /**
    * Overlay strength kept between 0 and 1; drawAllItems steps it by 0.17 per frame.
    */
   private double fadeLevel;

   private final ThreadModel featureBuffer;
   private final ThreadModel updateList;
   private final PhotoManager controller;
   private final PhotoImageFactory styleCache;

   private final StyleResolver labelPainter;
   private final MapController context;
   private final ProfileInfo trackingController;
   private final ChatListBuilder filterModel;
   private final ScreenController dataRequester;

   /**
    * Unlike the other constructor, this one also shuts StateManager down when it reports itself
    * unavailable. Both build the same helpers around the shared photo manager and image loader.
    */
   public PublicUpdatesLayer(MapController mapController, MapView mapView,
         NavigationView2 navView, LayerModel host, MapSession mapHost,
         PhotoManager photoManager, ImageLoader imageLoader) {
      super(mapController, mapView, navView, host, mapHost, imageLoader,
            photoManager);
      if (!StateManager.getInstance().isAvailable()) {
         StateManager.getInstance().shutdown();
      }
      featureBuffer = new ThreadModel();
      updateList = new ThreadModel();
      controller = photoManager;
      styleCache =
            new PhotoImageFactory(photoManager, null, UiHelper.sizeMultiplier);
      labelPainter = new StyleResolver(imageLoader);
      context = mapController;
      trackingController = new ProfileInfo();
      filterModel =
            new ChatListBuilder(null, photoManager, imageLoader,
                  trackingController);
      dataRequester = new ScreenController(mapController, mapView,
            mapController.getNavigator(), updateList);
      loadIcons();
   }

   public PublicUpdatesLayer(MapController mapController, MapView mapView,
         NavigationView2 navView, MapSession mapHost,
         PhotoManager photoManager, ImageLoader imageLoader) {
      super(mapController, mapView, navView, mapHost, imageLoader,
            photoManager);
      featureBuffer = new ThreadModel();
      updateList = new ThreadModel();
      controller = photoManager;
      styleCache =
            new PhotoImageFactory(photoManager, null, UiHelper.sizeMultiplier);
      labelPainter = new StyleResolver(imageLoader);
      context = mapController;
      trackingController = new ProfileInfo();
      filterModel =
            new ChatListBuilder(null, photoManager, imageLoader,
                  trackingController);
      dataRequester = new ScreenController(mapController, mapView,
            mapController.getNavigator(), updateList);
      loadIcons();
   }

   /**
    * Only when the manager lacks the photo, requests it together with the photo keyed by
    * readGaiaId; task is passed to loadAll.
    */
   public static void sendPublicUpdate(PhotoRef textSource,
         PhotoManager controller, Task task) {
      if (!controller.hasPhoto(textSource)) {
         Vector requests = new Vector(2);
         requests.addElement(new PhotoKey(null, textSource.getPhotoId()));
         requests.addElement(new PhotoKey(
               null,
               new Long(AbstractLocationSetting.readGaiaId())));
         controller.loadAll(requests, task);
      }
   }

   /**
    * Reads message 145 of the route's proto. When it has field 1, that becomes the single
    * thumbnail, and each repeated field 2 becomes a photo (null when there are none). Both go into
    * updates and the thumbnail's name is selected. Without message 145 or field 1, updates is left
    * unchanged.
    */
   static void collectUpdates(Route location,
         ThreadModel updates) {
      if (hasPublicUpdate(location)) {
         ProtoMessage update =
               location.getProto().getMessage(145);
         if (hasTitle(update)) {
            Vector thumbnails = new Vector(1);
            thumbnails.addElement(RouteParser.parseRecord(update
                  .getMessage(1)));
            Vector photos;
            if (countPhotos(update) > 0) {
               int count = countPhotos(update);
               photos = new Vector(count);
               for (int i = 0; i < count; i++) {
                  photos.addElement(RouteParser
                        .parseEntry(
                              update.getMessageAt(2, i)));
               }
            }
            else {
               photos = null;
            }
            updates.update(thumbnails, photos);
            updates.select(((MediaItem) thumbnails
                  .elementAt(0)).getName());
         }
      }
   }

   /**
    * Appends the readGaiaId key to the given vector itself, then loads all keys with
    * refreshListener.
    */
   private void submitUpdate(Vector live) {
      live.addElement(new PhotoKey(null, new Long(AbstractLocationSetting
            .readGaiaId())));
      controller.loadAll(live, refreshListener);
   }

   /**
    * Fills a rectangle the size of the bounds, centred on them, then restores the previous colour
    * so later drawing is unaffected.
    */
   private void drawWithAlpha(CanvasBounds rect, int alpha) {
      Canvas2 g = rect.getOverlay();
      int color = g.getColor();
      g.setColor(alpha);
      int w = rect.getWidth();
      int h = rect.getHeight();
      g.fillRect(rect.getCenterX() - w / 2,
            rect.getCenterY() - h / 2, w, h);
      g.setColor(color);
   }

   private boolean isUpdating() {
      if (model.getPriority() == 3) {}
      if (model.getPriority() == 3) {}
      return updating;
   }

   private String getSelectedTitle() {
      MediaItem live = findSelectedUpdate();
      return live == null ? null : live.getMetaLabel();
   }

   /**
    * Reached only after getSelectedTitle returned non-null, which requires findSelectedUpdate to
    * have found an update.
    */
   private String getSelectedBody() {
      return findSelectedUpdate().getMetaUrl();
   }

   /**
    * While updating, returns the first entry of updateList. Otherwise it parses the current route
    * into featureBuffer and returns its first entry. Returns null for a non-public route or one
    * without a proto; when collectUpdates adds nothing, featureBuffer's earlier content is
    * returned.
    */
   private MediaItem findSelectedUpdate() {
      MediaItem live = null;
      if (isUpdating()) {
         live = (MediaItem) updateList.getFirst();
      }
      else {
         Route location =
               (Route) getCurrentItem();
         if (isPublicRoute(location)) {
            if (location.hasProto()) {
               collectUpdates(location, featureBuffer);
               live = (MediaItem) featureBuffer
                     .getFirst();
            }
         }
      }
      return live;
   }

   private void resetState() {
      postMessage(3, (Object) null);
   }

   /**
    * Creates the button with this layer as listener, so presses reach onAction.
    */
   private void createMenuKey() {
      infoBubble =
            ViewFactory.getInstance().createTouchscreenButton(0, 0, 11, this);
   }

   private void disposeSoftKeys() {
      if (infoBubble != null) {
         infoBubble.dispose();
         infoBubble = null;
      }
   }

   private void loadIcons() {
      updateIcon = metrics.loadIcon("icon_updates");
      iconOffsetX = updateIcon.getWidth() / 2;
      iconOffsetY = updateIcon.getHeight() / 2;
   }

   /**
    * Builds a row for an update missing from the item list, combining its fields with the
    * updateList entry at index live.getSize().
    */
   private RouteLeg toRouteLeg(MediaItem live) {
      TimedEntry record = updateList.getEntry(live.getSize());
      return new RouteLeg(
            "LatitudePublicUpdates",
            live.getName(), live.getPayload()
                  .getCoordinates(),
            live.getDisplayName(),
            record.getText(),
            record.getTimestamp(),
            live.getTimestamp(), live.getDisplayName(),
            live.getSize());
   }

   /**
    * Marks the first RouteLeg whose key matches as live; a null key or no match changes nothing.
    */
   private void selectUpdate(String key) {
      if (key != null) {
         for (int i = 0; i < model.getCount(); i++) {
            RouteLeg update = (RouteLeg) model
                  .getItem(i);
            if (update.getKey().equals(key)) {
               update.setLive(true);
               break;
            }
         }
      }
   }

   private static boolean hasTitle(ProtoMessage msg) {
      return msg.has(1);
   }

   private static int countPhotos(ProtoMessage msg) {
      return msg.getCount(2);
   }

   /** @return true for a place route, which may carry public updates; false for none */
   static boolean isPublicRoute(Route location) {
      return location != null && !location.isCollapsed();
   }

   private static boolean hasPublicUpdate(Route location) {
      return location.getProto().has(145);
   }

   protected boolean isBackgroundVisible() {
      return false;
   }

   @Override
   public boolean isTouchEnabled() {
      // The bubble is created the first time touch support is queried.
      if (infoBubble == null) {
         createMenuKey();
      }
      return super.isTouchEnabled();
   }

   @Override
   public void tick() {
      super.tick();
      // While started, keeps the fade at least 0.1 after every tick, so the overlay block in
      // drawAll runs.
      if (isStarted()) {
         fadeLevel = Math.max(0.1, fadeLevel);
      }
   }

   @Override
   public boolean hasSelection() {
      return true;
   }

   @Override
   public MenuItem2[] getMenuItems() {
      return null;
   }

   /**
    * Requests the header photo before building, with iconListener told when it loads. The row then
    * holds bold alert text, small detour text, time elapsed since getEta and an optional message,
    * with the photo on the left and a thumbnail on the right when one exists.
    */
   @Override
   protected ComponentSpec buildRow(Route location,
         String query) {
      RouteLeg item = (RouteLeg) location;
      PhotoRef header =
            new PhotoRef(item.getDetourDistance(),
                  UiHelper.sizeMultiplier);
      sendPublicUpdate(header, controller, iconListener);
      Vector content = new Vector(4);
      content.addElement(NamedKey.createHidden(item
            .getAlertText(), TypeTag.BOLD));
      content.addElement(NamedKey.create(item
            .getDetourText(), TypeTag.SMALL));
      content.addElement(NamedKey
            .createHidden(
                  TimeFormat
                        .formatDuration(
                              AppContext
                                    .getInstance()
                                    .getClock()
                                    .now()
                                    - item
                                          .getEta()),
                  TypeTag.SMALL));
      if (!TextUtil.isEmpty(item.getMessage())) {
         content.addElement(NamedKey.createHidden(item
               .getMessage(), TypeTag.SMALL));
      }
      ComponentBuilder model =
            new ComponentBuilder().setItems(content).setLayoutMode(0);
      model.setLeftEdge(TextSpan.ofSource(header, styleCache));
      TextSpan second = buildThumbnail(item, labelPainter);
      if (second != null) {
         model.setRightEdge(second);
      }
      return model.build();
   }

   /**
    * Releases the touchscreen button after the base disposal.
    */
   @Override
   public void dispose() {
      super.dispose();
      disposeSoftKeys();
   }

   /**
    * Acts only on full refreshes. It requests photos for the thumbnails and badge images for the
    * features, then replaces updateList. With a dialog open, it rebuilds the section at priority 3
    * or the group otherwise and refreshes the dialog. On ItemException the refresh is skipped.
    */
   @Override
   public void onVectors(Vector features, Vector thumbnails,
         boolean fullRefresh) {
      if (fullRefresh) {
         controller.loadAll(
               RouteParser.extractIds(thumbnails),
               photoListener);
         imageCache.loadAll(
               RouteParser.toRouteEntries(features,
                     ChatListBuilder.badgeSize),
               photoListener);
         updateList.update(features, thumbnails);
         if (activeCursor != null && pendingLayer != null) {
            try {
               if (model.getPriority() == 3) {
                  pendingLayer
                        .setContent(filterModel
                              .buildSection(true,
                                    updateList, false,
                                    null).items);
               }
               else {
                  mapLayer.setContent(filterModel
                        .buildGroup(true,
                              updateList).items);
               }
               activeCursor.refresh();
            }
            catch (ItemException ignore) {}
         }
      }
   }

   /**
    * With the lab active, collapsed routes get the update icon centred on (x, y); all other cases
    * use the base drawing, and a null rect draws nothing.
    */
   @Override
   protected void drawIconAt(CanvasBounds rect,
         LocationInfo location, int x, int y, int size) {
      if (rect != null) {
         if (LegacyUnreleasedLab.instance.isActive()) {
            if (((Route) location)
                  .isCollapsed()) {
               rect.getOverlay().drawImage(updateIcon, x
                     - iconOffsetX, y - iconOffsetY);
            }
            else {
               super.drawIconAt(rect, location, x, y,
                     size);
            }
         }
         else {
            super.drawIconAt(rect, location, x, y, size);
         }
      }
   }

   /**
    * Every result ends tracking and stops the host. On confirmation, marks the named update live,
    * then queues a search of the visible area while updating or rebuilds the layout otherwise, and
    * clears the comment.
    */
   @Override
   public void onResult(boolean confirmed, ResourceEntry tile,
         String name) {
      trackingController.setActive(false);
      host.stop();
      if (confirmed) {
         selectUpdate(name);
         if (isUpdating()) {
            dataRequester.enqueue(new SearchRequest(
                  projection.getCoordinateAbove(), projection
                        .getCoordinateBelow(), this));
         }
         else {
            layoutItems();
         }
         commentText = "";
      }
   }

   @Override
   public boolean onResult(int key, int index, Object data) {
      // Action 400 enters updating mode (index -1 keeps the current item), 401 searches the
      // visible area, 403 sends the comment, 407 and 408 switch tracking, 409 stores the comment,
      // and 413 opens the selected update's link if it has a title. Other keys go to the base
      // class.
      boolean handled = false;
      switch (key) {
      case 400:
         updating = true;
         if (index != -1) {
            model.setIndex(index);
         }
         dataRequester.onSelected(index, data);
         resetState();
         handled = true;
         break;
      case 401:
         dataRequester.enqueue(new SearchRequest(
               projection.getCoordinateAbove(), projection
                     .getCoordinateBelow(), this));
         handled = true;
         break;
      case 403:
         dataRequester.enqueue(new LoginRequest(
               commentText, selectedKey, this));
         handled = true;
         break;
      case 407:
         trackingController.setActive(true);
         handled = true;
         break;
      case 408:
         trackingController.setActive(false);
         handled = true;
         break;
      case 409:
         commentText = (String) data;
         handled = true;
         break;
      case 413:
         String title = getSelectedTitle();
         if (title != null) {
            dataRequester.openLink(title,
                  getSelectedBody());
         }
         handled = true;
         break;
      default:
         handled = super.onResult(key, index, data);
         break;
      }
      return handled;
   }

   @Override
   protected boolean handleKey(KeyPress key) {
      // '#' advances at priority 3; otherwise it returns to the first item, which also sets
      // priority 3.
      if (key.asChar() == '#') {
         if (model.getPriority() == 3) {
            goToNext();
         }
         else {
            goToFirst();
         }
         return true;
      }
      return super.handleKey(key);
   }

   @Override
   public boolean onAction(ActionArgs dialog) {
      // Presses on the touchscreen button open the first message; other actions go to the base
      // class.
      if (infoBubble != null && dialog == infoBubble) {
         dataRequester.openFirstMessage();
         return true;
      }
      return super.onAction(dialog);
   }

   @Override
   protected boolean setActiveMenu(MenuDialog menu) {
      return false;
   }

   @Override
   protected void layoutItems() {
      // The selected update must exist, since its name is read in both branches. While updating,
      // an update missing from the item list is converted, added and selected, and a found one
      // becomes the current index; the group comes from updateList. Otherwise featureBuffer's
      // photos are requested and the group comes from featureBuffer.
      MediaItem live = findSelectedUpdate();
      if (isUpdating()) {
         loadThumbnail(live);
         selectedKey = live.getName();
         int index = getItemList().indexOf(selectedKey);
         if (index == -1) {
            RouteLeg update =
                  toRouteLeg(live);
            getItemList().add(update);
            getItemList().selectByKey(selectedKey);
         }
         else {
            getItemList().setIndex(index);
         }
         mapLayer =
               (ScreenModel) filterModel
                     .buildGroup(true,
                           updateList);
      }
      else {
         loadThumbnail(live);
         submitUpdate(featureBuffer.getEntries());
         selectedKey = live.getName();
         mapLayer =
               (ScreenModel) filterModel
                     .buildGroup(true,
                           featureBuffer);
      }
      activeCursor =
            ComponentFactory.getInstance().createPanelDialog(
                  mapLayer, this);
   }

   @Override
   public int getViewType() {
      return 14;
   }

   @Override
   public void drawAllItems(CanvasBounds rect) {
      if (LegacyUnreleasedLab.instance.isActive()) {
         // Moves fadeLevel 0.17 toward 1 while started or toward 0 otherwise, and invalidates only
         // on change so the animation keeps running. Example: starting from 0.1, the level reaches
         // the cap of 1 after six frames.
         if (fadeLevel > 0) {
            // Alpha goes in the top byte; fadeLevel 0.5 gives (int)(0.5*0xb2) = 89, shifted left
            // by 24.
            drawWithAlpha(rect,
                  (int) (fadeLevel * 0xb2) << 24);
            double old = fadeLevel;
            if (isStarted()) {
               fadeLevel = Math.min(1, fadeLevel + 0.17);
            }
            else {
               fadeLevel = Math.max(0, fadeLevel - 0.17);
            }
            if (fadeLevel != old) {
               host.invalidate();
            }
         }
      }
      super.drawAllItems(rect);
   }

   @Override
   public void reset() {
      // At priority 3 reset only returns to the first item; otherwise it leaves updating mode and
      // runs the base reset.
      if (model.getPriority() == 3) {
         goToFirst();
      }
      else {
         updating = false;
         super.reset();
      }
   }

   @Override
   public void onHide() {
      super.onHide();
      // Capping below 1 means the next drawAllItems changes the level and invalidates the host
      // again.
      fadeLevel = Math.min(0.9, fadeLevel);
   }

   @Override
   protected boolean isClipped() {
      return true;
   }

   @Override
   protected void goToFirst() {
      super.goToFirst();
      // Priority 3 is the state in which handleKey and reset step within the list and onVectors
      // refreshes pendingLayer.
      model.setPriority((byte) 3);
      updateState();
   }

   @Override
   protected void onEnter() {
      // Opens the panel on updateList's current content, then queues a search of the visible area;
      // the results arrive in onVectors, which refreshes the open dialog.
      pendingLayer =
            (ScreenModel) filterModel
                  .buildSection(true,
                        updateList,
                        false,
                        null);
      activeCursor =
            ComponentFactory.getInstance().createPanelDialog(
                  pendingLayer, this);
      dataRequester.enqueue(new SearchRequest(
            projection.getCoordinateAbove(), projection
                  .getCoordinateBelow(), this));
   }

}
