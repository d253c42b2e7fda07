/*
 * Shows a list of location choices as a map layer plus a dialog. The list comes either from a
 * given RouteListRequest (showFeatures, showFeatureList) or from a RouteDirections whose origin or
 * destination via points are turned into Route entries (loadLocation). The inherited model is
 * treated as a RouteListRequest: onEnter builds the dialog from it, and onResult reacts to the
 * chosen row. In location modes 1 to 3, useSaved and singleSource decide whether the user picks
 * from origin vias, destination vias or both in turn. The picks are then written back into the
 * RouteDirections and saved, so loadLocation must run before these modes use location.
 */
package app.browser2;

import logging.Logger;
import app.core.AppContext;
import app.dialog.HeaderModel;
import app.dialog.DialogModel;
import dialog.ViewHandle;
import app.factory.ComponentFactory;
import app.geo.GeoPoint;
import app.input.KeyPress;
import app.map.MapView;
import app.model.LocationInfo;
import app.model.ListSelection;
import app.model.RecentList;
import app.model.RouteDirections;
import app.model.RouteListener;
import app.model.RouteListRequest;
import app.model.Route;
import app.model.StringTable;
import app.model.Waypoint;
import app.ui4.CanvasBounds;
import app.ui4.ComponentBuilder;
import app.ui4.ComponentSpec;
import app.ui4.CharMapper;
import app.ui4.MapController;
import app.ui4.NamedKey;
import app.ui4.NavigationView2;
import app.ui4.TypeTag;
import html.TextUtil;

import java.util.Vector;

public class LocationResultsLayer extends AbstractItemPanel {

   /**
    * Marker style index passed to CharMapper; the constructor replaces the zero default with the
    * device type.
    */
   private int styleIndex = 0;
   /**
    * Mode 0 is the default, modes 1 to 3 are location modes (isLocationMode), and mode 4 makes
    * onResult pass the chosen route to onSelected.
    */
   private int mode;
   /**
    * Spans computed by computeExtent and passed to host.setViewport when a list is shown with
    * recenter.
    */
   private int extentWidth;
   private int extentHeight;
   /**
    * When true, choices come from the origin vias and a pick goes to selectedFirst; when false,
    * they come from the destination vias and selectedSecond.
    */
   private boolean useSaved;
   /**
    * False only in mode 1 when both origin and destination vias exist, which makes the user pick
    * twice; otherwise a single round.
    */
   private boolean singleSource;
   /**
    * Picks kept across the two rounds and written to location as head and tail.
    */
   private Waypoint selectedFirst;
   private Waypoint selectedSecond;
   /**
    * Set only by showFeatures and called by onResult in mode 4.
    */
   private RouteListener onSelected;

   RouteDirections location;
   /**
    * Recent list opened under the name "locationMemory"; generic waypoints the user picks are
    * added to it.
    */
   private RecentList memory;

   public LocationResultsLayer(MapController mapController,
         MapView mapView, NavigationView2 navView,
         ListSelection model, int devType) {
      super(mapController, mapView, navView, model);
      styleIndex = devType;
      memory = RecentList.open("locationMemory");
   }

   /**
    * Converts the current side's via waypoints into Route entries (coordinates, name, query, two
    * empty strings, byte 2) and shows them without recentering. A null via array gives an empty
    * request. Requires location to be set.
    */
   private void loadLocations() {
      Waypoint[] waypoints;
      if (useSaved) {
         waypoints = location.getOriginVias();
      }
      else {
         waypoints =
               location.getDestinationVias();
      }
      if (waypoints == null) {
         waypoints = new Waypoint[0];
      }
      Route[] group =
            new Route[waypoints.length];
      for (int i = 0; i < waypoints.length; i++) {
         group[i] =
               new Route(waypoints[i]
                     .getCoordinates(),
                     waypoints[i].getName(),
                     waypoints[i].getQuery(), "",
                     "", (byte) 2);
      }
      showFeatureList(new RouteListRequest(group,
            null, null, 3),
            false, mode);
   }

   /**
    * Takes the minimum and maximum coordinates over every item that has a location and stores
    * their spans; items without one are skipped. For example, longitudes 10 and 40 give
    * extentWidth 30.
    */
   private void computeExtent() {
      int west = Integer.MAX_VALUE;
      int east = Integer.MIN_VALUE;
      int north = Integer.MIN_VALUE;
      int south = Integer.MAX_VALUE;
      for (int i = 0; i < model.getCount(); i++) {
         LocationInfo location =
               model.getItem(i);
         GeoPoint point = location.getLocation();
         if (point != null) {
            west = Math.min(point.getLatitude(), west);
            east = Math.max(point.getLatitude(), east);
            south = Math.min(point.getLongitude(), south);
            north = Math.max(point.getLongitude(), north);
         }
      }
      extentWidth = north - south;
      extentHeight = east - west;
   }

   /**
    * Logs the mode letter and the item count each time a new list is shown.
    */
   private void logState() {
      Logger.log((short) 56, "s", Logger
            .format(new String[] { "m=" + modeName(),
                  "c="
                        + model.getCount() }));
   }

   /**
    * Maps mode 0 to "s" and every other mode to "w" for the log entries.
    */
   private String modeName() {
      return isDefaultMode() ? "s" : "w";
   }

   /**
    * In location modes, adds a header with an instruction chosen by useSaved. A multi-entry
    * request gets one row per non-bicycling route, with action 100 and the route's model index as
    * data, so skipped routes leave gaps and the data still names the model position. A
    * single-entry request gets summary rows instead.
    */
   private DialogModel buildModel() {
      HeaderModel content = null;
      if (isLocationMode()) {
         String instruction;
         if (useSaved) {
            instruction =
                  StringTable.getString(145);
         }
         else {
            instruction =
                  StringTable.getString(144);
         }
         content =
               new HeaderModel(new ComponentBuilder()
                     .add(
                           NamedKey.createHidden(
                                 instruction,
                                 TypeTag.LABEL))
                     .build(), null);
      }
      Vector items = new Vector();
      RouteListRequest locations =
            getRequest();
      if (!isSingleEntry()) {
         for (int i = 0; i < getRequest()
               .getCount(); i++) {
            Route location =
                  (Route) locations
                        .getItem(i);
            if (!location
                  .isBicycling()) {
               // Falls back to getLabel when getLabels is null or empty.
               String label =
                     location.getLabels();
               items.addElement(createResult(
                     label != null && !"".equals(label)
                           ? label
                           : location.getLabel(),
                     100,
                     i));
            }
         }
      }
      else {
         // This row has action -1, which onResult does not handle, so it is display only.
         if (locations.getCount() == 0) {
            String pattern =
                  StringTable
                        .getString(737);
            items.addElement(createResult(
                  TextUtil.format(pattern, locations
                        .getName()),
                  -1,
                  -1));
         }
         // Group key row with action 100 and data -1; onResult keeps the current index for
         // single-entry lists.
         items.addElement(createResult(locations
               .getGroupKey(),
               100,
               -1));
         if (locations.getCount() == 1) {
            String pattern =
                  StringTable
                        .getString(738);
            items.addElement(createResult(
                  TextUtil.format(pattern, locations
                        .getName()),
                  101,
                  -1));
         }
         else if (locations.getCount() > 1) {
            String pattern =
                  StringTable
                        .getString(736);
            items.addElement(createResult(
                  TextUtil.format(pattern, locations
                        .getName(),
                        String.valueOf(locations
                              .getCount())),
                  101,
                  -1));
         }
      }
      DialogModel result =
            new DialogModel(
                  2,
                  StringTable.getString(143),
                  content, items, null, null);
      // The dialog style follows the side being chosen: 3 for origin vias, 4 for destination vias.
      if (isLocationMode()) {
         result.style =
               useSaved ? 3
                     : 4;
      }
      return result;
   }

   /**
    * Logs "b" when the list is left through reset, otherwise the selected model index.
    */
   private void logResult(boolean timeout) {
      String parameter;
      if (timeout) {
         parameter = "b";
      }
      else {
         parameter = String.valueOf(model.getIndex());
      }
      Logger.log((short) 56, "e", Logger
            .format(new String[] { "m=" + modeName(),
                  "r=" + parameter }));
   }

   @Override
   public boolean isEnabled() {
      return false;
   }

   public RouteListRequest getRequest() {
      return (RouteListRequest) model;
   }

   /**
    * The separator is a single space in test mode and " loc: " otherwise.
    */
   public String describe() {
      String label = AppContext.getInstance().isTestMode() ? " " : " loc: ";
      return getRequest().getDescription() + label + getLocationLabel();
   }

   public int getMode() {
      return mode;
   }

   public boolean isDefaultMode() {
      return mode == 0;
   }

   /**
    * Returns the group key for a single-entry request, otherwise getLabels of the Route at the
    * model's current index.
    */
   public String getLocationLabel() {
      String result;
      if (isSingleEntry()) {
         result = getRequest()
               .getGroupKey();
      }
      else {
         int index = model.getIndex();
         result =
               ((Route) model
                     .getItem(index))
                     .getLabels();
      }
      return result;
   }

   public RouteDirections getLocation() {
      return location;
   }

   /**
    * The glyph ignores kind; it depends on started, visibility, styleIndex and grade.
    */
   @Override
   protected char pickGlyph(boolean visible, byte grade,
         int kind) {
      return CharMapper.getMarkerGlyph(started, visible, -1,
            styleIndex, grade);
   }

   @Override
   public int sizeOf(LocationInfo location) {
      return 0;
   }

   protected ComponentSpec createResult(String text,
         int kind, int count) {
      return new ComponentBuilder()
            .add(
                  NamedKey.createHidden(text,
                        TypeTag.LIST_ITEM))
            .setActionId(kind).setActionData(
                  count)
            .setFocusable(true).build();
   }

   /**
    * For a RouteListRequest, calls updateState only if every item has kind 2; the first other kind
    * returns without updating. An empty request also updates.
    */
   @Override
   protected void bindModel(ListSelection model) {
      this.model = model;
      if (model instanceof RouteListRequest) {
         for (int i = 0; i < model.getCount(); i++) {
            if (model.getItem(i).getKind() != 2) {
               return;
            }
         }
         updateState();
      }
   }

   /**
    * Mode 2 starts on origin vias. Mode 1 starts on origin vias if any exist and needs a second
    * round only when both sides exist. Other modes use destination vias in one round. For example,
    * mode 1 with both sides gives useSaved true and singleSource false.
    */
   public void loadLocation(RouteDirections directions,
         int mode) {
      location = directions;
      this.mode = mode;
      selectedFirst = null;
      selectedSecond = null;
      useSaved = mode == 2;
      if (mode == 1) {
         boolean origin = location.getOriginVias() != null;
         boolean destination =
               location.getDestinationVias() != null;
         useSaved = origin;
         singleSource = !origin || !destination;
      }
      else {
         singleSource = true;
      }
      loadLocations();
   }

   /**
    * onSelected is assigned after showFeatureList, which clears it; the reverse order would lose
    * the callback.
    */
   public void showFeatures(RouteListRequest locations,
         RouteListener onSelected, int mode) {
      showFeatureList(locations, false, mode);
      this.onSelected = onSelected;
   }

   /**
    * A null request only updates mode. Otherwise the model is replaced, logged and set to item 0,
    * optionally recentered, the callback is cleared and the overlay reset before goToFirst.
    */
   public void showFeatureList(RouteListRequest locations,
         boolean recenter, int mode) {
      this.mode = mode;
      if (locations != null) {
         setModel(locations);
         logState();
         setCurrentIndex(0);
         // Follow is cancelled first; the view is then centred on item 0 and sized from
         // computeExtent.
         if (recenter) {
            computeExtent();
            host.cancelFollow();
            host.setCenter(getCurrentItem()
                  .getLocation());
            host.setViewport(extentWidth,
                  extentHeight);
         }
         onSelected = null;
         clearOverlay();
         goToFirst();
      }
   }

   /**
    * Acts only while the model priority is 3. Key 100 takes the chosen row; key 101 marks the
    * request preloaded and opens the layer bubble; other keys are not handled.
    */
   @Override
   public boolean onResult(int key, int index, Object data) {
      if (model.getPriority() != 3) {
         return false;
      }
      switch (key) {
      case 100:
         if (!isSingleEntry() && model.getPriority() == 3) {
            setCurrentIndex(index);
         }
         // The row index also indexes the current side's via array, so rows must keep the order
         // loadLocations built.
         if (isLocationMode()) {
            Waypoint waypoint;
            if (useSaved) {
               waypoint =
                     location
                           .getOriginVias()[index];
               selectedFirst = waypoint;
            }
            else {
               waypoint =
                     location
                           .getDestinationVias()[index];
               selectedSecond = waypoint;
            }
            // Only generic waypoints are remembered.
            if (waypoint != null && waypoint.isGeneric()) {
               memory.add(waypoint);
            }
            // In the last round, the picks are written as head and tail and saved. In the first of
            // two rounds, the origin pick is logged, the destination vias are loaded and the layer
            // stays open. Example: in mode 1 with both sides, the first pick sets selectedFirst,
            // and the second sets selectedSecond and saves both.
            if (singleSource || !useSaved) {
               if (selectedFirst != null) {
                  location
                        .setHead(selectedFirst);
               }
               if (selectedSecond != null) {
                  location.setTail(selectedSecond);
               }
               location.save();
            }
            else {
               logResult(false);
               useSaved = false;
               loadLocations();
               return true;
            }
         }
         // After the final choice the map display handles the action, mode 4 passes the current
         // route to onSelected, and the layer is removed.
         logResult(false);
         host.getMapDisplay().handleLayerAction(host.getNavigator(), this);
         if (onSelected != null && mode == 4) {
            onSelected.onRoute((Route) model
                  .getCurrentItem());
         }
         host.getMapDisplay().removeAndHideLayer(this);
         return true;
      case 101:
         getRequest().setPreloaded(true);
         host.getMapDisplay().showLayerBubble(host, this);
         host.getMapDisplay().removeAndHideLayer(this);
         return true;
      default:
         return false;
      }
   }

   @Override
   protected boolean handleKey(KeyPress key) {
      // A key whose repeat count is 8 resets the layer; '*' is consumed without effect; other keys
      // fall through.
      if (key.getRepeatCount() == 8) {
         reset();
         return true;
      }
      else if (key.asChar() == '*') {
         return true;
      }
      return false;
   }

   @Override
   protected void layoutItems() {
   }

   @Override
   public int getViewType() {
      return 5;
   }

   @Override
   public int extentOf(LocationInfo location) {
      return 0;
   }

   @Override
   protected void drawCurrent(CanvasBounds bounds) {
   }

   /**
    * In the second round of a two-round pick, goes back to the origin vias; otherwise shows the
    * layer details and removes the layer.
    */
   @Override
   public void reset() {
      logResult(true);
      if (isLocationMode() && !singleSource
            && !useSaved) {
         useSaved = true;
         loadLocations();
      }
      else {
         host.getMapDisplay().showLayerDetails(host, this);
         host.getMapDisplay().removeAndHideLayer(this);
      }
   }

   @Override
   protected void onClick() {
      // A hit under the projection centre selects that item and advances; no hit drops the
      // priority to 0 and updates state.
      int index = findIndexAt(projection.getCenter());
      if (index != -1) {
         model.setIndex(index);
         goToNext();
      }
      else {
         model.setPriority((byte) 0);
         updateState();
      }
   }

   @Override
   protected ViewHandle createCursor() {
      return null;
   }

   /**
    * True for a non-deferred request with a group, which makes buildModel show summary rows
    * instead of one row per route.
    */
   public boolean isSingleEntry() {
      RouteListRequest locations =
            getRequest();
      return !locations.isDeferred()
            && locations.hasGroup();
   }

   @Override
   protected void onEnter() {
      // Passes this layer with the dialog; onResult handles its row actions 100 and 101.
      activeCursor =
            ComponentFactory
                  .getInstance().createDialog(
                        buildModel(), this);
   }

   public boolean isLocationMode() {
      return mode == 1 || mode == 2 || mode == 3;
   }
}
