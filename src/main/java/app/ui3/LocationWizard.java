/*
 * Runs a state machine for choosing a location and reports the chosen Waypoint to a ValueListener.
 * initialize stores the options and a flags bitmask and picks the first state. setState records
 * the previous state, enters the new one and sets nextState, which the key and pointer handlers
 * return to the host. Depending on the flags, the menu offers the best known location, a text
 * search, picking on the map and a list of recent entries. Each path ends in navigateTo or
 * selectAndNavigate, which call the listener and set state -1.
 */
package app.ui3;

import callbacks.MapCallbacks;
import app.core.AppContext;
import app.dialogs.ActionArgs;
import app.dialogs.ActionHandler;
import dialog.ViewHandle;
import dialog.ViewFactory;
import app.dialog.DialogModel;
import app.net.EventBus;
import app.factory.ComponentFactory;
import app.geo.GeoPoint;
import app.input.Command;
import app.input.ItemFactory;
import app.input.ItemListener;
import app.input.KeyPress;
import app.input.MenuItem2;
import app.input.MotionSample;
import app.locationhistory.HistoryPageRequest;
import app.locationhistory.ResponseParser;
import app.map.MapView;
import app.model.RecentList;
import app.model.RouteElement;
import app.model.FavoritesManager;
import app.model.Route;
import app.model.StringTable;
import app.model.Waypoint;
import app.settings.LocationManager2;
import app.tags.ProtoMessage;
import app.ui4.ComponentBuilder;
import app.ui4.LocationOverlay;
import app.ui4.CanvasBounds;
import app.ui4.NamedKey;
import app.ui4.SettingsKeys;
import app.ui4.TypeTag;
import app.ui4.UiHelper;
import geometry.Point;
import html.TextUtil;

import java.util.Vector;

/**
 * Step-by-step wizard for choosing a location on the map. The user can pick a
 * point on the map, navigate to a stored route stop, or use favourites/recents.
 */
public class LocationWizard extends BaseNavState implements ItemListener, ActionHandler {
   /**
    * -1 after a result is delivered and before initialize. 0 and 5 show the menu, 7 the result
    * list, 1 map picking, 2 a short confirmation, 3 the text box and 4 the input panel. 6 follows
    * loadPoint, and 8 follows handing a query to the controller.
    */
   protected int state;
   ProtoMessage defaultItem;
   Vector items;
   protected byte colorMode;
   protected String title;
   protected RecentList itemList;
   protected boolean gpsEnabled;
   private final LocationOverlay graphics;
   private final MapView locationProvider;
   protected final LocationManager2 locationSource;
   protected int defaultIndex;
   /**
    * Clock time after which state 2 stops showing the pending point and reports it.
    */
   private long deadline;
   /**
    * Toggled by updateFromScreen in state 1. It chooses which glyph paint draws at the screen
    * centre.
    */
   private boolean showCrosshair;
   private ViewHandle pendingRequest;
   private GeoPoint initialLocation;
   private GeoPoint pendingLocation;
   private String heading;
   private String secondaryTitle;
   /**
    * When true, a chosen point goes to loadPoint and the wizard waits in state 6. When false, it
    * passes through confirmation state 2.
    */
   private boolean autoSubmit;
   private String listTitle;
   private String loadUrl;
   private String emptyListTitle;
   private String subtitle;
   /**
    * Set by action 800 with autoSubmit and cleared by 802. buildList picks its title string from
    * it.
    */
   private boolean confirmed;
   private boolean busy;
   private int resultCode;
   private Command textInput;
   private ItemFactory inputForm;
   private ValueListener listener;
   /**
    * Display index of the recent entry being edited, or -1. Action 810 sets it, so the text box is
    * prefilled and navigateTo replaces that entry.
    */
   private int selectedIndex;
   private String hostUrl;
   private String selectedText;
   private final app.model.MainController gateway;
   /**
    * State before the last setState. buildMenu uses it to preselect the entry the user came back
    * from, and state 3 uses it to reuse the text after state 8.
    */
   private int previousState;
   private int flags;
   /**
    * Returned by the event handlers to the host. isFinished treats 1 and 2 as finished.
    */
   private int nextState;

   public LocationWizard(MainController host, MapCallbacks callbacks, MapView locationProvider, LocationManager2 locationSource, app.model.MainController gateway, LocationOverlay graphics) {
      super(host, callbacks);
      this.state = -1;
      this.previousState = -1;
      this.resultCode = 0;
      this.nextState = 3;
      this.defaultIndex = -1;
      this.selectedIndex = -1;
      this.locationProvider = locationProvider;
      this.locationSource = locationSource;
      this.gateway = gateway;
      this.graphics = graphics;
   }

   private void clearPending() {
      this.pendingLocation = null;
      if (this.pendingRequest != null) {
         this.pendingRequest.dispose();
         this.pendingRequest = null;
      }

   }



   /**
    * Rewinds the gateway and passes a non-empty loadUrl to renameKey. onResume2 repeats the rename
    * when map picking resumes.
    */
   private void handleData() {
      this.gateway.rewind();
      if (!TextUtil.isEmpty(this.loadUrl)) {
         this.gateway.renameKey(this.loadUrl);
      }

   }

   static Waypoint createTarget(ProtoMessage msg) {
      return Waypoint.fromProto(ResponseParser.parseLocation(msg), msg.getMessage(3));
   }

   /**
    * An editable listener given a query target passes the query to the controller and leaves the
    * wizard in state 8. Otherwise, with recents enabled (flag 2), the edited entry is removed
    * before the target is added, so editing replaces an entry rather than duplicating it. The
    * listener then gets the target and the map's scroll speed, and the wizard finishes.
    */
   private void navigateTo(Waypoint target) {
      if (this.listener.isEditable() && target.isQuery()) {
         this.setState(8);
         this.controller.addEntryFrom(target.getQuery(), 2, 0, new EventForwarder(this));
      } else {
         if (this.hasFlag(2)) {
            if (this.selectedIndex != -1) {
               this.itemList.remove(this.getItemTarget(this.selectedIndex));
            }

            this.addWaypoint(target);
         }

         int zoom = this.locationProvider.getScrollSpeed();
         this.listener.onValueChanged(target, new Long(zoom), null);
         this.setState(-1);
      }
   }

   /**
    * Draws the pending point's icon. With a non-empty hostUrl and sendResult, the tap hint is
    * disposed.
    */
   private void boink(CanvasBounds g, boolean sendResult) {
      Point position = this.locationProvider.toScreenPoint(this.pendingLocation);
      this.resources.drawIconGlyph(g.getOverlay(), position.x, position.y, this.colorMode, ' ');
      if (!TextUtil.isEmpty(this.hostUrl) && sendResult && this.pendingRequest != null) {
         this.pendingRequest.dispose();
         this.pendingRequest = null;
      }

   }

   /**
    * Every target except 3 saves and clears the current screen before it is entered. nextState
    * becomes 1 for -1 and 3 for the listed states, while target 8 keeps the previous nextState.
    */
   void setState(int target) {
      this.previousState = this.state;
      this.state = target;
      if (target != 3) {
         this.pushScreen(this.currentScreen);
         super.clearScreen();
      }

      if (this.controller != null) {
         this.controller.pauseIfNeeded();
      }

      switch(target) {
      case -1:
         this.nextState = 1;
         break;
      case 0:
      case 5:
         this.begin();
         this.nextState = 3;
         break;
      case 1:
         this.handleData();
         this.nextState = 3;
         break;
      case 2:
         // updateFromScreen polls this deadline. For example, entering at clock 5000 reports the
         // point on the first update after 6000.
         this.deadline = AppContext.getInstance().getClock().now() + 1000L;
         this.gateway.openKey(this.hostUrl);
         this.nextState = 3;
         break;
      case 3:
         // The text box is prefilled with the query of the recent entry being edited, else the
         // text entered before a state-8 lookup, else an empty string.
         String currentQuery = "";
         if (this.selectedIndex != -1) {
            currentQuery = this.getItemTarget(this.selectedIndex).getQuery();
         } else if (this.previousState == 8) {
            currentQuery = this.selectedText;
         }
         showInputBox(currentQuery);

         this.nextState = 3;
         break;
      case 4:
         this.controller.getControllers().getInputPanel().setInput(StringTable.getString(191));
         this.nextState = 3;
         break;
      case 6:
         if (this.controller != null) {
            this.controller.addFromSource(StringTable.getString(671), null, BackStack.EMPTY, 0L);
         }

         this.nextState = 3;
         break;
      case 7:
         this.showList();
         this.nextState = 3;
      }

   }

   private void selectAndNavigate(ProtoMessage msg) {
      Waypoint target = createTarget(msg);
      this.listener.onValueChanged(target, new Long(0L), msg);
      this.setState(-1);
   }

   boolean addWaypoint(Waypoint t) {
      // Only non-null generic waypoints are stored. Any other value gives false without touching
      // the list.
      return t != null && t.isGeneric() ? this.itemList.add(t) : false;
   }

   /**
    * Interprets input panel results. 1 navigates to the current favourite when it is a Route and
    * closes the panel, 2 backs out like onDone, and any other value keeps the wizard running.
    */
   private void handleAction(int action) {
      switch(action) {
      case 1:
         RouteElement current = FavoritesManager.getInstance().getCurrent();
         FavoritesManager.getInstance().setPriority((byte)0);
         if (current instanceof Route) {
            this.navigateTo(Waypoint.ofRouteStop((Route)current));
         }

         this.controller.getControllers().getInputPanel().finish();
         this.setState(-1);
         break;
      case 2:
         this.onDone();
         break;
      default:
         this.nextState = 3;
         break;
      }

   }

   /**
    * When online, a target glyph is drawn at the screen centre. When offline, the tap hint is
    * drawn at the tapped point if one exists.
    */
   private void paint(CanvasBounds graphics) {
      if (AppContext.getInstance().isOnline()) {
         char token = this.showCrosshair ? UiHelper.getKeyGlyph(this.locationProvider) : UiHelper.keyGlyphM;
         this.resources.drawTargetGlyph(graphics.getOverlay(), this.resources.getWidth() / 2, this.resources.getHeight() / 2, token);
      } else if (this.pendingRequest != null && this.pendingLocation != null) {
         this.pendingRequest.paint(this.locationProvider.toScreenPoint(this.pendingLocation), graphics);
      }

   }

   private Waypoint getItemTarget(int index) {
      // Display indices go through resolveIndex before the lookup.
      return this.itemList.get(this.itemList.resolveIndex(index));
   }

   private boolean isReachable(int index) {
      return this.getItemTarget(index).isQuery();
   }

   public static int allFlags() {
      return 63;
   }

   private void showMenu() {
      if (this.currentScreen != null) {
         this.pushScreen(this.currentScreen);
      }

      DialogModel menu = this.buildMenu();
      this.currentScreen = ComponentFactory.getInstance().createDialog(menu, this);
      this.currentScreen.setSelectedIndex(this.defaultIndex);
   }

   private void showList() {
      DialogModel searchText = this.buildList();
      this.currentScreen = ComponentFactory.getInstance().createDialog(searchText, this);
      this.currentScreen.setSelectedIndex(this.defaultIndex);
   }

   @Override
   public boolean canSuspend() {
      return this.isActive() && this.state == 1;
   }

   @Override
   public void onResume2() {
      if (this.state == 1 && !TextUtil.isEmpty(this.loadUrl)) {
         this.controller.refresh();
         this.gateway.renameKey(this.loadUrl);
      }

   }

   @Override
   public void restart() {
      // Dialog states restart the base screen. State 4 restarts the input panel and then falls
      // through to the shared break.
      switch(this.state) {
      case 0:
      case 5:
      case 7:
         super.restart();
         break;
      case 4:
         this.controller.getControllers().getInputPanel().restart();
      case 1:
      case 2:
      case 3:
      case 6:
      default:
         break;
      }

   }

   @Override
   public int getTransition(MenuItem2 item) {
      // For setting37, the only mode getAllowedModes offers in state 1, the overlay position is
      // refreshed and 3 returned. Any other item gives 4.
      if (item.equals(SettingsKeys.setting37)) {
         this.graphics.refreshPosition(false);
         return 3;
      } else {
         return 4;
      }
   }

   @Override
   public int handleKeyEvent(KeyPress key) {
      if (key.getRepeatCount() == 8) {
         this.onDone();
         return this.nextState;
      } else {
         switch(this.state) {
         case 0:
         case 5:
         case 7:
            // In dialog states '*' is a shortcut: it triggers action 811 when gpsEnabled, else 803
            // when busy. Otherwise the key goes to the dialog.
            if (key.asChar() == '*') {
               if (this.gpsEnabled) {
                  this.onResult(811, -1, null);
                  break;
               }

               if (this.busy) {
                  this.onResult(803, -1, null);
                  break;
               }
            }

            this.currentScreen.handleKeyEvent(key);
            break;
         case 1:
            // During map picking, repeat count 7 takes the map centre as the chosen point. Any
            // other key only sets nextState 5.
            if (key.getRepeatCount() != 7) {
               this.nextState = 5;
            } else {
               this.pendingLocation = this.locationProvider.getCenter();
               if (this.autoSubmit) {
                  this.loadPoint(this.pendingLocation);
                  this.setState(6);
               } else {
                  this.setState(2);
               }
            }
            break;
         case 4:
            // Falls through so the outcome recorded in nextState is returned.
            this.handleAction(this.controller.getControllers().getInputPanel().handleKeyEvent(key));
         case 2:
         case 3:
         case 6:
         default:
            return this.nextState;
         }

         return this.nextState;
      }
   }

   @Override
   public int handlePointerEvent(MotionSample touch) {
      switch(this.state) {
      case 0:
      case 5:
      case 7:
         this.currentScreen.handlePointerEvent(touch);
         break;
      case 1:
         // A touch that is neither an active motion nor stage 7 sets nextState 5. A touch inside
         // the current hint confirms its point. Any other touch replaces the hint with a new one
         // at the touched coordinates and waits.
         if (!touch.isMotionActive() && !touch.isStage7()) {
            this.nextState = 5;
         } else if (this.pendingRequest != null && this.pendingRequest.contains(touch.getX(), touch.getY())) {
            this.onAction((ActionArgs)this.pendingRequest);
         } else {
            this.clearPending();
            this.pendingRequest = ViewFactory.getInstance().bindTemplate((new ComponentBuilder()
               .setItems(NamedKey.createHidden(StringTable.getString(690), TypeTag.HINT))).build(), this, false);
            this.pendingLocation = this.locationProvider.coordinateAt(touch.getX(), touch.getY());
            this.nextState = 3;
         }
         break;
      case 2:
      case 3:
      case 6:
      default:
         break;
      case 4:
         this.handleAction(this.controller.getControllers().getInputPanel().handlePointerEvent(touch));
      }

      return this.nextState;
   }

   @Override
   protected void start4() {
      // Returning to state 7 shows the result list again. Every other state starts on the menu.
      if (this.state == 7) {
         this.showList();
      } else {
         this.showMenu();
      }

   }

   protected void loadPoint(GeoPoint point) {
      EventBus queue = EventBus.getInstance();
      // The answer arrives through CacheLoaderListener; the wizard waits in state 6 meanwhile.
      queue.post(new HistoryPageRequest(this.host, point.getLatitude(), point.getLongitude(), new CacheLoaderListener(this)));
   }

   @Override
   public void onItemChanged(MenuItem2 key, Object value) {
      this.pushScreen(this.currentScreen);
      super.clearScreen();
      // The text is normalised first, so input that normalises to empty backs out through onDone
      // even on the confirm key.
      String text = TextUtil.normalize(this.textInput.getLabel(), true, true, false);
      if (SettingsKeys.setting09.equals(key) && !TextUtil.isEmpty(text)) {
         this.setTitleText(text);
      } else if (SettingsKeys.setting11.equals(key) || SettingsKeys.setting07.equals(key) || TextUtil.isEmpty(text)) {
         this.onDone();
      }

   }

   protected void showInputBox(String initialText) {
      this.inputForm = AppContext.getInstance().getItemFactory();
      ItemFactory factory = this.inputForm;
      this.textInput = factory.createItem(this, this.heading, SettingsKeys.setting09, SettingsKeys.setting11);
      this.textInput.setDelay(200);
      this.textInput.setLabel(initialText);
      this.textInput.run();
   }

   /**
    * A null listener throws IllegalArgumentException after title, flags and gpsEnabled are already
    * set. The start state follows the inputs. A given point is loaded and the wizard waits in
    * state 6. flags equal to exactly 1 opens map picking directly. Otherwise the menu is shown
    * unless the state is already 0 or 5.
    */
   public void initialize(String title, int flags, boolean singleUse, GeoPoint point, String listName, ValueListener listener, int resultCode, String subTitle, String titleLabel, String emptyListText, String listHeader, String user, String newItem, String picture, byte currentColor) {
      this.title = title;
      this.flags = flags;
      // Needs flag 4 and a true gateway.hasNext(). It adds the 811 menu entry and the '*'
      // shortcut.
      this.gpsEnabled = this.hasFlag(4) && this.gateway.hasNext();
      if (listener == null) {
         throw new IllegalArgumentException("No callback provided to LocationSelectionWizard.");
      } else {
         this.autoSubmit = singleUse;
         this.secondaryTitle = listName;
         this.listener = listener;
         this.resultCode = resultCode;
         this.subtitle = subTitle;
         this.heading = titleLabel;
         this.emptyListTitle = emptyListText;
         this.listTitle = listHeader;
         if (this.hasFlag(2)) {
            // itemList stays null unless flag 2 is set.
            this.itemList = RecentList.open(user);
         }

         this.loadUrl = newItem;
         this.hostUrl = picture;
         this.colorMode = currentColor;

         if (point != null) {
            this.initialLocation = point;
            this.loadPoint(point);
            this.begin();
            this.setState(6);
         } else if (flags == 1) {
            this.begin();
            this.setState(1);
         } else if (this.state != 0 && this.state != 5) {
            this.setState(0);
         }
      }
   }

   @Override
   public void dispatchEvent(CanvasBounds g) {
      // Drawing follows the state. Dialogs draw themselves, map picking draws the target or hint,
      // state 2 draws the chosen point and state 4 draws the input panel. The other states draw
      // nothing.
      switch(this.state) {
      case 0:
      case 5:
      case 7:
         super.dispatchEvent(g);
         break;
      case 1:
         this.paint(g);
         break;
      case 2:
         this.boink(g, true);
         break;
      case 4:
         this.controller.getControllers().getInputPanel().dispatchEvent(g);
      case 3:
      case 6:
      default:
      }

   }

   protected boolean hasFlag(int flag) {
      // Example: flags 18 (2 | 16) enable recents and text search but not map picking (1).
      return (this.flags & flag) != 0;
   }

   @Override
   public boolean onResult(int actionId, int customState, Object value) {
      switch(actionId) {
      case 800:
         // With autoSubmit, the best location is loaded and confirmed is set. Otherwise it
         // navigates to the best location, or to an empty waypoint when hasBestCost() is false.
         if (this.autoSubmit) {
            this.loadPoint(this.locationSource.getBestLocation());
            this.setState(6);
            this.confirmed = true;
         } else {
            this.navigateTo(this.locationSource.hasBestCost() ? Waypoint.ofPoint(this.locationSource.getBestLocation()) : Waypoint.getEmpty());
            this.setState(-1);
         }

         return true;
      case 801:
         this.selectedIndex = -1;
         this.setState(3);
         return true;
      case 802:
         this.setState(1);
         this.confirmed = false;
         return true;
      case 803:
         this.setState(4);
         return true;
      case 804:
         this.navigateTo(this.getItemTarget(customState));
         // navigateTo may have moved to state 8 for a query. Only otherwise is the wizard finished
         // here.
         if (this.state != 8) {
            this.setState(-1);
         }
         return true;
      case 805:
         this.setState(5);
         return true;
      case 807:
         this.navigateTo(Waypoint.ofQuery((String)value));
         if (this.state != 8) {
            this.setState(-1);
         }
         return true;
      case 808:
         // -1 selects defaultItem, whose address fills the first row of buildList. Any other value
         // indexes the parsed items.
         if (customState == -1) {
            this.selectAndNavigate(this.defaultItem);
         } else {
            this.selectAndNavigate((ProtoMessage)this.items.elementAt(customState));
         }

         return true;
      case 809:
         // Blank text returns to the text box instead of searching.
         String trimmed = ((String)value).trim();
         if (!TextUtil.isEmpty(trimmed)) {
            this.setTitleText(trimmed);
         } else {
            this.setState(3);
         }

         return true;
      case 810:
         this.selectedIndex = customState;
         this.setState(3);
         return true;
      case 811:
         // Hands the listener to the about screen and ends with resultCode 2, which getResultCode
         // exposes.
         this.resultCode = 2;
         this.controller.getControllers().getAboutScreen().setListener(this.listener);
         this.setState(-1);
         return true;
      default:
         return false;
      }
   }

   @Override
   public boolean onAction(ActionArgs request) {
      // Confirms the pending map point, either by loading it when autoSubmit is set or through
      // timed state 2.
      if (this.autoSubmit) {
         this.loadPoint(this.pendingLocation);
         this.setState(6);
      } else {
         this.setState(2);
      }

      return true;
   }

   @Override
   public boolean updateFromScreen(boolean requested) {
      switch(this.state) {
      case 0:
      case 5:
      case 7:
         return super.updateFromScreen(requested);
      case 1:
         // Offline, the map state always reports an update. Online, a requested update toggles the
         // crosshair glyph.
         if (!AppContext.getInstance().isOnline()) {
            return true;
         } else if (requested) {
            this.showCrosshair = !this.showCrosshair;
            return true;
         } else {
            return false;
         }
      case 2:
         // Polled until the deadline passes, then the pending point is reported as coordinates.
         if (this.deadline < AppContext.getInstance().getClock().now()) {
            this.navigateTo(Waypoint.ofCoordinates(this.pendingLocation));
            this.setState(-1);
         }

         return true;
      case 3:
      case 6:
      default:
         return false;
      case 4:
         return this.controller.getControllers().getInputPanel().updateFromScreen(requested);
      }
   }

   @Override
   protected void clearScreen() {
      // Also drops the pending point and hint, the text input and the loaded result data, so these
      // must be set again before buildList runs.
      super.clearScreen();
      this.inputForm = null;
      this.textInput = null;
      this.clearPending();
      this.initialLocation = null;
      this.defaultItem = null;
      this.items = null;
   }

   public void setTitleText(String value) {
      // selectedText is kept so that coming back from state 8 can prefill the text box with the
      // same query.
      this.pushScreen(this.currentScreen);
      super.clearScreen();
      this.selectedText = value;
      this.navigateTo(Waypoint.ofQuery(value));
   }

   @Override
   public boolean onSecondaryAction(ActionArgs request) {
      return false;
   }

   @Override
   public MenuItem2 getDefaultMode() {
      return null;
   }

   @Override
   public MenuItem2 getCurrentMode() {
      return !AppContext.getInstance().isOnline() ? null : SettingsKeys.setting03;
   }

   @Override
   public void onDone() {
      // Back navigation by state. The menu exits with nextState 2. Map picking or the list return
      // to the menu unless the wizard opened straight into them (flags 1 or an initial point), in
      // which case they exit. The text box becomes -1 without clearing the screen. States 4 and 5
      // return to the menu, and 8 goes back to the text box. States 2 and 6 do nothing.
      switch(this.state) {
      case 0:
         this.setState(-1);
         this.nextState = 2;
         break;
      case 1:
      case 7:
         this.clearPending();
         if (this.flags != 1 && this.initialLocation == null) {
            this.setState(0);
            this.nextState = 3;
         } else {
            this.setState(-1);
            this.nextState = 2;
         }
         break;
      case 3:
         this.previousState = this.state;
         this.state = -1;
         this.nextState = 3;
         break;
      case 4:
      case 5:
         this.setState(0);
         this.nextState = 3;
         break;
      case 8:
         this.setState(3);
         this.nextState = 3;
      case 2:
      case 6:
      }

   }

   protected DialogModel buildMenu() {
      Vector items = new Vector();
      this.defaultIndex = -1;
      this.busy = false;
      // The best-location entry needs flag 8, a best provider and locationSource not already all
      // satisfied.
      if (this.hasFlag(8) && this.locationSource.hasBestProvider() && !this.locationSource.allSatisfied()) {
         items.addElement((new ComponentBuilder()
            .setItems(NamedKey.create(StringTable.getString(888), TypeTag.MENU_ITEM))).setActionId(800).build());
      }

      if (this.hasFlag(16)) {
         items.addElement((new ComponentBuilder()
            .setItems(NamedKey.create(StringTable.getString(179), TypeTag.MENU_ITEM))).setActionId(801).build());
         // defaultIndex highlights the entry leading back to the state just left. For example,
         // previousState 3 highlights the search entry.
         if (this.previousState == 3) {
            this.defaultIndex = items.size() - 1;
         }
      }

      if (this.hasFlag(1)) {
         items.addElement((new ComponentBuilder()
            .setItems(NamedKey.create(StringTable.getString(693), TypeTag.MENU_ITEM))).setActionId(802).build());
         if (this.previousState == 1) {
            this.defaultIndex = items.size() - 1;
         }
      }

      if (this.gpsEnabled) {
         items.addElement((new ComponentBuilder()
            .setItems(NamedKey.create(StringTable.getString(755), TypeTag.MENU_ITEM))).setActionId(811).build());
      }

      if (this.hasFlag(2)) {
         String[] arr = this.itemList.getAllLabels();
         // The header shows emptyListTitle when there are no recent labels.
         NamedKey key = NamedKey.create(arr.length == 0 ? this.emptyListTitle : this.listTitle, TypeTag.SECTION_HEADER);
         items.addElement((new ComponentBuilder()
            .setItems(key)).build());

         for(int i = 0; i < arr.length; ++i) {
            // Entries holding a query get alternative action 810 (edit) and layout mode 10. Others
            // get no alternative (-1) and mode 4. actionData i is the display index that 804 and
            // 810 later pass to getItemTarget.
            boolean canNavigate = this.isReachable(i);
            key = NamedKey.create(arr[i], TypeTag.LIST_ITEM);
            items.addElement((new ComponentBuilder()
               .setItems(key))
               .setActionId(804)
               .setAltActionId(canNavigate ? 810 : -1)
               .setLayoutMode(canNavigate ? 10 : 4)
               .setActionData(i)
               .build());
         }
      }

      return new DialogModel(2, this.title, null, items, null, null);
   }

   protected DialogModel buildList() {
      Vector raw = new Vector();
      this.defaultIndex = -1;
      this.busy = false;
      Vector items = new Vector();
      // String 601 is used until a location is confirmed or flag 8 is set, then 856.
      String myLocation = StringTable.getString(!this.confirmed && !this.hasFlag(8) ? 601 : 856);
      items.addElement(NamedKey.createHidden(myLocation, TypeTag.TITLE));
      ResponseParser.addAddress(this.defaultItem, items);
      // The default item row is built without action data. Parsed rows follow with the same action
      // 808.
      raw.addElement(new ComponentBuilder().setItems(items).setActionId(808).build());
      ResponseParser.parseList(this.items, raw, 808);
      return new DialogModel(2, this.secondaryTitle, null, raw, null, null);
   }

   @Override
   public MenuItem2[] getAllowedModes() {
      return this.state == 1 ? new MenuItem2[]{SettingsKeys.setting37} : null;
   }

   @Override
   public boolean isFinished() {
      return this.state == -1 || this.state == 8 || this.nextState == 1 || this.nextState == 2;
   }

   protected int getResultCode() {
      return this.resultCode;
   }
}
