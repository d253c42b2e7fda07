/*
 * Shows a details panel for the selected map position. Binding a model starts a street view
 * session (only when navigation is allowed) and a history page request posted on the event bus.
 * The panel refreshes only after both report back through onComplete and onResponseItems, whose
 * results fill coords, itemId and items. buildForm and layoutItems turn that state into a header
 * and an action menu, and onResult sends each choice to the host. Results that are not routes are
 * fetched by a NameRecord task; its reply arrives in handle, which reopens the item.
 */
package app.browser2;

import app.core.AppContext;
import logging.Logger;
import app.dialog.DialogModel;
import dialog.ViewHandle;
import dialog.ViewFactory;
import app.dialog.HeaderModel;
import app.net.EventBus;
import app.factory.ComponentFactory;
import app.geo.GeoPoint;
import app.input.KeyPress;
import app.labs.UnreleasedLab;
import app.locationhistory.HistoryPageRequest;
import app.locationhistory.ResponseParser;
import app.locationhistory.SettingsCallback;
import app.map.LocationCodec;
import app.map.MapView;
import app.model.FavoritesManager;
import app.model.FontPool;
import app.model.ListSelection;
import app.model.LocationInfo;
import app.model.NameRecord;
import app.model.NavSettings;
import app.model.ResponseHandler;
import app.model.Route;
import app.model.RouteListRequest;
import app.model.StringTable;
import app.model.TextJoin;
import app.model.Waypoint;
import app.tags.ProtoMessage;
import app.tags.TagIo;
import ui.ProgressStyle;
import app.ui4.CanvasBounds;
import app.ui4.Glyphs;
import app.ui4.ComponentBuilder;
import app.ui4.ComponentSpec;
import app.ui4.MapController;
import app.ui4.NamedKey;
import app.ui4.NavigationView2;
import app.ui4.TypeTag;
import app.ui4.UiHelper;
import html.TextUtil;
import store.ItemStore;
import store.StarredItem;
import streetview.Analytics;
import streetview.ResultListener;
import streetview.StreetViewSession;

import java.util.Vector;

public class ResultListScreen extends app.browser2.AbstractItemPanel implements streetview.ResultListener, app.model.ResponseHandler, app.locationhistory.SettingsCallback {
   /**
    * When false, goToLast does nothing, so the panel neither moves to the last item nor attaches
    * itself.
    */
   private boolean autoOpen;
   protected Vector items;
   private String itemId;
   private boolean saved;
   private String[] coords;
   /**
    * Index of the result awaiting a NameRecord reply; handle writes the reply back into items at
    * this position.
    */
   private int selectedIndex;
   private streetview.StreetViewSession request;
   /**
    * True while the street view session is outstanding; onComplete clears it only for the current
    * session.
    */
   private boolean liveRequest;
   private app.locationhistory.HistoryPageRequest task;
   /**
    * Set when no pair was supplied; it makes startRequest ask the session for a point and lets
    * buildForm attach the decoded image.
    */
   private boolean pendingFetch;
   private boolean hasMore;
   /**
    * True from startRequest until the history reply or a setting change; it selects the
    * placeholder line in buildForm and the status row in layoutItems.
    */
   private boolean loading;
   /**
    * Reported by hasSelection: false while a menu or the result dialog is built, true once loading
    * finishes or the dialog is dismissed.
    */
   private boolean busy;
   /**
    * Marks the result dialog as open so the next update closes it instead of running the normal
    * update.
    */
   private boolean pendingReload;
   /**
    * Both sizes are static, so every construction overwrites them for all instances; thresholdSize
    * is always 1.5 times bufferSize.
    */
   private static int thresholdSize;
   private static int bufferSize;
   private final Object lock = new Object();
   /**
    * Header lines used instead of the loaded text: element 0 is the title and any later elements
    * are extra lines. setResults replaces it with the first coordinate line and the result
    * summary.
    */
   private String[] pair;
   private boolean hasPair;
   
   public ResultListScreen(app.ui4.MapController controller, app.map.MapView mapView, app.ui4.NavigationView2 navigationView, app.model.ListSelection selection, boolean autoOpen, String[] pair) {
      super(controller, mapView, navigationView, selection);
      selectedIndex = 0;
      busy = false;
      pendingReload = false;
      this.autoOpen = autoOpen;
      this.pair = pair;
      hasPair = pair != null && pair.length > 0;
      // Example: a setting of 40 with a 14 pixel font gives max(40, 28) = 40 for the buffer, and
      // 40 * 3 / 2 = 60 for the threshold.
      bufferSize = AppContext.getInstance().getIntSetting(32);
      bufferSize = Math.max(bufferSize, FontPool.plainFont(false).getHeight() * 2);
      thresholdSize = bufferSize * 3 / 2;
   }

   @Override
   protected void layoutItems() {
      busy = false;
      // The header uses the collapsed form, so it shows the pair or the loaded lines as action
      // keys.
      HeaderModel menu = new HeaderModel(this.buildForm(false), null);
      Vector entries = new Vector();
      this.addMenuEntries(entries);
      entries.addElement(this.buildTextRow(StringTable.getString(389), 603));
      // The named-waypoint row (604) is offered only for unsaved positions that pass checkRegion.
      if(!saved && this.checkRegion(this.getPosition())) {
         entries.addElement(this.buildTextRow(StringTable.getString(551), 604));
      }

      if(NavSettings.isNavigationAllowed()) {
         // Only one of three rows appears: a status row while the session runs, the 600 action
         // when the session returned a valid id, or another status row otherwise.
         if(liveRequest) {
            entries.addElement(this.rowWithKeyAt(new app.ui4.NamedKey[]{app.ui4.NamedKey.createHidden(StringTable.getString(109), TypeTag.STATUS)}, null, -1, UiHelper.glyphAw, 4));
         } else if(hasMore) {
            entries.addElement(this.buildTextRow(StringTable.getString(787), 600));
         } else {
            entries.addElement(this.rowWithKeyAt(new app.ui4.NamedKey[]{app.ui4.NamedKey.createHidden(StringTable.getString(792), TypeTag.STATUS)}, null, -1, UiHelper.glyphAw, 4));
         }
      }

      if(loading) {
         entries.addElement(this.rowWithKeyAt(new app.ui4.NamedKey[]{app.ui4.NamedKey.createHidden(StringTable.getString(108), TypeTag.STATUS)}, null, -1, UiHelper.glyphAs, 4));
      } else if(this.hasItems()) {
         // With a single result the row opens it directly (1201); with more it opens the list
         // dialog (1200).
         int actionId = items.size() == 1?1201:1200;
         entries.addElement(this.buildTextRow(StringTable.getString(495), actionId));
      }

      entries.addElement(this.buildTextRow(StringTable.getString(680), 602));
      if(NavSettings.getInstance().hasLayers() && (UnreleasedLab.instance.isActive() || saved)) {
         entries.addElement(this.rowWithKeyAt(new app.ui4.NamedKey[]{app.ui4.NamedKey.createHidden(StringTable.getString(225), TypeTag.EMPHASIS)}, null, 412, Glyphs.FOLDER, 4));
      }

      if(host.getPointerDispatcher().allows(2, this.getPosition(), false)) {
         entries.addElement(this.buildTextRow(StringTable.getString(628), 1500));
      }

      activeCursor = ComponentFactory.getInstance().createDialog(new DialogModel(null, menu, entries, null), this);
   }

   /**
    * Null or empty results leave items unchanged, so an earlier list stays visible.
    */
   private void setResults(Vector results) {
      if(results != null && results.size() > 0) {
         items = new Vector(results.size());

         for(int i = 0; i < results.size(); ++i) {
            items.addElement(results.elementAt(i));
         }

         if(!saved) {
            // coords must already be set, as onResponseItems does before calling here, and items
            // must be filled first because buildSummary reads them.
            pair = new String[]{coords[0], this.buildSummary()};
            hasPair = true;
         }
      }

   }

   private String getNameAt(int index) {
      // Field 10 of the stored message is the name sent with the NameRecord request.
      return TagIo.getString((app.tags.ProtoMessage)items.elementAt(index), 10);
   }

   private String getLocationText() {
      if(coords != null) {
         return TextJoin.join(coords[0], coords[1]);
      } else {
         GeoPoint position = this.getPosition();
         // Positions are stored as microdegrees, so 37422000 becomes 37.422. The float cast keeps
         // only about seven significant digits.
         return "" + (float)position.getLatitude() / 1000000.0F + "," + (float)position.getLongitude() / 1000000.0F;
      }
   }
   
   public void showStream() {
      // Resets to the first item before going back. The list dialog opens only when there is more
      // than one result, since a single result has nothing to choose.
      model.setIndex(0);
      goToPrevious();
      if(getItemCount() > 1) {
         showDialog();
      }
   }
   
   public boolean contentHeight() {
      return saved;
   }
   
   public GeoPoint getPosition() {
      return model.getCurrentItem().getLocation();
   }

   // Shows the list of results to choose from.
   private void showDialog() {
      // Marks the dialog as open so that update closes it and steps back; openItem clears the mark
      // when it opens a route instead.
      pendingReload = true;
      busy = false;
      Vector entries = new Vector();
      ResponseParser.parseList(items, entries, 1201);
      DialogModel dialogModel = new DialogModel(2, StringTable.getString(495), null, entries, null, null);
      activeCursor = ComponentFactory.getInstance().createDialog(dialogModel, this);
      // No entry is preselected.
      activeCursor.setSelectedIndex(-1);
   }

   protected boolean hasItemId() {
      return itemId != null;
   }

   // Refreshes the screen once both the street view request and the task have finished.
   private void onLoadFinished() {
      // Both callbacks may arrive in either order and may race. Only the one that finds both loads
      // done sets busy and refreshes.
      synchronized(lock) {
         if(!liveRequest && !loading) {
            busy = true;
            // Priority 1 is the focused state set by resetState and setFocusMode, so the overlay
            // is cleared only then.
            if(model.getPriority() == 1) {
               clearOverlay();
            }

            updateState();
         }

      }
   }

   private void resetState() {
      // Starts focused and drops the previous position's results so that stale data never shows.
      // With no pair, a fetch is requested.
      model.setPriority((byte)1);
      coords = null;
      hasMore = false;
      task = null;
      request = null;
      pendingFetch = !hasPair;
   }

   protected boolean isStored() {
      boolean stored;
      if(!this.hasItemId()) {
         stored = false;
      } else {
         String id = itemId;
         // An item counts as stored only if the star service holds it and it is still starred;
         // unstarring (1401) keeps the item but clears the flag.
         StarredItem item = host.getStarService().getItems().getItem(id);
         stored = item != null && item.isStarred();
      }

      return stored;
   }

   private void startRequest() {
      EventBus eventBus = EventBus.getInstance();
      request = null;
      task = null;
      // Both flags are cleared first, so a skipped session never blocks onLoadFinished.
      loading = false;
      liveRequest = false;
      if(NavSettings.isNavigationAllowed()) {
         liveRequest = true;
         request = this.createRequest(this, this.getPosition());
         if(pendingFetch) {
            request.addPoint(thresholdSize, bufferSize);
         }
      }

      // loading is set before the task is created and posted, so any layout in between shows the
      // placeholder text.
      loading = true;
      task = this.createTask(this.getPosition());
      if(request != null) {
         // The session is disabled before its load is requested.
         request.setEnabled(false);
         request.requestLoad();
      }

      if(task != null) {
         eventBus.post(task);
      }

   }

   @Override
   protected ViewHandle createCursor() {
      return ViewFactory.getInstance().bindTemplate(this.buildForm(true), this, false);
   }

   public void setSaved(boolean saved) {
      this.saved = saved;
   }

   /**
    * Focus mode selects the marker and shows its bubble (state 1); off returns to state 0.
    */
   public void setFocusMode(boolean focus) {
      model.setIndex(focus ? 0 : -1);
      model.setPriority((byte) (focus ? 1 : 0));
      updateState();
   }

   @Override
   protected void onEnter() {}

   @Override
   protected void onClick() {
      // The panel reattaches only when the map is not already centred on the first item.
      if(!model.getItem(0).getLocation().equals(projection.getCenter())) {
         host.attach(this);
      }

   }

   @Override
   protected boolean handleKey(app.input.KeyPress key) {
      // Repeat count 8 reattaches the panel but returns false, leaving the key unconsumed. Count 7
      // steps back and consumes it, both only in the focused state.
      if(key.getRepeatCount() == 8 && model.getPriority() == 1) {
         host.attach(this);
         return false;
      } else if(model.getPriority() != 0 && key.getRepeatCount() == 7 && model.getPriority() == 1) {
         this.goToPrevious();
         return true;
      } else {
         return false;
      }
   }

   @Override
   public boolean onResult(int action, int index, Object data) {
      switch(action) {
      case 1:
         this.clearOverlay();
         this.goToNext();
         break;
      case 412:
         this.goToNext();
         host.showLocation(this.getPosition(), coords);
         break;
      case 600:
         this.goToNext();
         host.getNavigator().openLocation(this.getPosition());
         Analytics.logNone();
         break;
      case 601:
         // The favorite is named after the loaded lines, or a fixed string when none arrived.
         String favoriteName = coords == null?StringTable.getString(204):TextJoin.join(coords[0], coords[1]);
         FavoritesManager.getInstance().addFavorite(Route.fromPoint(this.getPosition(), favoriteName));
         host.attach(this);
         break;
      case 602:
         this.goToNext();
         host.openPage("9", this.getCurrentItem().getLocation().toString());
         break;
      case 603:
         this.goToNext();
         // Saved positions use a plain point. Otherwise a coordinate waypoint is used, named with
         // both loaded lines when they exist.
         Waypoint placeWaypoint = saved?Waypoint.ofPoint(this.getPosition()):(coords == null?Waypoint.ofCoordinates(this.getPosition()):Waypoint.ofCoordinatesNamed(this.getPosition(), TextJoin.join(coords[0], coords[1])));
         host.showRoute(null, placeWaypoint, host.getRouteScope());
         break;
      case 604:
         Logger.log((short) 69, "n", "c");
         this.goToNext();
         Waypoint namedWaypoint = coords == null?Waypoint.ofCoordinates(this.getPosition()):Waypoint.ofCoordinatesNamed(this.getPosition(), coords[0]);
         host.showWaypoint(namedWaypoint, 0);
         break;
      case 1200:
         this.showDialog();
         break;
      case 1201:
         this.openItem(index);
         break;
      case 1400:
         // Stars the current item: its key is itemId, its title is the location text and its
         // extras are the encoded waypoint. A main layer is added first if none exists so the
         // selection can show.
         StarredItem newItem = new StarredItem();
         newItem.setUrl(itemId);
         newItem.setTitle(this.getLocationText());
         newItem.setStarred(true);
         newItem.setExtras(LocationCodec.encodeWaypoint(this.getPosition()));
         ItemStore store = host.getStarService().getItems();
         store.addItem(newItem);
         if(host.getMapDisplay().getFirstMainLayer() == null) {
            host.getMapDisplay().addMainLayer(false);
         }

         host.getStarService().logAction("c", itemId);
         store.clearPending(itemId);
         host.getMapDisplay().setSelectedKey(this.itemId);
         break;
      case 1401:
         ItemStore itemStore = host.getStarService().getItems();
         StarredItem storedItem = itemStore.getItem(itemId);
         // Unstarring rewrites the stored item with the flag cleared rather than removing it, and
         // logs only when the item exists.
         if(storedItem != null) {
            storedItem.setStarred(false);
            itemStore.addItem(storedItem);
            host.getStarService().logAction("d", itemId);
         }
         break;
      case 1500:
         this.goToNext();
         String locationText = coords != null?TextJoin.join(coords[0], coords[1]):null;
         host.openRoute(Route.fromPoint(this.getPosition(), locationText));
      }

      // Only -1 returns false. Every other id, even one not handled above, is logged and reported
      // as handled.
      if(action == -1) {
         return false;
      } else {
         Logger.log((short) 16, "c", Logger.format(new String[]{"a="+"s", "i=" + action}));
         return true;
      }
   }

   public boolean hasItems() {
      return getItemCount() > 0;
   }
   public int getItemCount() {
      return items == null?0:items.size();
   }
   @Override
   public int getViewType() {
      return 13;
   }
   @Override
   public int sizeOf(LocationInfo info) {
      return 0;
   }
   @Override
   public int extentOf(LocationInfo info) {
      return 0;
   }
   @Override
   protected int iconSizeOf(LocationInfo info) {
      return 0;
   }
   @Override
   protected int iconWidthOf(LocationInfo info) {
      return 0;
   }
   @Override
   public boolean hasSelection() {
      return busy;
   }
   @Override
   public void drawAllItems(CanvasBounds dest) {}
   @Override
   protected void drawCurrent(CanvasBounds dest) {}
   // Result list entries get the summary of the results as second line.
   @Override
   public ComponentSpec rowWithKeyAt(NamedKey[] keys, String text, int actionId, char glyph, int style) {
      NamedKey[] entryKeys;
      // The subtitle is the live summary for saved positions. Otherwise it is the second pair line
      // that setResults stored.
      if(actionId == 1201 || actionId == 1200) {
         String subtitle = saved?this.buildSummary():pair[1];
         entryKeys = new app.ui4.NamedKey[]{keys[0], app.ui4.NamedKey.createHidden(subtitle, TypeTag.SUBTITLE)};
      } else {
         entryKeys = keys;
      }

      return super.rowWithKeyAt(entryKeys, text, actionId, glyph, style);
   }
   @Override
   public void update() {
      // After the result dialog was shown, this update stops the host, closes the dialog and steps
      // back instead of redrawing.
      if(pendingReload) {
         pendingReload = false;
         busy = true;
         host.stop();
         activeCursor.close();
         this.goToPrevious();
      } else {
         super.update();
      }

   }

   @Override
   public void onSettingChanged(long value) {
      // Dropping task makes any late history reply be ignored. Clearing coords makes buildForm
      // fall back to the default line.
      task = null;
      loading = false;
      coords = null;
      onLoadFinished();
   }

   @Override
   public void handle(app.tags.ProtoMessage message) {
      host.stop();
      if(message != null) {
         // The detailed reply replaces the summary entry, and action 1201 reopens it through
         // openItem.
         this.items.setElementAt(message, selectedIndex);
         this.onResult(1201, selectedIndex, null);
      }
   }

   public void openItem(int index) {
      // A negative index, as from the dialog's initial unselected state, falls back to the first
      // result.
      if(index < 0) {
         index = 0;
      }
      Route route = getItem(index);

      // Results whose field 1 is 0 are routes and open straight away. Others first need a
      // NameRecord request, shown with host progress.
      if (route != null) {
         pendingReload = false;
         RouteListRequest req = new RouteListRequest(
            new Route[]{ route },
            projection.getViewState(),
            projection.getTileSpan(),
            projection.getRotationAngle()
         );
         host.openView(req, true).postMessage(12, (Object) null);
      } else {
         selectedIndex = index;
         NameRecord task = new NameRecord(this, getNameAt(index));
         host.startTask(StringTable.getString(499), task, ProgressStyle.DEFAULT, 0L);
         EventBus.getInstance().post(task);
      }
   }
   
   @Override
   public void onResponseItems(app.tags.ProtoMessage message, Vector results, long time) {
      // Replies are ignored unless the panel is started and a task is current, so replies arriving
      // after resetState or a setting change are dropped.
      if(this.isStarted() && task != null && message != null) {
         loading = false;
         String firstLine = TagIo.getStringPart(message, 4, 0);
         String secondLine = TagIo.getStringPart(message, 4, 1);
         if(firstLine != null || secondLine != null) {
            // Field 4 holds up to two text parts. A missing part becomes an empty string, and when
            // both are missing a fixed string replaces the first.
            coords = new String[]{firstLine == null?"":firstLine, secondLine == null?"":secondLine};
         } else {
            coords = new String[]{StringTable.getString(866), ""};
         }

         itemId = TagIo.getString(message, 10);
         this.setResults(results);
         this.onLoadFinished();
      }

   }
   
   protected HistoryPageRequest createTask(GeoPoint position) {
      return new HistoryPageRequest(host.getConnection(), position.getLatitude(), position.getLongitude(), this);
   }
   protected StreetViewSession createRequest(streetview.ResultListener listener, GeoPoint position) {
      return new StreetViewSession(listener, position);
   }
   protected boolean isTitleVisible() {
      return false;
   }
   @Override
   protected boolean isTouchEnabled() {
      return false;
   }
   @Override
   public void onComplete(StreetViewSession session) {
      // Only the session started by the latest startRequest counts; earlier ones are ignored.
      if(this.isStarted() && session != null && session == request) {
         liveRequest = false;
         hasMore = session.hasValidId();
         this.onLoadFinished();
      }

   }
   @Override
   protected void bindModel(app.model.ListSelection selection) {
      // The model is assigned first because resetState sets its priority and startRequest reads
      // its position.
      this.model = selection;
      this.resetState();
      this.startRequest();
      this.updateState();
   }
   @Override
   protected void goToFirst() {}
   @Override
   public void goToLast() {
      if(autoOpen) {
         super.goToLast();
         host.attach(this);
      }

   }
  
   @Override
   public void collectNear(Vector results, GeoPoint position, int count) {}
   
   @Override
   public String getHint() {
      // The hint appears only while the panel is visible and the app is offline.
      return this.isVisible() && !AppContext.getInstance().isOnline()?TextUtil.format(StringTable.getString(584), " "):null;
   }
   
   protected String buildSummary() {
      String summary;
      // The summary takes the first result's field 3, or field 2 when 3 is absent. With more than
      // one result it is wrapped in a format string.
      if(items != null && items.size() >= 1) {
         app.tags.ProtoMessage first = (app.tags.ProtoMessage)items.elementAt(0);
         summary = TagIo.getStringOrNull(first, 3);
         if(summary == null) {
            summary = TagIo.getString(first, 2);
         }

         if(items.size() > 1) {
            summary = TextUtil.format(StringTable.getString(494), summary);
         }
      } else {
         summary = "";
      }

      return summary;
   }
   
   private app.model.Route getItem(int index) {
      app.tags.ProtoMessage message = (app.tags.ProtoMessage)items.elementAt(index);
      // A missing field 1 reads as -1, so such messages are not treated as routes.
      return TagIo.getIntOr(message, 1, -1) == 0?app.model.Route.fromProto(message):null;
   }
   
   private app.ui4.ComponentSpec buildForm(boolean expanded) {
      Vector lines = new Vector();
      // The text lines are the loading placeholder, then both loaded lines, then a fixed fallback,
      // in that order of preference.
      if(loading) {
         lines.addElement(StringTable.getString(500));
      } else if(coords != null) {
         for(int i = 0; i < coords.length; ++i) {
            lines.addElement(coords[i]);
         }
      } else {
         lines.addElement(StringTable.getString(866));
      }

      app.ui4.ComponentBuilder builder = new app.ui4.ComponentBuilder();
      Vector keys = new Vector(2);
      if(expanded) {
         // The expanded form shows the position's label and the non-empty loaded lines when no
         // pair exists. Otherwise it shows the pair as a primary key followed by detail keys.
         if(!hasPair) {
            LabeledPosition position = (LabeledPosition)model.getCurrentItem();
            if(position.getLabel() != null) {
               keys.addElement(app.ui4.NamedKey.createHidden(position.getLabel(), app.ui4.TypeTag.PRIMARY));
            }

            if(!lines.isEmpty() && !TextUtil.isEmpty((String)lines.elementAt(0))) {
               keys.addElement(app.ui4.NamedKey.createHidden((String)lines.elementAt(0), app.ui4.TypeTag.SECONDARY));
            }

            if(lines.size() > 1 && !TextUtil.isEmpty((String)lines.elementAt(1))) {
               keys.addElement(app.ui4.NamedKey.createHidden((String)lines.elementAt(1), app.ui4.TypeTag.SECONDARY));
            }
         } else {
            keys.addElement(app.ui4.NamedKey.createHidden(pair[0], app.ui4.TypeTag.PRIMARY));

            for(int i = 1; i < pair.length; ++i) {
               keys.addElement(app.ui4.NamedKey.createHidden(pair[i], app.ui4.TypeTag.DETAIL));
            }
         }
      } else {
         // The collapsed form shows the pair only when there are no results or the position is
         // saved; otherwise it shows the non-empty loaded lines.
         if(hasPair && (!this.hasItems() || saved)) {
            keys.addElement(app.ui4.NamedKey.createHidden(pair[0], app.ui4.TypeTag.ACTION));

            for(int i = 1; i < pair.length; ++i) {
               keys.addElement(app.ui4.NamedKey.createHidden(pair[i], app.ui4.TypeTag.LINK));
            }
         } else {
            if(!lines.isEmpty() && !TextUtil.isEmpty((String)lines.elementAt(0))) {
               keys.addElement(app.ui4.NamedKey.createHidden((String)lines.elementAt(0), app.ui4.TypeTag.ACTION));
            }

            if(lines.size() > 1 && !TextUtil.isEmpty((String)lines.elementAt(1))) {
               keys.addElement(app.ui4.NamedKey.createHidden((String)lines.elementAt(1), app.ui4.TypeTag.ACTION));
            }
         }

         // Wrapping follows whether an item id arrived, and focus follows whether the item is
         // starred.
         builder.setWrapping(this.hasItemId()).setFocusable(this.isStored());
      }

      builder.setItems(keys);
      // The image is attached only after the session finished and only when a fetch was requested
      // and the session has links.
      if(NavSettings.isNavigationAllowed() && pendingFetch && !liveRequest && request.hasLinks()) {
         builder.setTag(request.getDecodedImage());
      }

      return builder.build();
   }
}
