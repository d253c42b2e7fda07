/*
 * Builds the detail view for the selected place (a Route) and runs the actions picked from it.
 * layoutItems first calls validatePlace, then reads the `mode` field. Mode 0 goes through
 * showRoute, which builds a menu with buildMenu and buildItems and, outside trial mode, groups it
 * with detail, link and summary panels. Other modes build one panel and hand it to
 * ComponentFactory. Rows carry numeric action codes that return through onResult, which switches
 * on them to call, email, show directions, open links, or star and unstar the place. setMode,
 * tryClearMode and goToPrevious change `mode`, and NavSettings.isTrialOnly() switches many rows
 * between a compact header-and-card layout and grouped panels.
 */
package app.browser2;

import app.dialog.DialogModel;
import logging.Logger;
import app.core.AppContext;
import app.factory.ComponentFactory;
import app.geo.Geometry;
import app.input.KeyPress;
import app.input.MenuItem2;
import app.labs.BubbleButtonsLab;
import app.labs.DistanceHeadingLab;
import app.locationhistory.ChatListBuilder;
import app.map.LocationCodec;
import app.map.MapView;
import app.model.FavoritesManager;
import app.model.ListSelection;
import app.model.LocationInfo;
import app.model.MediaItem;
import app.model.NavSettings;
import app.model.ParamTable;
import app.model.ReportBuilder;
import app.model.Route;
import app.model.RouteLeg;
import app.model.StatsEvent;
import app.model.StringTable;
import app.model.TaggedField;
import app.model.ThrottledRequest;
import app.model.Waypoint;
import app.overlay.Overlay;
import app.panel.ActionRef;
import app.dialog.HeaderModel;
import app.panel.ItemList;
import dialog.ViewHandle;
import app.panel.LinkItem;
import app.panel.MenuGroup;
import app.dialog.MenuModel;
import dialog.ViewFactory;
import app.panel.PanelModel;
import app.panel.RatingRow;
import app.panel.RowItem;
import app.panel.SelectableModel;
import app.panel.SummaryModel;
import app.panel.TextModel;
import app.panel.XmlDoc;
import app.tags.ProtoMessage;
import store.ItemStore;
import store.StarRecord;
import store.StarredItem;
import app.text.BitmapOps;
import app.text.Image;
import app.ui3.BackStack;
import app.ui3.MainController;
import app.ui3.Result;
import app.ui4.ComponentBuilder;
import app.ui4.ComponentSpec;
import app.ui4.ImageRequest;
import app.ui4.MapController;
import app.ui4.NamedKey;
import app.ui4.NavigationView2;
import app.ui4.SettingsKeys;
import app.ui4.StyleResolver;
import app.ui4.StyledStringUtil;
import app.ui4.TextSpan;
import app.ui4.TypeTag;
import app.ui4.UiHelper;
import html.TextUtil;
import photocache.ImageLoader;
import photocache.Task;
import streetview.Analytics;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public abstract class PlaceActionLayer extends AbstractItemPanel {

   /**
    * Scaled thumbnail size for route-leg images, computed once when the class is initialised, so
    * AppContext must already be usable at that point; buildThumbnail uses it.
    */
   private static final int iconSize = AppContext.getInstance().scale(50);

   /**
    * Chooses what layoutItems builds: 0 the grouped menu from showRoute, 1 and 2 a link panel or
    * detail list, 3 the rating summary, 4 the options menu. setMode writes it, and tryClearMode
    * and goToPrevious return it to 0.
    */
   protected int mode;
   /**
    * When true, the next goToPrevious keeps the current mode instead of resetting it to 0;
    * goToPrevious clears the flag again, so it covers one call only.
    */
   protected boolean modeLocked = false;

   /**
    * Callbacks handed to imageCache.load, each built with this layer. iconListener serves
    * route-leg thumbnails from buildThumbnail; refreshListener serves loadThumbnail and the
    * immediate loads in onAfterUpdate.
    */
   protected final Task iconListener = new ModeOneListener(this);
   protected final Task photoListener = new ModeThreeListener(this);
   protected final Task refreshListener = new ModeTwoListener(this);

   /**
    * Built on the same loader as imageCache; buildCard uses it to render the first-stop thumbnail
    * in the trial-mode compact row.
    */
   protected StyleResolver rowStyle;
   /**
    * Checked with isCached before most loads, so an image already held is not requested again;
    * loadThumbnail is the exception and always loads.
    */
   protected ImageLoader imageCache;

   /**
    * Both constructors store the loader twice, directly and inside rowStyle, so the thumbnails in
    * rows and the preloads share one cache.
    */
   protected PlaceActionLayer(MapController mapAgent, MapView viewport, NavigationView2 host, ImageLoader iconLoader) {
      super(mapAgent, viewport, host);
      this.rowStyle = new StyleResolver(iconLoader);
      this.imageCache = iconLoader;
   }

   /**
    * Same as the other constructor, but also passes a list selection to the base panel.
    */
   protected PlaceActionLayer(MapController mapAgent, MapView viewport, NavigationView2 host, ListSelection listRef, ImageLoader iconLoader) {
      super(mapAgent, viewport, host, listRef);
      this.rowStyle = new StyleResolver(iconLoader);
      this.imageCache = iconLoader;
   }

   /**
    * True only when the model priority is neither 0 nor 3 and the place has a route id other than
    * the empty string. Action 3 uses it to decide whether a phone call may start. With priority 0
    * or 3 it returns false without calling getPlace, and onResult only reaches it after checking
    * the place for null.
    */
   private boolean contentWidth() {
      return model.getPriority() != 3 && model.getPriority() != 0
            ? !getPlace().getRouteId().equals("") : false;
   }

   /**
    * Pushes Result(6) onto the dialog holder, records stats code 1 for bicycling places and
    * activates 7. It then turns the place into a waypoint through the two subclass hooks. The map
    * centre, tile span, rotation and zoom level are encoded into one message, so the route screen
    * receives the current view together with the destination.
    */
   private void showDirections() {
      Route route = getPlace();
      host.getDialogHolder().push(new Result(6));
      markRouteState(1, route);
      activate(7);
      Waypoint destination = toWaypoint(route, this.isTransitEnabled(), this.isWalkingRoute());
      ProtoMessage viewState = LocationCodec.encodeLocated(projection.getCenter(), projection.getTileSpan(), projection.getRotationAngle(), projection.getZoom().getLevel());
      host.showRoute((String)null, destination, viewState);
   }

   /**
    * Casts the current item to Route without a check; its only caller is action 600, which runs
    * after getPlace returned a non-null route.
    */
   private void logSearch() {
      Analytics.logSearch(((Route)this.getCurrentItem()).getKind());
   }

   /**
    * chooseDisembark takes priority over preferEnd: (true, any) gives ofRouteStop, (false, true)
    * gives ofRouteEnd, and (false, false) gives ofRouteStep.
    */
   static Waypoint toWaypoint(Route route, boolean chooseDisembark, boolean preferEnd) {
      return chooseDisembark ? Waypoint.ofRouteStop(route) : (preferEnd ? Waypoint.ofRouteEnd(route) : Waypoint.ofRouteStep(route));
   }

   /**
    * Builds a layout-mode-4 row whose left edge is the glyph from iconFor. Only when withArrow is
    * true does the row get action id and data; otherwise neither is set.
    */
   private ComponentSpec buildIconRow(int action, int actionIndex, boolean withArrow) {
      ComponentBuilder row = (new ComponentBuilder())
            .setLayoutMode(4)
            .setLeftEdge(TextSpan.ofText(this.iconFor(action), metrics.getMainLayout()));

      if (withArrow) {
         row.setActionId(action);
         row.setActionData(actionIndex);
      }

      return row.build();
   }

   /**
    * Keys the image by the field's name at 72 scaled pixels. onAfterUpdate and buildCard both
    * build the key this way, so the preload matches the image the trial card requests.
    */
   private ImageRequest makeImageKey(TaggedField tagged) {
      return new ImageRequest(tagged.getName(), AppContext.getInstance().scale(72));
   }

   /**
    * Stores the new dialog in activeCursor, which applyMenuIndex, isSecondaryPanelOpen and
    * validatePlace later read or clear. initialFocus and actionRef carry the saved focus and
    * selection state into the group.
    */
   private void showMenu(
         Route route,
         int initialFocus,
         int[] actionRef,
         MenuGroup detailPanels
   ) {
      ComponentFactory factory = ComponentFactory.getInstance();
      activeCursor = factory.createMenuGroupDialog(detailPanels, initialFocus, actionRef, this);
   }

   /**
    * The left edge is a phone glyph with action 3 when the route id is non-empty, otherwise an
    * inactive phone bitmap with no action. The right edge depends on checkRegion: inside the
    * region it shows a chevron with action 604 (waypoint), outside it shows a directions bitmap
    * with action 603. Both actions carry the model index as data.
    */
   private void addActionButtons(Route route, ComponentBuilder summaryRow) {
      TextSpan phoneSpan;
      if (!TextUtil.isEmpty(route.getRouteId())) {
         phoneSpan =
            TextSpan.ofTextWithAction(String.valueOf(this.hintCharFor(3)),
                  metrics.getMainLayout(),
                  new ActionRef(3, model.getIndex()));
      } else {
         phoneSpan = TextSpan.ofBitmap(metrics.loadIcon("inactive_phone"));
      }

      boolean routeVisible = this.checkRegion(route.getLocation());
      TextSpan routeSpan = TextSpan.ofBitmapWithAction(
            routeVisible ? metrics.loadIcon("chevron") : metrics.loadIcon("bubble_directions"),
            new ActionRef(routeVisible ? 604 : 603, model.getIndex()));
      ActionHandler actionHandler =
         new ActionHandler(this);
      // The ActionHandler built on this layer is set as the row border.
      summaryRow.setLeftEdge(phoneSpan).setRightEdge(routeSpan).setBorder(actionHandler);
   }

   /**
    * Appends a title row with layout 19, action 14 and the given code as data. Action 14 reaches
    * onResult, which calls setMode with the item index it receives, so these rows change the
    * layer's mode.
    */
   private void addIconAction(String label, int actionCode, Vector panelList) {
      panelList.addElement((new ComponentBuilder())
            .setItems(NamedKey.create(label, TypeTag.TITLE))
            .setActionId(14)
            .setActionData(actionCode)
            .setLayoutMode(19)
            .build());
   }

   /**
    * Adds a leading newline because the caller's buffer always starts with the label. Empty or
    * null values are skipped, so no blank lines appear. For example, label "Cafe", primary "" and
    * secondary "Main St" give "Cafe\nMain St".
    */
   private static void appendNonEmpty(String value, StringBuffer target) {
      if (!TextUtil.isEmpty(value)) {
         target.append("\n");
         target.append(value);
      }
   }

   /**
    * Puts a newline only between entries: an empty buffer plus "A" gives "A", and then "B" gives
    * "A\nB".
    */
   protected static void appendLine(StringBuffer buffer, String text) {
      if (buffer.length() > 0) {
         buffer.append("\n");
      }
      buffer.append(text);
   }

   /**
    * Adds the rating text only when the route has a vehicle count, in bold body style in trial
    * mode. addDetailRows calls this first in trial mode and last otherwise, which moves the badge
    * within the card.
    */
   private void addBadgeRow(Vector panels, Route route) {
      if (route.hasVehicleCount()) {
         boolean isPrivilegedUser = NavSettings.isTrialOnly();
         panels.addElement(NamedKey.createHidden(route.getRatingText(),
               isPrivilegedUser ? TypeTag.BOLD_BODY : TypeTag.BODY));
      }
   }

   private void addLinkItem(Vector list, String title, String action) {
      list.addElement(new RowItem(new LinkItem(title, action)));
   }

   private void addTextItem(Vector list, NamedKey text) {
      list.addElement(new RowItem(text));
   }

   /**
    * True when a dialog is showing, the priority is 2 and the mode is not 0. tryClearMode relies
    * on this, so Back first leaves a secondary panel before the base class handles it.
    */
   private boolean isSecondaryPanelOpen() {
      return this.activeCursor != null && model.getPriority() == 2 && mode != 0;
   }

   /**
    * Codes not listed keep the default glyphAUpperN. Codes 14 and 603 share glyphAi, so both
    * variants of the region row built in buildHeaderModel show the same icon.
    */
   private String iconFor(int action) {
      char glyph = UiHelper.glyphAUpperN;
      switch (action) {
         case 1:
            glyph = UiHelper.glyphAh;
            break;
         case 3:
            glyph = UiHelper.glyphAk;
            break;
         case 14:
         case 603:
            glyph = UiHelper.glyphAi;
            break;
         case 600:
            glyph = UiHelper.glyphAl;
      }

      return String.valueOf(glyph);
   }

   /**
    * Splits on single spaces and joins the parts from last to first with one space. For example,
    * "12 Main Street" becomes "Street Main 12".
    */
   private static String reverseWords(String text) {
      String[] parts = TextUtil.split(text, ' ');
      int idx = parts.length - 1;

      String result;
      for(result = ""; idx >= 0; --idx) {
         result = result + parts[idx];
         if (idx > 0) {
            result = result + " ";
         }
      }

      return result;
   }

   /**
    * Passes -1 as the row's action data. Only the region row in buildHeaderModel supplies real
    * data, 4, through buildIconRow directly.
    */
   private ComponentSpec buildActionRow(int actionCode, boolean hasNext) {
      byte textIndex = -1;
      return this.buildIconRow(actionCode, textIndex, hasNext);
   }

   /**
    * Builds a link-styled row at title index 0 whose key hint is the character hintCharFor gives
    * for the same action code.
    */
   private ComponentSpec buildLinkRow(String label, int actionCode) {
      char labelCharacter = this.hintCharFor(actionCode);
      int titleIndex = 0;
      return this.rowWithKeyAt(new NamedKey[]{NamedKey.createHidden(label, TypeTag.LINK)}, null, actionCode, labelCharacter, titleIndex);
   }

   public static String[] splitUrl(String input) {
      String[] result = new String[3];
      String url = null;
      String remainder = null;
      int startIndex = input.toLowerCase().indexOf("http://");
      int endIndex;
      if (startIndex != -1) {
         input = input.substring(startIndex);
         if (input.indexOf(' ') != -1) {
            endIndex = input.indexOf(' ');
         } else {
            endIndex = input.length();
         }

         url = input.substring(0, endIndex);
         result[0] = url;
         result[1] = result[0].substring("http://".length());
         if (result[1].indexOf('/') != -1) {
            result[1] = result[1].substring(0, result[1].indexOf('/'));
         }

         // A remainder exists only when a space ended the URL; skipping endIndex + 1 drops that
         // space.
         if (endIndex != input.length()) {
            remainder = input.substring(endIndex + 1);
            result[2] = remainder;
         }
      }

      return result;
   }

   /**
    * True only when offline support is enabled and the route has a vehicle count or a positive
    * passenger count.
    */
   private boolean shouldShowExtra(Route route) {
      boolean enabledFeature = NavSettings.isOfflineSupported();
      return !route.hasVehicleCount() && route.getPassengerCount() <= 0 ? false : enabledFeature;
   }

   /**
    * Adds rows only in trial mode. They open the detail panel (data 2) and the rating summary
    * (data 3) through action 14. In non-trial mode, showRoute instead puts those panels next to
    * the menu directly.
    */
   private void addExtraItems(Route route, Vector panels) {
      if (NavSettings.isTrialOnly()) {
         if (this.needsDetailRow(route)) {
            String label = StringTable.getString(141);
            int actionCode = 2;
            this.addIconAction(label, actionCode, panels);
         }

         if (this.shouldShowExtra(route)) {
            Vector extraItems = new Vector();
            extraItems.addElement(NamedKey.createHidden(StringTable.getString(660), TypeTag.TITLE));
            this.addBadgeRow(extraItems, route);
            int iconAction = 14;
            int targetAction = 3;
            panels.addElement((new ComponentBuilder())
                  .setItems(extraItems)
                  .setActionId(iconAction)
                  .setActionData(targetAction)
                  .setLayoutMode(19)
                  .build());
         }
      }
   }

   /**
    * Reads sub-message 118: field 4 is the review count, field 5 holds five vote counts, and field
    * 6 is a note. Each bar is scaled to the largest count with integer division. For example,
    * counts 2,0,1,4,8 give max 8 and bars 25,0,12,50,100. Rows are stored in reverse, so the count
    * at index 4 becomes row 0. If every count is zero, no rows or header are built, which also
    * avoids dividing by zero.
    */
   private SummaryModel buildSummary(Route route) {
      ProtoMessage summaryData = route.getProto().getMessage(118);
      int reviewCount = summaryData.getInt(4);
      NamedKey ratingHeader = null;
      RatingRow[] ratingRows = null;
      int idx;
      if (summaryData.has(5)) {
         int maxVotes = 0;

         for(idx = 0; idx < 5; ++idx) {
            maxVotes = Math.max(maxVotes, summaryData.getIntAt(5, idx));
         }

         if (maxVotes > 0) {
            ratingRows = new RatingRow[5];

            for(idx = 0; idx < 5; ++idx) {
               int count = summaryData.getIntAt(5, idx);
               // Index 0 uses string 583 as it stands; the other indexes format string 579 with
               // idx + 1, so index 2 is formatted with "3".
               String title = idx == 0 ? StringTable.getString(583) : TextUtil.format(StringTable.getString(579), new String[] {"" + (idx + 1)});
               ratingRows[5 - idx - 1] = new RatingRow(title, "" + count, count * 100 / maxVotes);
               ratingHeader = NamedKey.createHidden(route.getRatingText(), TypeTag.BODY);
            }
         }
      }

      NamedKey reviewNote = null;
      if (summaryData.has(6)) {
         reviewNote = NamedKey.create(TextUtil.format(StringTable.getString(612), summaryData.getString(6)), TypeTag.URL);
      }

      LinkItem reviewLink = null;
      // The reviews link needs both a positive count and field 119. Its path joins latitude,
      // longitude and the last-update value with commas.
      if (reviewCount > 0 && route.getProto().has(119)) {
         String label = TextUtil.format(StringTable.getString(616), Integer.toString(reviewCount));
         reviewLink = new LinkItem(label,
               "/reviews.html?cid=" +
                  route.getLocation().getLatitude() +
                  "," +
                  route.getLocation().getLongitude() +
                  "," +
                  route.getLastUpdate());
      }

      String title = NavSettings.isTrialOnly() ? null : StringTable.getString(660);
      return new SummaryModel(title, ratingHeader, ratingRows, reviewNote, reviewLink, this.buildCard(route));
   }

   /**
    * Builds the mode-4 dialog. It has a 604 row when the geometry centre passes checkRegion and a
    * 603 row when any feature is enabled. Without geometry the list is empty.
    */
   private DialogModel buildOptionsMenu(Route route) {
      Vector actions = new Vector();
      Geometry geom = route.getGeometry();
      boolean isRestricted = geom != null && this.checkRegion(geom.getCenter());
      String label;
      if (isRestricted) {
         label = StringTable.getString(551);
         int action = 604;
         actions.addElement(this.buildLinkRow(label, action));
      }

      if (geom != null && NavSettings.isAnyFeatureEnabled()) {
         label = StringTable.getString(389);
         int action = 603;
         actions.addElement(this.buildLinkRow(label, action));
      }

      String title = StringTable.getString(147);
      HeaderModel content = null;
      return new DialogModel(2, title, content, actions, null, null);
   }

   /**
    * Hook that returns false here; buildItems reads it only inside a branch that adds nothing.
    */
   protected boolean isCompactMode() {
      return false;
   }

   /**
    * Hook that returns false here. When a subclass returns true, buildHeaderRow, addDetailRows and
    * buildCaption callers add the driving, access, special and alternates notes.
    */
   public boolean showsRouteNotes() {
      return false;
   }

   /**
    * Hook that returns false here. When true, buildItems skips the address row, addDetailRows
    * skips the label and distance lines, buildLinkPanel adds those lines instead, and
    * needsDetailRow also counts labels and the route id.
    */
   protected boolean contentHeight() {
      return false;
   }

   /**
    * Raises priority 0 to 1 when an item is present, before the base class shows the layer;
    * contentWidth and isSecondaryPanelOpen test these priority values.
    */
   @Override
   public void show() {
      if (model.getPriority() == 0 && model.getCurrentItem() != null) {
         model.setPriority((byte) 1);
      }

      super.show();
   }

   protected boolean createSoftKeys() {
      return true;
   }

   /**
    * When a selectable dialog is showing at priority 2, it copies that dialog's selection into
    * stateArray and returns its selected index. Otherwise it returns idx unchanged and leaves
    * stateArray as it was.
    */
   protected final int applyMenuIndex(int[] stateArray, int idx) {
      if (this.activeCursor != null && model.getPriority() == 2 && this.activeCursor instanceof SelectableModel) {
         idx = ((SelectableModel)this.activeCursor).getSelectedIndex();
         ((SelectableModel)this.activeCursor).setSelection(stateArray);
      }

      return idx;
   }

   /**
    * Picks the long-form glyph for the route kind and model index; buildCard shows it as a text
    * icon when no bitmap is available.
    */
   protected String buildLabel(Route route) {
      boolean includeLongForm = true;
      char shortChar = pickGlyph(includeLongForm, route.getKind(), model.getIndex());
      return UiHelper.glyphToString(shortChar);
   }

   /**
    * Collects the main menu rows in a fixed order. stateArray[0] is an in/out focus index: -1 on
    * entry means unset. It is then set to the bicycling address row when that row exists,
    * otherwise to 0, or to -1 when the list is empty.
    */
   protected Vector buildItems(Route route, int[] stateArray) {
      Vector itemsList = new Vector();
      this.addExtraRows(route, itemsList);
      ComponentSpec addressRow = null;
      // Bicycling places with both a title and warning text get a label row with action 5;
      // buildItems keeps its reference so the default focus can land on it.
      if (route.isBicycling() && !TextUtil.isEmpty(route.getWarningText()) && !TextUtil.isEmpty(route.getTitle())) {
         addressRow = this.rowWithLabel(route.getTitle(), route.getWarningText(), 5, true);
         itemsList.addElement(addressRow);
      }

      Geometry geom = route.getGeometry();
      if (!NavSettings.isTrialOnly()) {
         if (geom != null) {
            this.addMenuEntries(itemsList);
         }

         this.addStatusItems(geom, itemsList);
         if (!this.contentHeight()) {
            this.addAddressRow(route.getRouteId(), itemsList);
         }
      }

      // The warning text is used as a URL by action 707 in onResult.
      if (route.hasWarning()) {
         String label = StringTable.getString(523);
         int action = 707;
         itemsList.addElement(this.buildTextRow(label, action));
      }

      if (NavSettings.getInstance().showHeaderItems()) {
         this.addHeaderItems(route, itemsList);
      }

      this.addExtraItems(route, itemsList);
      if (!NavSettings.isTrialOnly() && route.getPromoText() != null) {
         itemsList.addElement(this.buildTextRow(StringTable.getString(787), 600));
      }

      // Footer rows and the 602 row need geometry. The 602 row is further limited to routes that
      // are not walking, bicycling, motorized or collapsed.
      if (geom != null) {
         int geometryKind = geom.getType();
         boolean isShared = geometryKind == 1 || geometryKind == 4;
         if (isShared && !this.isCompactMode()) {
            ;
         }

         this.addFooterItems(route, itemsList);
         if (!route.isWalking() && !route.isBicycling() && !route.isMotorized() && !route.isCollapsed()) {
            String label = StringTable.getString(680);
            int action = 602;
            itemsList.addElement(this.buildTextRow(label, action));
         }
      }

      // Rank rows all use action 705, and rank 1 adds nothing. A positive rank is formatted in:
      // for example, rank 3 with name "Downtown" uses string 461 with "Downtown" and "3". A rank
      // of 0 or below uses string 464, or 462 with the name.
      if (route.isDriving() && !TextUtil.isEmpty(route.getPrimaryName())) {
         String routeName = route.getLocationName();
         int routeRank = route.getRank();
         if (routeRank != 1) {
            if (routeRank > 0) {
               String rankText = "" + routeRank;
               if (TextUtil.isEmpty(routeName)) {
                  itemsList.addElement(this.buildTextRow(TextUtil.format(StringTable.getString(463), rankText), 705));
               } else {
                  itemsList.addElement(this.buildTextRow(TextUtil.format(StringTable.getString(461), routeName, rankText), 705));
               }
            } else if (TextUtil.isEmpty(routeName)) {
               itemsList.addElement(this.buildTextRow(StringTable.getString(464), 705));
            } else {
               itemsList.addElement(this.buildTextRow(TextUtil.format(StringTable.getString(462), routeName), 705));
            }
         }
      }

      if (NavSettings.getInstance().hasLayerG() && route.isWalking() && route.isCancelled()) {
         String label = StringTable.getString(628);
         itemsList.addElement(this.buildTextRow(label, 704));
      }

      if (NavSettings.getInstance().isCustomRoute() && (route.isWalking() || route.isTransit())) {
         String shareLabel = StringTable.getString(5);
         int itemAction = 703;
         itemsList.addElement(this.buildTextRow(shareLabel, itemAction));
      }

      if (NavSettings.getInstance().isEnabled() && route.isWalking()) {
         String offlineLabel = StringTable.getString(697);
         int offlineAction = 4;
         itemsList.addElement(this.buildTextRow(offlineLabel, offlineAction));
      }

      // Only an unset focus (-1) is replaced; a value restored by applyMenuIndex is kept.
      if (stateArray[0] == -1) {
         if (route.isBicycling() && addressRow != null) {
            stateArray[0] = itemsList.indexOf(addressRow);
         } else {
            int initialIndex = itemsList.size() != 0 ? 0 : -1;
            stateArray[0] = initialIndex;
         }
      }

      return itemsList;
   }

   /**
    * Builds the type-1 dialog from buildItems, the card and, in trial mode only, the header model.
    * The list title is dropped in trial mode.
    */
   protected DialogModel buildMenu(Route route, String label, int[] stateArray) {
      MenuModel headerSpec = this.buildHeaderModel(route);
      Vector menuRows = this.buildItems(route, stateArray);
      String listTitle = NavSettings.isTrialOnly() ? null : label;
      return new DialogModel(1, listTitle, this.buildCard(route), menuRows, null, null, null, headerSpec, null);
   }

   /**
    * Row count 0 marks the label as the main line; -1 is used when the label is empty. Layout 18
    * becomes 1 for bicycling places, which also get a section line first. Route notes appear only
    * when showsRouteNotes is true. The delay note and the message always follow when present.
    */
   protected ComponentSpec buildHeaderRow(Route route, String message) {
      Vector lines = new Vector(5);
      String label = route.getLabel();
      int mainIndex = 0;
      int rowFlags = 18;
      if (route.isBicycling()) {
         rowFlags = 1;
         String bikeLabel = StringTable.getString(739);
         lines.addElement(NamedKey.createHidden(bikeLabel, TypeTag.SECTION));
      }

      if (TextUtil.isEmpty(label)) {
         mainIndex = -1;
      } else {
         lines.addElement(NamedKey.createHidden(label, TypeTag.HINT));
      }

      if (this.showsRouteNotes()) {
         if (route.isMotorized()) {
            String drivingNote = StringTable.getString(465);
            lines.addElement(NamedKey.createHidden(drivingNote, TypeTag.SUBTLE));
         }

         if (route.isRestricted()) {
            String accessNote = StringTable.getString(871);
            lines.addElement(NamedKey.createHidden(accessNote, TypeTag.SUBTLE));
         }

         if (route.isSpecial()) {
            String routeNote = StringTable.getString(454);
            lines.addElement(NamedKey.createHidden(routeNote, TypeTag.SUBTLE));
         }

         if (route.hasAlternates()) {
            lines.addElement(this.buildCaption(route, TypeTag.SUBTLE));
         }
      }

      if (route.isDelayed()) {
         String delayText = StringTable.getString(595);
         lines.addElement(NamedKey.createHidden(delayText, TypeTag.SUBTLE));
      }

      if (!TextUtil.isEmpty(message)) {
         lines.addElement(NamedKey.createHidden(message, TypeTag.CAPTION));
      }

      ComponentBuilder summaryBuilder =
         (new ComponentBuilder())
            .setItems(lines).setRowCount(mainIndex).setLayoutMode(rowFlags);
      // Phone and directions buttons are added only while the BubbleButtons lab is active.
      if (BubbleButtonsLab.instance.isActive()) {
         this.addActionButtons(route, summaryBuilder);
      }

      return summaryBuilder.build();
   }

   /**
    * Both branches format string 96 around the address and give the row action 3, which onResult
    * treats as a call when contentWidth allows it.
    */
   protected ComponentSpec buildAddressRow(String message) {
      AppContext.getInstance();
      boolean online = AppContext.getInstance().isOnline();
      String displayMessage;
      if (!online) {
         String text = StringTable.getString(96);
         displayMessage = TextUtil.format(text, message);
         return this.buildTextRow(displayMessage, 3);
      } else {
         // the address is shown with its words in reverse order here
         String text = TextUtil.format(StringTable.getString(96), reverseWords(message));
         displayMessage = text;
         return this.buildTextRow(displayMessage, 3);
      }
   }

   /**
    * In trial mode it builds a title row with layout 19 and the action id, matching the rows from
    * addIconAction; otherwise it uses the base row.
    */
   @Override
   public ComponentSpec buildTextRow(String message, int action) {
      if (!NavSettings.isTrialOnly()) {
         return super.buildTextRow(message, action);
      } else {
         int rowFlags = 19;
         int rowHeight = rowFlags;
         return (new ComponentBuilder()).setItems(NamedKey.create(message, TypeTag.TITLE)).setLayoutMode(rowHeight).setActionId(action).build();
      }
   }

   /**
    * Returns the added row, or null with nothing added when the message is null or empty.
    */
   public ComponentSpec addAddressRow(String message, Vector rows) {
      ComponentSpec row = null;
      if (message != null && message.length() > 0) {
         row = this.buildAddressRow(message);
         rows.addElement(row);
      }

      return row;
   }

   /**
    * Uses the first segment string as the image key at iconSize. It starts a load with
    * iconListener only when the image is not cached. The span is returned either way, and null is
    * returned when there are no segments.
    */
   protected TextSpan buildThumbnail(RouteLeg leg, StyleResolver style) {
      Vector routePath = leg.getSegments();
      TextSpan thumbnail;
      if (routePath != null && routePath.size() != 0) {
         String url = (String)routePath.elementAt(0);
         ImageRequest thumbnailKey = new ImageRequest(url, iconSize);
         if (!this.imageCache.isCached(thumbnailKey)) {
            this.imageCache.load(thumbnailKey, this.iconListener);
         }

         thumbnail = TextSpan.ofSource(thumbnailKey, style);
      } else {
         thumbnail = null;
      }

      return thumbnail;
   }

   /**
    * Uses the first alternate's label, so at least one alternate is required; buildHeaderRow calls
    * it only under hasAlternates. With more than one alternate the template gets the remaining
    * count: for example, 3 alternates format the label with "2".
    */
   protected NamedKey buildCaption(Route route, TypeTag style) {
      String label = route.getAlternates()[0].getLabel();
      String template = this.usesPlural() ? StringTable.getString(494) : StringTable.getString(496);
      String displayText = route.getAlternateCount() > 1 ? TextUtil.format(template, label, Integer.toString(route.getAlternateCount() - 1)) : label;
      return NamedKey.createHidden(displayText, style);
   }

   /**
    * Records a stats event with the agency code only for non-null bicycling routes; other callers
    * can pass any route, or null, safely.
    */
   void markRouteState(int reportCode, Route route) {
      if (route != null && route.isBicycling()) {
         StatsEvent.register(route.getAgencyCode(), reportCode);
      }
   }

   public void addStatusItems(Geometry geometry, Vector target) {
      if (geometry != null && NavSettings.isAnyFeatureEnabled()) {
         String label = StringTable.getString(389);
         target.addElement(this.buildTextRow(label, 603));
      }

      if (geometry != null && this.checkRegion(geometry.getCenter())) {
         String label = StringTable.getString(551);
         target.addElement(this.buildTextRow(label, 604));
      }
   }

   /**
    * Registers the current place with the favourites manager; getPlace returns null when the
    * current item is not a Route.
    */
   @Override
   public void onAttach(MainController controller) {
      Route favorite = this.getPlace();
      FavoritesManager.getInstance().addFavorite(favorite);
   }

   /**
    * For row types ThrottledRequest supports, the subtitle is chosen in this order. Bicycling
    * gives the agency code and sets the flag. Collapsed routes are cast to RouteLeg and give its
    * key. Rideshare gives the transition text. Otherwise the last update is used, unless it is -1.
    * Row type 10 also adds the route id as detail.
    */
   @Override
   public void fillReport(ReportBuilder target, LocationInfo location, int rowType) {
      super.fillReport(target, location, rowType);
      // The friends layer's items are no routes: they get only the base fields.
      Route route = location instanceof Route ? (Route)location : null;
      if (route != null) {
         if (ThrottledRequest.isSupportedType(rowType)) {
            if (route.isBicycling()) {
               target.setFlag(true);
               target.setSubtitle(route.getAgencyCode());
            } else if (route.isCollapsed()) {
               target.setSubtitle(((RouteLeg)route).getKey());
            } else if (route.isRideshare()) {
               target.setSubtitle(route.getTransitionText());
            } else {
               long timestamp = route.getLastUpdate();
               if (timestamp != -1L) {
                  target.setSubtitle(Long.toString(timestamp));
               }
            }
         }

         if (rowType == 10) {
            target.setDetail(route.getRouteId());
         }
      }
   }

   /**
    * Loads the owner's image at the large badge size with refreshListener every time, without the
    * cache check used elsewhere; items without an owner load nothing.
    */
   protected void loadThumbnail(MediaItem source) {
      if (source.hasOwner()) {
         String key = source.getOwner().getName();
         int size = ChatListBuilder.largeBadgeSize;
         ImageRequest thumbnailKey = new ImageRequest(key, size);
         this.imageCache.load(thumbnailKey, this.refreshListener);
      }

   }

   /**
    * Hook for rows placed before all others in buildItems; empty here.
    */
   protected void addExtraRows(Route route, Vector target) {
   }

   /**
    * Without a place, the base class handles the action. If it declines, an event 78 is logged
    * with the action, index, view type and, when a model exists, its priority and index. With a
    * place, each code below either returns true or falls through to the base class.
    */
   @Override
   public boolean onResult(int action, int itemIndex, Object param) {
      Route route = this.getPlace();
      if (route == null) {
         boolean handled = super.onResult(action, itemIndex, param);
         if (!handled) {
            String diagnosis = "action:" + action + ", actionIndex:" + itemIndex + ", layerType:" + this.getViewType();
            if (model != null) {
               diagnosis = diagnosis + ", state:" + (int) model.getPriority() + ", index:" + model.getIndex();
            }

            Logger.log((short)78, diagnosis);
         }

         return handled;
      } else {
         switch(action) {
         case 1:
            this.clearOverlay();
            this.goToNext();
            return true;
         case 3:
            // A call starts only when contentWidth is true; otherwise the break passes action 3 on
            // to the base class.
            if (this.contentWidth()) {
               markRouteState(5, route);
               this.activate(10);
               long delay = -1L;
               LocationInfo data = model.getCurrentItem();
               // The last-update value is logged only for an item whose count is 0; any other item
               // logs an empty timestamp.
               if (data.getCount() == 0) {
                  delay = ((Route)data).getLastUpdate();
               }

               short category = 1;
               String id = String.valueOf(model.getIndex());
               String timeStamp = "";
               if (delay != -1L) {
                  timeStamp = "" + delay;
               }

               Logger.log(category, id, timeStamp);
               host.getSharing().callPhone(TextUtil.toDialNumber(route.getRouteId()));
               return true;
            }
            break;
         case 4:
            // The email body is the label followed by the non-empty primary label, secondary
            // label, decoded id and boarding text, one per line; the label is also the subject.
            StringBuffer summaryText = new StringBuffer();
            summaryText.append(route.getLabel());
            appendNonEmpty(route.getPrimaryLabel(), summaryText);
            appendNonEmpty(route.getSecondaryLabel(), summaryText);
            appendNonEmpty(route.getDecodedId(), summaryText);
            appendNonEmpty(route.getBoardingText(), summaryText);
            host.getSharing().sendEmail((String[])null, route.getLabel(), summaryText.toString());
            return true;
         case 6:
            host.showOnMap(route.getDecodedId(), route.getLabel());
            return true;
         // The item index is taken as the new mode, as the rows from addIconAction and
         // addExtraItems supply.
         case 14:
            setMode(itemIndex);
            return true;
         case 600:
            host.openPromo(route.getPromoText(), route.getLocation());
            this.logSearch();
            markRouteState(2, route);
            this.activate(8);
            return true;
         case 601:
         case 605:
            host.closeScreen();
            return true;
         case 602:
            this.goToNext();
            host.openPage("100", route.getLabels());
            return true;
         case 603:
            this.goToNext();
            this.showDirections();
            return true;
         // Logs event 69 with "f" for view type 3 and "s" otherwise, then opens a waypoint built
         // from the place's labels, location and transition text.
         case 604:
            String modeValue = this.getViewType() == 3 ? "f" : "s";
            int eventId = 69;
            String eventLabel = "n";
            Logger.log((short)eventId, eventLabel, modeValue);
            markRouteState(1, route);
            activate(14);
            Waypoint intentTarget = Waypoint.ofFingerprintedPlace(route.getPrimaryLabel(),
                  route.getLocation(),
                  route.getTransitionText(),
                  route.getLabel(),
                  null);
            int actionCode = 0;
            this.host.showWaypoint(intentTarget, actionCode);
            return true;
         case 703:
            this.activate(9);
            String title = route.getLabel();
            String addr = route.getLabels();
            String phone = route.getRouteId();
            this.host.getSharing().addContact(title, addr, phone);
            return true;
         case 704:
            this.host.openRoute(route);
            return true;
         // YouTube places open their state name as a URI, and a failure is only logged. Other
         // places log "kml" and start a search for the primary name.
         case 705:
            if (route.isYouTube()) {
               try {
                  host.getSharing().viewUri(route.getStateName());
               } catch (IOException exception) {
                  Logger.log("YouTube", exception);
               }
            } else {
               Logger.log((short)2, "kml");
               String param1 = route.getPrimaryName();
               int linkAction = 2;
               int param2 = 3;
               int param3 = -1;
               String path = "100";
               int param7 = 5;
               this.host.search(param1,
                     linkAction,
                     param2,
                     param3,
                     null,
                     path,
                     null,
                     param7,
                     null,
                     null);
            }

            return true;
         // An empty warning text is logged as a missing-URL error instead of being opened.
         case 707:
            String url = route.getWarningText();
            if (TextUtil.isEmpty(url)) {
               Logger.log("Make a reservation",
                     new RuntimeException("missing url"));
            } else {
               this.activate(12);
               this.host.openUrl(url);
            }

            return true;
         // Stars the place under the key in proto field 144. When no geometry proto exists, it
         // returns before anything is stored. Otherwise it stores the item and its record, creates
         // a main map layer if none exists, logs "c", clears pending state for the key and selects
         // the key on the map.
         case 1400:
            StarredItem saved = new StarredItem();
            ProtoMessage routeProto = route.getProto();
            ItemStore store = host.getStarService().getItems();
            String storageKey = routeProto.getString(144);
            saved.setUrl(storageKey);
            saved.setTitle(route.getLabel());
            ProtoMessage geom = route.getGeometryProto();
            if (geom == null) {
               return true;
            }

            saved.setExtras(geom);
            saved.setStarred(true);
            store.addItem(saved);
            StarRecord record = StarRecord.fromBlock(routeProto);
            store.addRecord(record);
            Object reference = host.getMapDisplay().getFirstMainLayer();
            if (reference == null) {
               host.getMapDisplay().addMainLayer(false);
            }

            host.getStarService().logAction("c", storageKey);
            store.clearPending(storageKey);
            this.host.getMapDisplay().setSelectedKey(saved.getUrl());
            return true;
         // Unstarring keeps the item in the store with its star flag cleared and logs "d"; an
         // unknown key does nothing.
         case 1401:
            ProtoMessage starredItem = route.getProto();
            ItemStore stars = host.getStarService().getItems();
            String itemKey = starredItem.getString(144);
            StarredItem stored = stars.getItem(itemKey);
            if (stored == null) {
               return true;
            }

            stored.setStarred(false);
            stars.addItem(stored);
            host.getStarService().logAction("d", itemKey);
            return true;
         default:
            break;
         }

         return super.onResult(action, itemIndex, param);
      }
   }

   /**
    * Layout happens only when validatePlace allows it. Mode 0 shows its own dialog through
    * showRoute; every other mode sends its content to createPanelDialog.
    */
   @Override
   protected void layoutItems() {
      Route route = this.getPlace();
      if (this.validatePlace(route)) {
         Object content;
         switch(this.mode) {
         case 0:
            this.showRoute(route);
            content = null;
            break;
         case 1:
            // Mode 1 chooses the link panel when the route has details; mode 2 chooses it when the
            // route is motorized. Otherwise both use the detail list.
            content = route.hasDetails() ? this.buildLinkPanel(route)
                  : this.buildDetailList(route);
            break;
         case 2:
            content = route.isMotorized() ? this.buildLinkPanel(route)
                  : this.buildDetailList(route);
            break;
         case 3:
            content = this.buildSummary(route);
            break;
         case 4:
            content = this.buildOptionsMenu(route);
            break;
         default:
            content = null;
         }

         if (this.mode != 0) {
            ComponentFactory factory = ComponentFactory.getInstance();
            this.activeCursor = factory.createPanelDialog((PanelModel)content, this);
         }
      }

   }

   /** The current place; null when there is none or the item is no place (a friend). */
   public Route getPlace() {
      return this.getCurrentItem() instanceof Route ? (Route)this.getCurrentItem() : null;
   }

   /**
    * Returns true when Back was used to return from a secondary panel to mode 0, so onBack does
    * not also pass it to the base class.
    */
   protected boolean tryClearMode() {
      boolean success = false;
      if (this.isSecondaryPanelOpen()) {
         int defaultMode = 0;
         this.setMode(defaultMode);
         success = true;
      }

      return success;
   }

   /**
    * Hook that returns null here; a non-null overlay makes validatePlace show it and stop the
    * layout.
    */
   protected Overlay buildOverlay(Route route) {
      return null;
   }

   /**
    * Hook for rows added when NavSettings shows header items; empty here.
    */
   protected void addHeaderItems(Route route, Vector target) {
   }

   @Override
   public int sizeOf(LocationInfo place) {
      // Casts without a check, so the place given must be a Route; returns its distance value.
      Route route = (Route)place;
      return route.getDistanceValue();
   }

   /**
    * The card's lines are the title (alternate heading for bicycling), the bicycling tagline and
    * labels, and outside trial mode the detail rows. The icon is chosen in this order: bicycling
    * uses the framed place icon, motorized has none, cached data is used as a bitmap, and
    * otherwise the glyph label. Focus follows hasBookingUrl and wrapping follows isBookingEnabled.
    * Trial mode instead adds a compact row with the detail rows and the first-stop thumbnail.
    */
   protected HeaderModel buildCard(Route route) {
      Vector lines = new Vector();
      int rowFlags = 0;
      NamedKey sponsorLabel;
      if (route.isBicycling()) {
         rowFlags = 1;
         sponsorLabel = NamedKey.createHidden(StringTable.getString(739), TypeTag.SECTION_COMPACT);
      } else {
         sponsorLabel = null;
      }

      lines.addElement(NamedKey.createHidden(this.getTitle(route), route.isBicycling() ? TypeTag.HEADING_ALT : TypeTag.HEADING));
      if (route.isBicycling()) {
         String tagline = route.getAgencyCountryId();
         if (tagline != null) {
            lines.addElement(NamedKey.createHidden(tagline, TypeTag.TAGLINE));
         }

         lines.addElement(NamedKey.createHidden(route.getPrimaryLabel() + "\n" + route.getSecondaryLabel(), TypeTag.SMALL_BODY));
      }

      TextSpan icon;
      if (!NavSettings.isTrialOnly()) {
         this.addDetailRows(route, lines);
         icon = route.isBicycling() ? TextSpan.ofBitmap(this.buildPlaceIcon(route))
               : route.isMotorized() ? null
               : route.hasCachedData() ? TextSpan.ofBitmap(route.getCachedData())
               : TextSpan.ofText(this.buildLabel(route), metrics.getMainLayout());
      } else {
         icon = null;
      }

      ComponentBuilder card = (new ComponentBuilder())
            .setItems(lines)
            .setLeftEdge(icon)
            .setSecond(sponsorLabel)
            .setLayoutMode(rowFlags)
            .setFocusable(this.hasBookingUrl(route))
            .setWrapping(this.isBookingEnabled(route));
      // Bicycling cards get action 5 and the warning text as their label, the same action as the
      // address row in buildItems.
      if (route.isBicycling()) {
         card.setActionId(5).setLabel(route.getWarningText());
      }

      ComponentSpec compactRow;
      if (NavSettings.isTrialOnly()) {
         Vector compactLines = new Vector();
         this.addDetailRows(route, compactLines);
         TaggedField imageTag = route.getFirstStop();
         TextSpan thumbnail = imageTag != null ? TextSpan.ofSource(this.makeImageKey(imageTag), this.rowStyle) : null;
         compactRow = (new ComponentBuilder()).setItems(compactLines).setRightEdge(thumbnail).setLayoutMode(rowFlags).build();
      } else {
         compactRow = null;
      }

      return new HeaderModel(card.build(), compactRow);
   }

   protected void addFooterItems(Route route, Vector target) {
   }

   @Override
   protected void onAfterUpdate(boolean immediate) {
      Route route = (Route)model.getCurrentItem();
      if (route != null) {
         TaggedField imageTag = route.getFirstStop();
         if (imageTag != null) {
            ImageRequest imageKey = this.makeImageKey(imageTag);
            if (!this.imageCache.isCached(imageKey)) {
               Task worker = immediate ? this.refreshListener : null;
               this.imageCache.load(imageKey, worker);
            }
         }
      }

   }

   @Override
   public int extentOf(LocationInfo place) {
      Route route = (Route)place;
      return route.getDurationValue();
   }

   /**
    * Returns null for kind 0. Otherwise it builds the header row, starts the first-stop preload
    * without a callback, and binds the row as a template.
    */
   protected ViewHandle buildRecordsPanel(String message) {
      Route route = (Route)model.getCurrentItem();
      ViewHandle panel;
      if (route.getKind() == 0) {
         panel = null;
      } else {
         ComponentSpec headerRow = this.buildHeaderRow(route, message);
         this.onAfterUpdate(false);
         panel = ViewFactory.getInstance().bindTemplate(headerRow, this, false);
      }

      return panel;
   }

   /**
    * Body and extra lines are merged into one block. For example, with label, body and extra all
    * "A", the body is skipped because it equals the label. The extra is skipped as well, because
    * it also equals the label and the body is therefore not kept. The label must not be null,
    * since equals is called on it.
    */
   protected void addDetailRows(Route route, Vector target) {
      if (NavSettings.isTrialOnly()) {
         this.addBadgeRow(target, route);
      }

      String label = route.getLabel();
      if (!this.contentHeight()) {
         StringBuffer secondary = new StringBuffer();
         String body = route.getPrimaryLabel();
         if (!label.equals(body) && !TextUtil.isEmpty(body)) {
            secondary.append(body);
         }

         String extra = route.getSecondaryLabel();
         if (!TextUtil.isEmpty(extra) && (!label.equals(extra) || !TextUtil.isEmpty(body))) {
            appendLine(secondary, extra);
         }

         if (secondary.length() != 0) {
            target.addElement(NamedKey.createHidden(secondary.toString(),
                  route.isBicycling() ? TypeTag.SMALL_BODY : TypeTag.BODY));
         }

         DistanceHeadingLab.appendDistanceText(host, target, route.getLocation(), TypeTag.BODY);
      }

      // Motorized routes add the headline and the subheadline (unless it equals the label), plus
      // the driving note when route notes are shown.
      if (route.isMotorized()) {
         StringBuffer headlineText = new StringBuffer();
         String headline = route.getHeadline();
         if (!TextUtil.isEmpty(headline)) {
            headlineText.append(headline);
         }

         String subline = route.getSubheadline();
         if (!TextUtil.isEmpty(subline) && !label.equals(subline)) {
            appendLine(headlineText, subline);
         }

         if (this.showsRouteNotes()) {
            String line = StringTable.getString(465);
            appendLine(headlineText, line);
         }

         if (headlineText.length() != 0) {
            String detail = headlineText.toString();
            target.addElement(NamedKey.createHidden(detail, TypeTag.BODY));
         }
      }

      if (route.isRestricted() && this.showsRouteNotes()) {
         String warning = StringTable.getString(871);
         target.addElement(NamedKey.createHidden(warning, TypeTag.BODY));
      }

      if (route.isDelayed()) {
         String delayed = StringTable.getString(595);
         target.addElement(NamedKey.createHidden(delayed, TypeTag.BODY));
      }

      if (!NavSettings.isTrialOnly()) {
         this.addBadgeRow(target, route);
      }

   }

   @Override
   public boolean handleExtraKey(KeyPress keyEvent) {
      return keyEvent.getRepeatCount() == 12 ? onResult(3, -1, null) : false;
   }

   /**
    * Never true for bicycling. Otherwise it follows hasContent, and when contentHeight is true it
    * is also true if the primary label, secondary label or route id is non-empty.
    */
   protected boolean needsDetailRow(Route route) {
      boolean matchAnyItem;
      if (route.isBicycling()) {
         matchAnyItem = false;
      } else {
         matchAnyItem = route.hasContent();
         if (this.contentHeight()) {
            if (!matchAnyItem && TextUtil.isEmpty(route.getPrimaryLabel())
                  && TextUtil.isEmpty(route.getSecondaryLabel())
                  && TextUtil.isEmpty(route.getRouteId())) {
               matchAnyItem = false;
            } else {
               matchAnyItem = true;
            }
         }
      }

      return matchAnyItem;
   }

   @Override
   public void onBack() {
      if (!this.tryClearMode()) {
         super.onBack();
      }
   }

   protected void showRoute(Route route) {
      // stateArray holds focus and selection slots, -1 meaning unset. Saved selection is restored
      // only when savedIndex matches the model index, so returning to the same place keeps its
      // focus.
      int[] stateArray = new int[] {-1, -1, -1};
      int idx = this.savedIndex == model.getIndex() ? this.applyMenuIndex(stateArray, 0) : 0;
      // Each letter records what was shown, and the result is logged as event 5: 'd' or 'a' for
      // the menu title, then 'k' (link panel), 'b' (detail list) and 'r' (summary). For example, a
      // motorized place with details and a summary logs "akr". Trial mode logs only the first
      // letter.
      StringBuffer packet = new StringBuffer();
      String detailLabel;
      if (route.isBicycling() && route.getLocation() == null) {
         detailLabel = StringTable.getString(141);
         packet.append('d');
      } else {
         detailLabel = StringTable.getString(3);
         packet.append('a');
      }

      DialogModel menu = this.buildMenu(route, detailLabel, stateArray);
      int layoutFlag = route.isBicycling() ? 1 : 0;

      ComponentFactory factory;
      if (NavSettings.isTrialOnly()) {
         factory = ComponentFactory.getInstance();
         this.activeCursor = factory.createDialog(menu, this);
      } else {
         Vector modelGroup = new Vector();
         modelGroup.addElement(menu);
         if (this.needsDetailRow(route)) {
            if (route.isMotorized()) {
               packet.append('k');
               modelGroup.addElement(this.buildLinkPanel(route));
            } else {
               packet.append('b');
               modelGroup.addElement(this.buildDetailList(route));
            }
         }

         if (this.shouldShowExtra(route)) {
            packet.append('r');
            SummaryModel summary = this.buildSummary(route);
            modelGroup.addElement(summary);
         }

         MenuGroup menuGroup = MenuGroup.create(modelGroup, null, layoutFlag);
         this.showMenu(route, idx, stateArray, menuGroup);
      }

      Logger.log((short)5, "c", packet.toString());
   }

   /**
    * Clears saved selections and the cursor before updateState, so the new panel does not start
    * from the previous panel's focus.
    */
   protected void setMode(int newMode) {
      this.mode = newMode;
      this.clearSavedSelections();
      this.resetCursor();
      this.updateState();
   }

   /**
    * With an overlay, it shows the overlay under string 499, clears activeCursor and returns
    * false, so layoutItems builds nothing. Without one, it clears the host selection and returns
    * true.
    */
   protected boolean validatePlace(Route route) {
      Overlay overlay = this.buildOverlay(route);
      boolean navigable = true;
      if (overlay != null) {
         String label = StringTable.getString(499);
         Result snapshot = BackStack.EMPTY;
         long start = 0L;
         host.showOverlay(label, overlay, snapshot, start);
         this.activeCursor = null;
         navigable = false;
      } else {
         this.host.select((String)null);
      }

      return navigable;
   }

   /**
    * Hook that returns true here; it chooses between template 494 and 496 in buildCaption.
    */
   protected boolean usesPlural() {
      return true;
   }

   protected String getTitle(Route route) {
      return route.getLabel();
   }

   protected ItemList buildDetailList(Route route) {
      ParamTable[] records = route.getAlerts();
      int layoutHint = 1;
      Vector itemList = new Vector(records.length + 2);
      String mainNote = route.getFirstNote();
      if (!TextUtil.isEmpty(mainNote)) {
         this.addLinkItem(itemList, TextUtil.shortUrl(mainNote), mainNote);
      }

      String title;
      String subtitle;
      if (!route.hasDetails()) {
         title = route.getTitle2();
         subtitle = route.getSubtitle();
         if (TextUtil.isEmpty(title)) {
            title = TextUtil.shortUrl(subtitle);
         }

         if (!TextUtil.isEmpty(title) && !TextUtil.isEmpty(subtitle)) {
            this.addLinkItem(itemList, title, subtitle);
         }
      }

      for(int rowIndex = 0; rowIndex < records.length; ++rowIndex) {
         ParamTable note = records[rowIndex];
         Hashtable noteLookup = note.getMap();
         String[] noteKeys = note.getKeys();
         Vector linkList = new Vector(2);
         Vector rowList = new Vector(noteKeys.length * 2);

         for(int keyIndex = 0; keyIndex < noteKeys.length; ++keyIndex) {
            String currentKey = noteKeys[keyIndex];
            String currentValue = (String)noteLookup.get(currentKey);
            if (!currentValue.equals(mainNote)) {
               if (currentValue.startsWith("http://")) {
                  linkList.addElement(new LinkItem(currentKey, currentValue));
               } else {
                  rowList.addElement(NamedKey.create(currentKey + ": ", TypeTag.LABEL));
                  rowList.addElement(NamedKey.createHidden(currentValue, TypeTag.VALUE));
               }
            }
         }

         LinkItem item = new LinkItem(note.getValueB(), note.getValueA());
         linkList.addElement(item);
         itemList.addElement(new RowItem(StyledStringUtil.toArray(rowList), ItemList.of(linkList)));
      }

      title = NavSettings.isTrialOnly() ? null : StringTable.getString(141);
      return new ItemList(title, layoutHint, itemList);
   }

   protected PanelModel buildLinkPanel(Route route) {
      MenuItem2[] menu = null;
      Vector detailLines = new Vector();
      if (this.contentHeight()) {
         String primaryLabel = route.getPrimaryLabel();
         if (!TextUtil.isEmpty(primaryLabel)) {
            detailLines.addElement(NamedKey.createHidden(primaryLabel, TypeTag.DETAIL));
         }

         String secondaryLabel = route.getSecondaryLabel();
         if (!TextUtil.isEmpty(secondaryLabel)) {
            detailLines.addElement(NamedKey.createHidden(secondaryLabel, TypeTag.DETAIL));
         }

         DistanceHeadingLab.appendDistanceText(host, detailLines, route.getLocation(), TypeTag.DETAIL);
         String identifier = route.getRouteId();
         if (!TextUtil.isEmpty(identifier)) {
            detailLines.addElement(NamedKey.createHidden(identifier, TypeTag.DETAIL));
         }
      }

      String timeText = route.getTipText();
      if (!TextUtil.isEmpty(timeText)) {
         detailLines.addElement(NamedKey.createHidden(TextUtil.format(StringTable.getString(460), timeText), TypeTag.DETAIL));
      }

      String cityName = route.getCityName();
      String firstNote = TextUtil.shortUrl(route.getFirstNote());
      if (!TextUtil.isEmpty(cityName) && !cityName.equals(firstNote)) {
         detailLines.addElement(NamedKey.createHidden(cityName, TypeTag.DETAIL));
      }

      String metadata = route.getBreadcrumb();
      Object result;
      if (detailLines.size() == 0 && TextUtil.isEmpty(metadata)) {
         result = null;
      } else {
         NamedKey[] header = StyledStringUtil.toArray(detailLines);
         String listTitle = NavSettings.isTrialOnly() ? null
               : StringTable.getString(141);
         Vector rowList = new Vector();
         if (metadata != null && metadata.toLowerCase().startsWith("http://")) {
            String[] parts = splitUrl(metadata);
            this.addLinkItem(rowList, parts[1], parts[0]);
            if (!TextUtil.isEmpty(parts[2])) {
               this.addTextItem(rowList, NamedKey.createHidden(parts[2], TypeTag.URL));
            }

            rowList.addElement(new RowItem(header, null));
         } else if (route.isYouTube()) {
            this.addLinkItem(rowList, route.getPrimaryName(), route.getPrimaryName());
            rowList.addElement(new RowItem(header, null));
         } else {
            if (metadata != null && metadata.startsWith("<?xml")) {
               XmlDoc document = XmlDoc.parse(metadata, null, header, StringTable.getString(903), StringTable.getString(557), 2, false);
               return new TextModel(listTitle, 1, document, route.hasDetails() ? new MenuItem2[] {SettingsKeys.setting16} : menu);
            }

            if (!TextUtil.isEmpty(metadata)) {
               this.addTextItem(rowList, NamedKey.createHidden(metadata, TypeTag.URL));
            }
            rowList.addElement(new RowItem(header, null));
         }

         String title = route.getTitle2();
         String subtitle = route.getSubtitle();
         if (TextUtil.isEmpty(title)) {
            title = subtitle;
         }

         if (!TextUtil.isEmpty(title) && !TextUtil.isEmpty(subtitle)) {
            this.addLinkItem(rowList, title, subtitle);
         }

         result = new ItemList(listTitle, 1, rowList);
      }

      return (PanelModel)result;
   }

   /**
    * Built only in trial mode; non-trial mode returns null. It holds four rows. The call row (3)
    * is active when the route id is non-empty, and row 1 is active when there is geometry. The
    * region row uses 14 with data 4 inside the region and 603 outside. The promo row (600) is
    * active when promo text exists.
    */
   protected MenuModel buildHeaderModel(Route route) {
      MenuModel headerModel;
      if (!NavSettings.isTrialOnly()) {
         headerModel = null;
      } else {
         String routeId = route.getRouteId();
         ComponentSpec titleSpec = this.buildActionRow(3, routeId != null && routeId.length() > 0);
         Geometry geom = route.getGeometry();
         ComponentSpec iconSpec = this.buildActionRow(1, geom != null);
         boolean hasNext;
         if (geom != null && NavSettings.isAnyFeatureEnabled()) {
            hasNext = true;
         } else {
            hasNext = false;
         }

         ComponentSpec warningSpec = geom != null && this.checkRegion(geom.getCenter())
               ? this.buildIconRow(14, 4, hasNext)
               : this.buildActionRow(603, hasNext);
         ComponentSpec promoSpec = this.buildActionRow(600, route.getPromoText() != null);
         headerModel = new MenuModel(titleSpec, iconSpec, warningSpec, promoSpec);
      }

      return headerModel;
   }

   /**
    * Without a location, the browser icon is used. Otherwise the cached image is centred in a
    * frame: a 20-pixel frame and a 16-pixel icon give an offset of (20 - 16) / 2 = 2. If loading
    * the frame fails, the unframed cached image is returned.
    */
   protected Image buildPlaceIcon(Route route) {
      Image icon;
      if (route.getLocation() == null) {
         icon = metrics.loadIcon("browser_icon");
      } else {
         icon = route.getCachedData();
         if (icon == null) {
            icon = null;
         } else {
            try {
               Image frame = BitmapOps.loadBitmap(metrics.getResourceName("ads_frame_20x20"));
               int x = (frame.getWidth() - icon.getWidth()) / 2;
               int y = (frame.getHeight() - icon.getHeight()) / 2;
               frame.getGraphics().drawImage(icon, x, y);
               icon = frame;
            } catch (IOException exception) {
               Logger.log("BPL", exception);
            }
         }
      }

      return icon;
   }

   /**
    * Requires a proto, a geometry proto and field 144, the same data action 1400 needs to store a
    * star.
    */
   protected boolean hasBookingUrl(Route route) {
      return route.hasProto() && route.getGeometryProto() != null
            && route.getProto().has(144);
   }

   /**
    * True only when the key in field 144 maps to a stored item whose star flag is set.
    */
   protected boolean isBookingEnabled(Route route) {
      if (!this.hasBookingUrl(route)) {
         return false;
      } else {
         ProtoMessage routeProto = route.getProto();
         String key = routeProto.getString(144);
         StarredItem saved = host.getStarService().getItems().getItem(key);
         return saved != null && saved.isStarred();
      }
   }

   /**
    * Runs only when createSoftKeys is true, which is always the case here. Unless modeLocked is
    * set, mode returns to 0 before the base step, and the lock is cleared either way. It records
    * stats code 4 for the new place and activates 6, plus 13 when that place has a warning.
    */
   @Override
   protected void goToPrevious() {
      if (this.createSoftKeys()) {
         if (!this.modeLocked) {
            this.mode = 0;
         }

         this.modeLocked = false;
         super.goToPrevious();
         Route route = this.getPlace();
         markRouteState(4, route);
         this.activate(6);
         if (route != null && route.hasWarning()) {
            this.activate(13);
         }

      }
   }

   @Override
   protected void onEnter() {
   }

   /**
    * Hook passed to toWaypoint as chooseDisembark; false here, so directions use the end or step
    * waypoint.
    */
   protected boolean isTransitEnabled() {
      return false;
   }

   /**
    * Hook passed to toWaypoint as preferEnd; false here, so directions use the step waypoint
    * unless the transit hook is true.
    */
   protected boolean isWalkingRoute() {
      return false;
   }


   /** @return true if the map may be dragged under this layer */
   protected boolean isDraggable() {
      return isTouchEnabled();
   }

   /** @return true if the layer moves with the map */
   public boolean isMovable() {
      return isTouchEnabled();
   }

   protected boolean isHidden() {
      return !isVisible();
   }

   /** shows the layer again */
   public void onResume() {
      show();
   }

   /**
    * Activation maps directly to visibility.
    */
   public void setActive(boolean active) {
      setVisible(active);
   }
}
