/*
 * Drives a directions screen for one route: a main menu of alternatives with transit time
 * controls, an options editor, and persistence of the route to storage. The integer mode field is
 * the shared state. It decides what updateContent builds, which soft keys appear and how keys are
 * handled: 1 is the main menu and 2 the options list, while selecting, overview and time picking
 * set 4, 5 and 6. Edits such as time shifts, time changes and option commits first stash the
 * current route in previousRoute and replace it with a copy, so revertPending can restore the
 * earlier one. Menu rows carry command numbers that come back through onAction, and setRoute
 * persists each newly set route through saveRoute, which loadSavedRoute reads back.
 */
package app.ui;

import app.core.AppContext;
import app.factory.ComponentFactory;
import app.input.ItemListener;
import app.input.KeyPress;
import app.input.MenuItem2;
import app.input.MotionSample;
import app.io.Storage;
import logging.Logger;
import app.core.PersistentStore;
import app.core.Task;
import app.dialog.DialogModel;
import app.menu.MenuHeader;
import app.dialog.RouteSpec;
import app.error.ErrorHandler;
import app.layers.LayerFactory;
import app.tags.ProtoMessage;
import app.protocol.MessageTypes;
import app.model.NavSettings;
import app.strings.RouteStep;
import app.strings.ResourceStrings;
import app.strings.RouteEditable;
import app.strings.ConfigProvider;
import app.strings.Route;
import app.strings.SavedRoute;
import app.strings.RouteStore;
import html.TextUtil;
import app.time.TimeValue;
import app.widgets.DateFormatter;
import app.mapview.ItemKey;
import app.widgets.ListRow;
import app.mapview.MenuItemBuilder;
import app.mapview.MenuItems;
import app.mapview.RouteOverlay;
import app.widgets.RouteSource;
import app.mapview.StyleConstants;
import app.mapview.TextFormatter;
import app.widgets.TextLabels;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

public class DirectionsController extends BaseController implements ItemListener {
   private static final AppContext platform = AppContext.getInstance();
   private static String defaultText = "";
   /**
    * Backup of the route before the last copy-on-edit change; revertPending restores it and
    * setRoute clears it.
    */
   private Route previousRoute;
   private Route currentRoute;
   /**
    * Screen state: isActive treats 0 and 3 to 7 as active, and isNavigating treats 3 and 7 as
    * navigating.
    */
   private int mode;
   /**
    * Remembered list selections for mode 1 and mode 2. They are saved on every key press and
    * restored when the view is rebuilt.
    */
   private int selectedIndex;
   private int selectedIndexAlt;
   private Task pendingTask;
   private final ConfigProvider callbacks;
   private final int nextKeyCode;
   private final int prevKeyCode;

   public DirectionsController(ScreenHost var1, ConfigProvider var2) {
      super(var1, null);
      this.callbacks = var2;
      // Key codes come from platform config, defaulting to 54 and 52. handleKey compares raw key
      // codes against them to step transit times.
      this.nextKeyCode = platform.getInt("NextKey", 54);
      this.prevKeyCode = platform.getInt("PrevKey", 52);
      this.setMode(1);
   }

   private static void clearSavedDirections() {
      // Deletes the same record that saveRoute writes and loadSavedRoute reads.
      platform.getStorage().delete("PROTO_SAVED_DIRECTIONS_DB");
   }

   private void commitRouteChanges() {
      // Stashes the route and edits a copy, so the options land on the copy and revertPending can
      // return to the unedited route.
      this.previousRoute = this.currentRoute;
      Route var1 = ((RouteEditable)this.previousRoute).copy();
      this.currentRoute = var1;
      // The cast needs the options model built by buildRouteSummary, so this only works while the
      // options list of mode 2 is showing.
      RouteSpec var5 = (RouteSpec)this.listView.getModel();
      ProtoMessage[] var2 = new ProtoMessage[var5.values.length];

      for(int var3 = 0; var3 < var2.length; ++var3) {
         // Builds one option message per stop entry, pairing its id with its chosen value.
         var2[var3] = createOption(var5.ids[var3], var5.values[var3]);
      }

      // Compares against the copy's options before they are replaced, so only ids with a new or
      // changed value are logged.
      this.logChanges(this.currentRoute.getOptions(), var2);
      this.currentRoute.setOptions(var2);
   }

   private int computeResultCode() {
      byte var1;
      // Mode 1 maps to 0 and every other mode to 1. onEnter uses the result as the next mode, so
      // leaving the main menu ends directions while leaving any other screen returns to the main
      // menu.
      switch(this.mode) {
      case 1:
         var1 = 0;
         break;
      case 2:
         var1 = 1;
         break;
      default:
         var1 = 1;
      }

      return var1;
   }

   private void saveSelectedIndex() {
      // Only modes 1 and 2 keep a selection; in other modes the value is dropped.
      int var1 = this.listView.getSelectedIndex();
      switch(this.mode) {
      case 1:
         this.selectedIndex = var1;
         break;
      case 2:
         this.selectedIndexAlt = var1;
      }

   }

   private void restoreSelectedIndex() {
      // Reapplies the selection remembered for the current mode; modes other than 1 and 2 leave
      // the list as built.
      switch(this.mode) {
      case 1:
         this.setSelectedIndex(this.selectedIndex);
         break;
      case 2:
         this.setSelectedIndex(this.selectedIndexAlt);
      }

   }

   private Vector getStopEntries() {
      // Looks up the route's stop ids in the shared RouteStore. buildMenu and buildRouteSummary
      // treat each returned element as an option definition message.
      Vector var1 = RouteStore.getInstance().lookup(this.currentRoute.getStopIds());
      return var1;
   }

   // Falls back to the option's default value when the saved one is missing or out of range.
   private static int resolveIndex(ProtoMessage var0, ProtoMessage[] var1, int var2) {
      // Example: a choice option (field 3 equal to 1) with three entries in field 4 and a saved
      // value of 3 fails the range check and gets field 7. A toggle (field 3 equal to 0) accepts
      // only 0 or 1. Any other option type keeps any non-negative saved value.
      int var3 = findMatchingValue(var1, var2);
      int var4 = var0.getInt(3);
      int var6;
      if(var3 < 0 || var4 == 0 && var3 > 1 || var4 == 1 && var3 >= var0.getCount(4)) {
         var6 = var0.getInt(7);
      } else {
         var6 = var3;
      }

      return var6;
   }

   private static int findMatchingValue(ProtoMessage[] var0, int var1) {
      // Returns field 2 of the first option whose field 1 equals the requested id, or -1 when none
      // matches. Later duplicates are ignored.
      int var3 = -1;
      int var2 = 0;

      while(true) {
         if(var2 < var0.length) {
            if(var0[var2].getInt(1) != var1) {
               ++var2;
               continue;
            }

            var3 = var0[var2].getInt(2);
         }

         return var3;
      }
   }

   private static ProtoMessage createOption(int var0, int var1) {
      // Uses the same field layout that findMatchingValue and logChanges read: field 1 is the
      // option id and field 2 its value.
      ProtoMessage var2 = new ProtoMessage(MessageTypes.ROUTE_OPTION);
      var2.setInt(1, var0);
      var2.setInt(2, var1);
      return var2;
   }

   public static Route loadSavedRoute(RouteSource var0) {
      Storage var1 = platform.getStorage();
      NavSettings var2 = NavSettings.getInstance();
      // On an upgrade from the legacy format, the old saved-directions records are wiped before
      // the current record is read.
      if(var2.isLegacyUpgrade()) {
         var1.putRecord("SAVED_DIRECTIONS", null);
         var1.delete("SAVED_DIRECTIONS_DB");
      }

      // Reads the record that saveRoute writes; a missing record yields null.
      Object var5 = PersistentStore.read(var1, "PROTO_SAVED_DIRECTIONS_DB");
      Route var6;
      if(var5 == null) {
         var6 = null;
      } else {
         try {
            var6 = Route.read((DataInput)var5, var0);
            // Saved routes get their onLoaded callback before being returned.
            if(var6 instanceof SavedRoute) {
               var6.onLoaded();
            }

            return var6;
         } catch (IOException var7) {
            Logger.log("UI-TDW", var7);
            var6 = null;
         }
      }

      return var6;
   }

   private static RouteStep copyStep(RouteStep var0) {
      // Copies only type, icon, distance and duration, so mergeTransitSegments can add to the
      // copy's totals without altering the route's own step.
      RouteStep var1 = new RouteStep();
      var1.setType(var0.getType());
      var1.setIconId(var0.getIconId());
      var1.setDistance(var0.getDistance());
      var1.setDuration(var0.getDuration());
      return var1;
   }

   private static String formatTime(TimeValue var0, boolean var1) {
      // Reads today's year, month and day of month first, then reuses the same Calendar for the
      // target date, so the comparison is against the current date.
      Calendar var2 = Calendar.getInstance();
      int var3 = var2.get(1);
      int var4 = var2.get(2);
      int var5 = var2.get(5);
      var2.setTime(var0.getDate());
      int var6 = var2.get(1);
      int var7 = var2.get(2);
      boolean var15;
      // A difference in day, month or year marks a date other than today.
      if(var5 == var2.get(5) && var4 == var7 && var3 == var6) {
         var15 = false;
      } else {
         var15 = true;
      }

      String var8;
      // The flag forces the secondary form alone. Otherwise a different day gets both forms
      // combined through template 811, and today's date gets only the primary form.
      if(var1) {
         var8 = DateFormatter.formatSecondary(var2);
      } else if(var15) {
         String var10001 = ResourceStrings.getString(811);
         String var10002 = DateFormatter.formatPrimary(var2);
         String var10003 = DateFormatter.formatSecondary(var2);
         var8 = TextUtil.format(var10001, var10002, var10003);
      } else {
         var8 = DateFormatter.formatPrimary(var2);
      }

      return var8;
   }

   private void logEvent(String var1) {
      Logger.log((short)4, "sa", var1);
   }

   private void logDetail(String var1, String skey, String value) {
      // Packs action, option id and value as a=, o= and v= entries into one log line.
      String[] var4 = new String[]{"a=" + var1, "o=" + skey, "v=" + value};
      Logger.log((short)4, "o", Logger.format(var4));
   }

   private static void appendSeparator(StringBuffer var0) {
      var0.append(TextLabels.text(TextLabels.SEPARATOR));
   }

   private void appendStep(StringBuffer var1, RouteStep var2) {
      // Appends the icon text for the step's icon id, then the step name after a space when the
      // name is non-empty.
      var1.append(TextLabels.text(this.resources.getStepIcons().iconFor(var2.getIconId())));
      String var6 = var2.getName();
      if(!TextUtil.isEmpty(var6)) {
         var1.append(" ");
         var1.append(var6);
      }

   }

   private void logChanges(ProtoMessage[] var1, ProtoMessage[] var2) {
      // Maps old option ids to their values; if an id appears twice, the later value wins.
      Hashtable var3 = new Hashtable();

      for(int var4 = 0; var4 < var1.length; ++var4) {
         ProtoMessage var5 = var1[var4];
         Integer var6 = new Integer(var5.getInt(1));
         Integer var7 = new Integer(var5.getInt(2));
         var3.put(var6, var7);
      }

      boolean var22 = false;

      for(int var10 = 0; var10 < var2.length; ++var10) {
         ProtoMessage var11 = var2[var10];
         Integer var12 = new Integer(var11.getInt(1));
         Integer var13 = new Integer(var11.getInt(2));
         // An id that is new, or whose value differs, is logged as a change. Ids missing from the
         // new set are not logged.
         if(!var3.containsKey(var12) || !((Integer)var3.get(var12)).equals(var13)) {
            var22 = true;
            this.logDetail("c", var12.toString(), var13.toString());
         }
      }

      // When nothing changed, a single no-change entry is logged instead.
      if(!var22) {
         this.logDetail("nc", "", "");
      }

   }

   private int setMode(int var1) {
      this.mode = var1;
      return var1;
   }

   public static String describeArrival(TimeValue var0) {
      String var1;
      // The current time uses its own string. Otherwise kinds 0, 1 and 2 choose a template, and
      // any other kind leaves the template empty.
      if(var0.isNow()) {
         var1 = ResourceStrings.getString(139);
      } else {
         String var3 = "";
         switch(var0.getKind()) {
         case 0:
            var3 = ResourceStrings.getString(138);
            break;
         case 1:
            var3 = ResourceStrings.getString(15);
            break;
         case 2:
            var3 = ResourceStrings.getString(476);
         }

         boolean var5;
         // Kind 2 formats the time with the secondary form only.
         if(var0.getKind() == 2) {
            var5 = true;
         } else {
            var5 = false;
         }

         var1 = TextUtil.format(var3, formatTime(var0, var5));
      }

      return var1;
   }

   // Consecutive steps of type 2 are merged into a single step.
   private static Vector mergeTransitSegments(Route var0) {
      // Example: steps of type 2 (distance 300, duration 120), type 2 (500, 200) and type 1 give
      // two entries. The first is one copied type-2 step with distance 800 and duration 320; the
      // second is the type-1 step itself. Steps of other types are shared, not copied.
      Vector var1 = new Vector();
      int var2 = var0.getStepCount();

      for(int var3 = 0; var3 < var2; ++var3) {
         RouteStep var4 = var0.getStep(var3);
         if(var4.getType() == 2) {
            RouteStep var5;
            if(var1.size() == 0) {
               var5 = null;
            } else {
               var5 = (RouteStep)var1.lastElement();
            }

            if(var5 != null && var5.getType() == 2) {
               int var22 = var5.getDistance();
               int var23 = var4.getDistance();
               var5.setDistance(var22 + var23);
               int var6 = var5.getDuration();
               int var7 = var4.getDuration();
               var5.setDuration(var7 + var6);
            } else {
               RouteStep var8 = copyStep(var4);
               var1.addElement(var8);
            }
         } else {
            var1.addElement(var4);
         }
      }

      return var1;
   }

   private void logRouteEvent(String var1) {
      Logger.log((short)56, "ir", var1);
   }

   private static boolean isSignificantStep(RouteStep var0) {
      boolean var1;
      // A step counts when it has an icon and is not type 4. A type-2 step must also last over 480
      // or cover over 666. Example: type 2 with duration 400 and distance 700 counts; with
      // distance 600 it does not.
      if(var0.getIconId() != 0L && var0.getType() != 4 && (var0.getType() != 2 || var0.getDuration() > 480 || var0.getDistance() > 666)) {
         var1 = true;
      } else {
         var1 = false;
      }

      return var1;
   }

   private int offsetIndex(int var1) {
      int var2;
      // Adds one to an alternative index when the route has the extra row that buildMenu places
      // first.
      if(this.currentRoute.hasExtraRow()) {
         var2 = 1;
      } else {
         var2 = 0;
      }

      return var2 + var1;
   }

   private String formatStepLabel(int index) {
      // Leaves the given alternative selected on the route. Callers that need the earlier
      // selection restore it themselves, as buildStepRow does.
      this.currentRoute.selectAlternative(index);
      String var1 = this.currentRoute.getLabel();
      String var2;
      if(this.currentRoute.getFlags().hasAlert()) {
         String var4 = TextLabels.text(TextLabels.ALERT_PREFIX);
         var2 = var4 + " " + var1;
      } else {
         var2 = var1;
      }

      return var2;
   }

   private void handleSelection(int var1) {
      // Mode 4 marks that an alternative was chosen. The route manager is notified, the route is
      // rendered and this screen hides.
      this.setMode(4);
      this.currentRoute.selectAlternative(var1);
      this.host.getRouteManager().post(new RouteEvent(2, null));
      this.callbacks.getRenderer(this.currentRoute).render(this.currentRoute);
      this.hide();
   }

   private void advanceRoute(int index) {
      // Copy-on-edit, as in applyTimeChange: the old route becomes the backup, and the copy gets
      // the same endpoints, a time shift of the given step and the current time.
      this.previousRoute = this.currentRoute;
      Route var2 = ((RouteEditable)this.previousRoute).copy();
      this.currentRoute = var2;
      this.currentRoute.setStart(this.previousRoute.getStart());
      this.currentRoute.setEnd(this.previousRoute.getEnd());
      this.currentRoute.setTimeShift(index);
      TimeValue var3 = TimeValue.now();
      this.currentRoute.setTime(var3);
      this.host.refresh();
   }

   private void setSelectedIndex(int index) {
      // Index 0 clears the selection instead of selecting the first row.
      if(index == 0) {
         this.listView.setSelectedIndex(-1);
      } else {
         this.listView.setSelectedIndex(index);
      }

   }

   private ListRow buildStepRow(int idx) {
      // formatStepLabel and buildSummary both switch the route's selected alternative. The
      // original is saved here and put back before returning.
      int selectedIndex = this.currentRoute.getSelectedAlternative();
      Vector keys = new Vector<>();
      String label = this.formatStepLabel(idx);
      if(!TextUtil.isEmpty(label)) {
         keys.addElement(ItemKey.createWrapped(label, StyleConstants.SECONDARY_TEXT));
      }

      String name = this.buildSummary(idx);
      ItemKey name_key = ItemKey.create(name, StyleConstants.PRIMARY_TEXT);
      keys.addElement(name_key);
      this.currentRoute.selectAlternative(idx);
      String hint = this.currentRoute.getHint();
      ItemKey hint_key = null;
      if(!TextUtil.isEmpty(hint)) {
         hint_key = ItemKey.create(hint, StyleConstants.SECONDARY_TEXT);
      }

      this.currentRoute.selectAlternative(selectedIndex);
      // The row carries command 217 and its alternative index, which onAction uses to select that
      // alternative.
      return new RouteOverlay(keys, hint_key, 217, idx);
   }

   public void revertPending() {
      // Undoes the last copy-on-edit change. The backup is cleared, so a second call sets the
      // current route to null.
      this.currentRoute = this.previousRoute;
      this.previousRoute = null;
   }

   @Override
   public int handleKey(KeyPress ev) {
      // Saved before any handling, so the selection survives a rebuild of the view.
      this.saveSelectedIndex();
      int result;
      // Display index 6 on the options screen commits the option changes, as if command 221 had
      // been chosen.
      if(ev.getDisplayIndex() == 6 && this.mode == 2) {
         this.onAction(221, -1, null);
         result = 1;
      } else {
         int keyCode = ev.getKeyCode();
         // The next and previous keys shift times only on transit routes: next logs l and moves
         // forward one step, previous logs e and moves back one.
         if((keyCode == this.nextKeyCode || keyCode == this.prevKeyCode) && this.currentRoute.isTransit()) {
            String var5 = "l";
            if(keyCode != this.nextKeyCode) {
               var5 = "e";
            }

            this.logEvent(var5);
            byte var6 = 1;
            if(keyCode != this.nextKeyCode) {
               var6 = -1;
            }

            this.advanceRoute(var6);
            result = 1;
         } else {
            // All other keys go to the list view, and the result is 3.
            this.listView.handleKey(ev);
            result = 3;
         }
      }

      return result;
   }

   @Override
   public int handleEvent(MotionSample ev) {
      // Pointer results -4, -1 and any unlisted value give 4, and -2 gives 3. -3 is turned into a
      // key press with code 7 and handled through handleKey.
      int var2 = this.listView.handlePointer(ev);
      int var3;
      switch(var2) {
      case -4:
         var3 = 4;
         break;
      case -3:
         KeyPress var4 = KeyPress.of(7);
         var3 = this.handleKey(var4);
         break;
      case -2:
         var3 = 3;
         break;
      case -1:
         var3 = 4;
         break;
      default:
         var3 = 4;
      }

      return var3;
   }

   String buildSummary(int var1) {
      StringBuffer var2 = new StringBuffer();
      int var3 = var1;
      // Switches the route to the given alternative and leaves it selected.
      this.currentRoute.selectAlternative(var3);
      Vector var4 = mergeTransitSegments(this.currentRoute);
      int var5 = var4.size();

      for(int var6 = 0; var6 < var5; ++var6) {
         RouteStep var7 = (RouteStep)var4.elementAt(var6);
         // Significant steps are joined with the separator text, which is placed only between
         // entries.
         if(isSignificantStep(var7)) {
            if(var2.length() != 0) {
               appendSeparator(var2);
            }

            this.appendStep(var2, var7);
         }
      }

      // When no step qualifies, a leading type-2 step with an icon is still shown, so a route
      // whose steps were all filtered out can show its first transit step.
      if(var2.length() == 0 && var5 > 0) {
         RouteStep var9 = (RouteStep)var4.firstElement();
         if(var9.getType() == 2 && var9.getIconId() != 0L) {
            this.appendStep(var2, var9);
         }
      }

      return var2.toString();
   }

   @Override
   protected void updateContent() {
      // A route with an alternative already selected is shown directly: its list index is
      // remembered, and handleSelection renders it and hides this screen.
      int savedIndex = this.currentRoute.getSelectedAlternative();
      if(savedIndex != -1) {
         this.selectedIndex = this.offsetIndex(savedIndex);
         this.handleSelection(savedIndex);
      } else if(this.currentRoute instanceof SavedRoute) {
         this.handleSelection(0);
      } else if(this.mode == 2) {
         // Options mode shows the list built by buildRouteSummary and restores the mode-2
         // selection.
         this.listView = ComponentFactory.getInstance().createOptionList(this.buildRouteSummary(), this);
         this.restoreSelectedIndex();
      } else {
         // Otherwise the main menu is rebuilt: the map controller is reset if the map is showing,
         // the old view is disposed, the menu dialog is created and the mode-1 selection is
         // restored.
         this.setMode(1);
         if(this.host.getMapView().isShowing()) {
            this.host.getMapView().getController().reset();
         }

         if(this.listView != null) {
            this.disposeView(this.listView);
         }

         DialogModel config = this.buildMenu();
         this.listView = ComponentFactory.getInstance().createDialog(config, this);
         this.restoreSelectedIndex();
      }

   }

   @Override
   public void onStateChanged(Task var1) {
      // Finishes the task first. The menu is rebuilt only while visible and not in mode 2, and the
      // selected row index is kept.
      var1.finish();
      if(this.listView != null && this.isVisible() && this.mode != 2) {
         int var2 = this.listView.getSelectedIndex();
         DialogModel var3 = this.buildMenu();
         this.listView = ComponentFactory.getInstance().createDialog(var3, this);
         this.listView.setSelectedIndex(var2);
      }

   }

   public void applyTimeChange(TimeValue var1) {
      // Without a route there is nothing to copy, so an error is reported instead.
      if(this.currentRoute == null) {
         ErrorHandler.report();
      } else {
         Route var2 = this.currentRoute;
         this.previousRoute = var2;
         Route var3 = ((RouteEditable)this.previousRoute).copy();
         this.currentRoute = var3;
         this.currentRoute.setTime(var1);
      }

   }

   public void setRoute(Route route) {
      // Setting the same route again does nothing, so it is neither logged nor saved twice.
      if(this.currentRoute != route) {
         if(route.isNewSearch()) {
            this.callbacks.setTitle((String)null);
         }

         Route currentRoute = route;
         // A route of kind 6 is applied onto the backup when one exists. The message shown depends
         // on whether the resulting route's status is negative.
         if(route.getKind() == 6) {
            if(this.previousRoute != null) {
               route.applyTo(this.previousRoute);
               currentRoute = this.previousRoute;
            }

            if(currentRoute.getStatus() < 0) {
               this.callbacks.showMessage(ResourceStrings.getString(570));
            } else {
               this.callbacks.showMessage(ResourceStrings.getString(571));
            }
         }

         // The new route drops any backup and logs which endpoints and stops are present.
         this.previousRoute = null;
         this.currentRoute = currentRoute;
         if(currentRoute.hasAlternates()) {
            LayerFactory.track("ha");
         }

         if(currentRoute.getStartPoint() != null) {
            this.logRouteEvent("sa");
         }

         if(currentRoute.getEndPoint() != null) {
            this.logRouteEvent("ea");
         }

         if(currentRoute.getStopIds().length > 0) {
            this.logDetail("a", "", "");
         }

         // Both remembered selections are reset, and the route is persisted at once.
         this.selectedIndex = this.offsetIndex(0);
         this.selectedIndexAlt = 0;
         this.saveRoute();
      }
   }

   @Override
   public boolean onAction(int var1, int var2, Object var3) {
      boolean var10;
      // Command numbers match those attached by buildMenu and buildStepRow. Unknown commands
      // return false.
      switch(var1) {
      case 215:
         this.logRouteEvent("o");
         this.setMode(5);
         this.hide();
         this.callbacks.showOverview(this.currentRoute);
         var10 = true;
         break;
      case 216:
         this.logEvent("t");
         this.setMode(6);
         this.hide();
         this.host.getMapView().getController().showTimePicker(this.currentRoute.getTime(), null);
         var10 = true;
         break;
      case 217:
         // Choosing an alternative deletes the saved record first; the second argument is the
         // alternative index.
         clearSavedDirections();
         String var5 = "" + var2;
         this.logEvent(var5);
         this.handleSelection(var2);
         var10 = true;
         break;
      case 218:
         this.advanceRoute(-1);
         var10 = true;
         break;
      case 219:
         this.advanceRoute(1);
         var10 = true;
         break;
      case 220:
         this.logDetail("od", "", "");
         // Switches to mode 2, detaches and invalidates, so updateContent builds the options list
         // for mode 2.
         this.setMode(2);
         this.onDetach();
         this.invalidate();
         var10 = true;
         break;
      case 221:
         // Applies the edited options to a copy of the route, then returns to the main menu.
         this.commitRouteChanges();
         this.setMode(1);
         this.host.refresh();
         var10 = true;
         break;
      case 500:
         // Returns to the main menu and rebuilds it.
         this.setMode(1);
         this.invalidate();
         var10 = true;
         break;
      default:
         var10 = false;
      }

      return var10;
   }

   @Override
   protected void onDetach() {
      // Finishes any pending task before the base class detaches.
      if(this.pendingTask != null) {
         this.pendingTask.finish();
      }

      super.onDetach();
   }

   @Override
   public MenuItem2 getLeftCommand() {
      MenuItem2 var2;
      // BACK is offered only on the main menu and the options screen.
      switch(this.mode) {
      case 1:
      case 2:
         var2 = MenuItems.BACK;
         break;
      default:
         var2 = null;
      }

      return var2;
   }

   @Override
   public MenuItem2 getRightCommand() {
      MenuItem2 var2;
      // OK is offered on the options screen. Elsewhere, touch UIs get no right command and others
      // get MENU.
      switch(this.mode) {
      case 2:
         var2 = MenuItems.OK;
         break;
      default:
         if(AppContext.getInstance().isTouchUi()) {
            var2 = null;
         } else {
            var2 = MenuItems.MENU;
         }
      }

      return var2;
   }

   @Override
   public void onEnter() {
      // Logs leaving the options screen without changes, or a back action elsewhere.
      if(this.mode == 2) {
         this.logDetail("nc", "", "");
      } else {
         this.logEvent("b");
      }

      int var1 = this.computeResultCode();
      this.setMode(var1);
      // Mode 0 ends directions: the saved record is deleted and the route manager is cleared.
      if(this.mode == 0) {
         clearSavedDirections();
         this.host.getRouteManager().clear();
      }

   }

   public int getMode() {
      return this.mode;
   }

   public Route getRoute() {
      return this.currentRoute;
   }

   @Override
   public boolean isActive() {
      boolean var1;
      // Active in every mode except 1, 2 and unknown values.
      if(this.mode != 0 && this.mode != 3 && this.mode != 4 && this.mode != 5 && this.mode != 6 && this.mode != 7) {
         var1 = false;
      } else {
         var1 = true;
      }

      return var1;
   }

   public void saveRoute() {
      Storage var1 = platform.getStorage();
      if(this.currentRoute != null) {
         // Serializes the whole route into memory, then writes the bytes as one record. An
         // IOException is ignored and an OutOfMemoryError is logged.
         try {
            ByteArrayOutputStream var2 = new ByteArrayOutputStream();
            DataOutputStream var3 = new DataOutputStream(var2);
            this.currentRoute.write(var3);
            byte[] var4 = var2.toByteArray();
            var1.write(var4, "PROTO_SAVED_DIRECTIONS_DB");
         } catch (IOException var7) {
            ;
         } catch (OutOfMemoryError var8) {
            String var6 = "UI-DL save";
            Throwable var9 = var8;
            Logger.log(var6, var9);
         }
      } else {
         // A null route deletes the saved record rather than writing anything.
         clearSavedDirections();
      }

   }

   public boolean isNavigating() {
      boolean var1;
      // True only in modes 3 and 7.
      if(this.mode != 7 && this.mode != 3) {
         var1 = false;
      } else {
         var1 = true;
      }

      return var1;
   }

   protected DialogModel buildMenu() {
      Route var1 = this.currentRoute;
      ListRow var2 = LayerFactory.createHeader(var1, -1);
      Route var3 = this.currentRoute;
      ListRow var4 = LayerFactory.createSubheader(var3, -1, null);
      MenuHeader var5 = new MenuHeader(var2, var4);
      Vector var6 = new Vector();
      // Rows are added in this order: overview link (215), notice, transit header with time row
      // (216), section header, alternative rows, later and earlier links (219, 218) and the
      // options link (220).
      if(this.currentRoute.hasExtraRow()) {
         MenuItemBuilder var7 = new MenuItemBuilder();
         String var8 = ResourceStrings.getString(625);
         ItemKey var9 = ItemKey.create(var8, StyleConstants.LINK_TEXT);
         MenuItemBuilder var10 = var7.setLabel(var9);
         MenuItemBuilder var11 = var10.setCommand(215);
         var6.addElement(var11.build());
      }

      String var13 = this.currentRoute.getNotice();
      if(!TextUtil.isEmpty(var13)) {
         MenuItemBuilder var14 = new MenuItemBuilder();
         ItemKey var15 = ItemKey.create(var13, StyleConstants.NOTE_TEXT);
         MenuItemBuilder var16 = var14.setLabel(var15);
         var6.addElement(var16.build());
      }

      if(this.currentRoute.isTransit()) {
         ItemKey var18 = ItemKey.create(ResourceStrings.getString(812), StyleConstants.HEADER_TEXT);
         Vector var19 = new Vector();
         var19.addElement(var18);
         MenuItemBuilder var20 = (new MenuItemBuilder()).setLabel(var19);
         var6.addElement(var20.setLayout(2).build());
         TimeValue var22 = this.currentRoute.getTime();
         String var23 = describeArrival(var22);
         ItemKey var24 = ItemKey.create(var23, StyleConstants.LINK_TEXT);
         MenuItemBuilder var26 = (new MenuItemBuilder()).setLabel(TextFormatter.wrap(var24));
         MenuItemBuilder var27 = var26.setLayout(4);
         MenuItemBuilder var28 = var27.setCommand(216);

         try {
            // A missing clock icon is ignored, and the time row is still added without it.
            var28.setIcon(AppContext.getInstance().getResources().loadImage("ic_maps_clock"));
         } catch (IOException var34) {
            ;
         }

         var6.addElement(var28.build());
      }

      ItemKey var36 = ItemKey.create(ResourceStrings.getString(118), StyleConstants.HEADER_TEXT);
      MenuItemBuilder var37 = (new MenuItemBuilder()).setLabel(var36);
      var6.addElement(var37.setLayout(2).build());
      int var39 = this.currentRoute.getKind();
      // Alternative rows appear only for routes of kind 0, one per alternative, each built by
      // buildStepRow.
      if(var39 == 0) {
         for(int var40 = 0; var40 < this.currentRoute.getAlternativeCount(); ++var40) {
            ListRow stepRow = this.buildStepRow(var40);
            var6.addElement(stepRow);
         }
      }

      if(this.currentRoute.isTransit()) {
         // Later and earlier rows use touch-specific strings on touch UIs. Later maps to command
         // 219 (one step forward) and earlier to 218 (one step back).
         boolean var42 = platform.isTouchUi();
         String var43;
         if(var42) {
            var43 = ResourceStrings.getString(853);
         } else {
            var43 = ResourceStrings.getString(832);
         }

         ItemKey var44 = ItemKey.create(var43, StyleConstants.LINK_TEXT);
         MenuItemBuilder var45 = (new MenuItemBuilder()).setLabel(var44);
         MenuItemBuilder var46 = var45.setCommand(219);
         var6.addElement(var46.setLayout(4).build());
         boolean var50 = platform.isTouchUi();
         String var51;
         if(var50) {
            var51 = ResourceStrings.getString(852);
         } else {
            var51 = ResourceStrings.getString(831);
         }

         ItemKey var52 = ItemKey.create(var51, StyleConstants.LINK_TEXT);
         MenuItemBuilder var53 = (new MenuItemBuilder()).setLabel(var52);
         MenuItemBuilder var54 = var53.setCommand(218);
         var6.addElement(var54.setLayout(4).build());
      }

      Vector var56 = this.getStopEntries();
      // The options link is added only when the route has stop entries.
      if(!var56.isEmpty()) {
         ItemKey var57 = ItemKey.create(ResourceStrings.getString(540), StyleConstants.LINK_TEXT);
         MenuItemBuilder var58 = new MenuItemBuilder();
         MenuItemBuilder var59 = var58.setLabel(var57);
         MenuItemBuilder var60 = var59.setCommand(220);
         var6.addElement(var60.setLayout(4).build());
      }

      return new DialogModel(null, var5, var6, null);
   }

   public RouteSpec buildRouteSummary() {
      // Each stop entry yields an id, a value resolved against the route's saved options, and a
      // row. commitRouteChanges reads the ids and values arrays back.
      Vector var1 = this.getStopEntries();
      int var2 = var1.size();
      int[] var3 = new int[var2];
      int[] var4 = new int[var2];
      Vector var5 = new Vector(var2);
      ProtoMessage[] var6 = this.currentRoute.getOptions();

      for(int var7 = 0; var7 < var2; ++var7) {
         ProtoMessage var8 = (ProtoMessage)var1.elementAt(var7);
         int var9 = var8.getInt(1);
         var3[var7] = var9;
         int var10 = var3[var7];
         int var11 = resolveIndex(var8, var6, var10);
         var4[var7] = var11;
         int var12 = var8.getInt(3);
         String var13 = var8.getString(2);
         // Type 0 gives a plain row, and type 1 gives a choice dialog labelled from field 6 of
         // each field-4 sub-message. Other types add no row.
         if(var12 == 0) {
            ItemKey var14 = ItemKey.create(var13, StyleConstants.PRIMARY_TEXT);
            var5.addElement((new MenuItemBuilder()).setLabel(var14).build());
         } else if(var12 == 1) {
            int var16 = var8.getCount(4);
            Vector var17 = new Vector(var16);

            for(int var18 = 0; var18 < var16; ++var18) {
               ProtoMessage var19 = var8.getMessageAt(4, var18);
               String var20 = var19.getString(6);
               ItemKey var21 = ItemKey.create(var20, StyleConstants.CHOICE_TEXT);
               var17.addElement((new MenuItemBuilder()).setLabel(var21).build());
            }

            DialogModel var23 = new DialogModel(0, var13, null, var17, null, null);
            var5.addElement(var23);
         }
      }

      // Uses the same title string as the options link in buildMenu.
      String var24 = ResourceStrings.getString(540);
      return new RouteSpec(var24, var3, var4, var5);
   }
}
