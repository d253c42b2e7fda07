/*
 * Shows one route-like node (a DirectionsRoute, DriveSegment, WalkSegment or FileEntry) as a list
 * of steps over the map, and drives both the list and the map from that node. The node is the
 * panel's model: mode checks test its class, and that choice decides the titles, the labels and
 * the polyline sources. onEnter builds a dialog from createMenu, whose rows come from
 * buildCommandList and buildRowParts. Keys, clicks and dialog results go through moveSelection,
 * which updates the map and the model index. When the model changes, switchView resets zoom and
 * selection, and saveModel writes the node to storage under the layer key.
 */
package app.browser2;

import logging.Logger;
import app.ui3.DirectionsController;
import app.ui3.MainController;
import app.ui3.Result;

import app.model.DirectionsRoute;
import app.model.DriveSegment;
import app.model.EndpointPair;
import app.model.FavoritesManager;
import app.model.FileEntry;
import app.model.ItemGroup;
import app.model.ListSelection;
import app.model.LocationInfo;
import app.model.ProtoWrapper;
import app.model.RouteDirections;
import app.model.RouteElement;
import app.model.RouteItem;
import app.model.Waypoint;
import app.model.RouteStore;
import app.model.StringTable;
import app.model.WalkSegment;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import app.ui4.ComponentBuilder;
import app.ui4.ComponentSpec;
import app.ui4.DistanceFormatter;
import app.ui4.GlyphCache;
import app.ui4.LabelText;
import app.ui4.MapController;
import app.ui4.NamedKey;
import app.ui4.NavigationView2;
import app.ui4.PolylineSource;
import app.ui4.LayoutSource;
import app.ui4.SettingsKeys;
import app.ui4.StyledStringUtil;
import app.ui4.TextSpan;
import app.ui4.TileProvider;
import app.ui4.TileSizeProvider;
import app.ui4.TimeFormat;
import app.ui4.TypeTag;
import app.ui4.UiHelper;

import app.core.AppContext;
import app.core.PersistentStore;
import app.dialogs.ActionArgs;
import app.dialog.HeaderModel;
import app.dialog.DialogModel;
import dialog.ViewHandle;
import dialog.ViewFactory;
import app.panel.SelectableModel;
import app.factory.ComponentFactory;
import app.geo.GeoPoint;
import app.geo.ZoomLevel;
import app.text.GlyphProvider;
import app.text.Image;
import app.input.ItemException;
import app.input.KeyPress;
import app.input.MenuItem2;
import app.settings.LocationManager2;
import app.map.MapView;
import streetview.Analytics;
import streetview.PanoramaLink;
import app.tags.ProtoMessage;
import app.io.Storage;
import html.TextUtil;
import timing.TripTime;

public class DetailView extends AbstractItemPanel {
  /**
   * Snapshot of the route's delay, taken in onEnter; hasSelection compares against it and
   * buildSizeText uses it as a base duration, with -1 as a special case.
   */
  private int cachedCount;
  /**
   * Description recorded by switchView or result 205; hasSelection reports a change when the
   * current node no longer matches it.
   */
  private String lastDescription = null;
  /**
   * Stays false until onShown runs, so scrollPosition reports -1 before the panel is first shown.
   */
  boolean ready = false;
  /**
   * -1 means the id has not been fetched; getCachedOffset fills it lazily.
   */
  private int cachedOffset = -1;
  /**
   * Source of the best location fix, used by doReplace and by the start-here menu check; it may be
   * null.
   */
  LocationManager2 locator;

  public DetailView(MapController mapController, MapView mapView, NavigationView2 directionsView,
      LocationManager2 locationManager2) {
    super(mapController, mapView, directionsView);
    this.locator = locationManager2;
  }

  public DetailView(MapController mapController, MapView mapView, NavigationView2 directionsView,
      LocationManager2 locationManager2, ListSelection listSelection) {
    super(mapController, mapView, directionsView, listSelection);
    this.locator = locationManager2;
  }

  /**
   * Maps the dialog cursor's row to an item index by removing the header rows counted by
   * offsetBase. For example, cursor row 5 with an offset of 3 gives item 2, as long as the model
   * has more than 2 items; rows outside the item range give -1.
   */
  private int selectedIndex() {
    int index = activeCursor.getSelectedIndex() - offsetBase();
    if (index < 0 || index >= getModel().getCount())
      return -1;
    return index;
  }

  /**
   * Opens a panorama browser with one link per item, but only when the selected row's owner is
   * locked; otherwise it returns false and nothing is opened.
   */
  private boolean buildPanoramaLinks() {
    if (!hasSelectedRow())
      return false;

    Analytics.logRetry();
    // Neighbours for each link come from the node's point array, indexed by the owner's index, not
    // by the item's position in the list.
    GeoPoint[] path = currentNode().getPoints();
    int count = model.getCount();
    PanoramaLink[] result = new PanoramaLink[count];

    for (int i = 0; i < count; i++) {
      RouteItem route = (RouteItem) model.getItem(i);
      int segmentIndex = route.getOwner().getIndex();
      // At either end of the point array the missing neighbour is null; owner index 0 has no
      // previous point, for example.
      GeoPoint nextCoord =
          (segmentIndex + 1 < path.length) ? path[(route.getOwner().getIndex() + 1)] : null;
      GeoPoint prevCoord =
          (segmentIndex - 1 >= 0) ? path[(route.getOwner().getIndex() - 1)] : null;

      StringBuffer subLabel = new StringBuffer();
      // The positional sub-label is built only on non-touch UIs and is left empty on touch.
      if (!AppContext.getInstance().isTouchUi()) {
        appendIndexed(subLabel, i);
        appendFlags(subLabel, false, false, true, false);
      }
      // Passing true makes lineHelp skip the "N. " flag prefix and use describeItem's non-brief
      // form, so the link gets a short name.
      String shortName = lineHelp(route, true).first;
      result[i] =
          new PanoramaLink(route.getLocation(), route.getOwner().getTag(), shortName, subLabel.toString(), prevCoord,
              nextCoord);
    }
    // The browser opens at the current model index, so the selected step is shown first.
    host.getNavigator().openPanorama(model.getIndex(), result);
    return true;
  }

  /**
   * Asks the host to show a route that ends at this node's tail, with the other arguments left
   * null; it is reached from the tab row's action 604.
   */
  private void notifyRouteChanged() {
    host.showRoute(null, currentNode().getTail(), null);
  }

  /**
   * Fills the primary and secondary text vectors for one form-mode row. It returns 1 when a status
   * label was placed before the text and 0 otherwise, and buildRowParts uses that as the row gap.
   */
  private int appendItemText(Vector text1, Vector text2, int index, boolean isFocused) {
    FileEntry fileNode = currentFormNode();
    RouteItem route = (RouteItem) fileNode.getItem(index);
    String statusLabel = fileNode.describeNode(route);
    int textSpacing = 0;
    if (statusLabel != null) {
      textSpacing += 1;
      // The status label takes the focused style variant when the row is the focused cursor row.
      text1.addElement(NamedKey.createHidden(statusLabel, isFocused ? TypeTag.STATUS_FOCUSED
                                                                    : TypeTag.STATUS));
    }

    NonBlankPair rowParts = lineHelp(route, false);
    if (rowParts.hasFirst())
      StyledStringUtil.appendSegment(text1, NamedKey.createHidden(rowParts.first,
          styleFor(isFocused)));
    if (rowParts.hasSecond())
      StyledStringUtil.appendSegment(text2, NamedKey.createHidden(rowParts.second,
          styleAltFor(isFocused)));
    return textSpacing;
  }

  // Placeholder endpoints are rebuilt as plain copies before they are reused.
  private Waypoint normalizedRange(Waypoint path) {
    // Only current-location waypoints are rebuilt as fixed points that keep the name and panorama
    // id; every other waypoint is returned as the same instance.
    if (path.isCurrentLocation())
      return Waypoint.withNames(Waypoint.ofPoint(path.getCoordinates()),
          path.getName(), path.getStreetViewPanoramaId());
    return path;
  }

  /**
   * Picks a title by the node's concrete class and falls back to a string-table entry when the
   * label is empty. Any class other than the first three is cast to DirectionsRoute.
   */
  private static String describeNode(RouteDirections routeNode) {
    String titleText;
    if (routeNode instanceof FileEntry) {
      FileEntry fileEntry = (FileEntry) routeNode;
      // The label gets a trailing space so it can sit in front of the number; the later trim
      // removes stray whitespace when the fallback is used.
      String sourceTitle =
          (!TextUtil.isEmpty(fileEntry.getLabel())) ? (fileEntry.getLabel() + " ") : StringTable
              .getString(830);
      titleText =
          TextUtil.format(StringTable.getString(827),
              sourceTitle, String.valueOf(fileEntry.getActiveIndex() + 1)).trim();
    } else if (routeNode instanceof DriveSegment) {
      DriveSegment driveNode = (DriveSegment) routeNode;
      titleText =
          (!TextUtil.isEmpty(driveNode.getLabel())) ? driveNode.getLabel() : StringTable.getString(905);
    } else if (routeNode instanceof WalkSegment) {
      WalkSegment walkNode = (WalkSegment) routeNode;
      titleText =
          (!TextUtil.isEmpty(walkNode.getLabel())) ? walkNode.getLabel() : StringTable.getString(66);
    } else {
      DirectionsRoute routeNodeCast = (DirectionsRoute) routeNode;
      titleText =
          (!TextUtil.isEmpty(routeNodeCast.getLabel())) ? routeNodeCast.getLabel() : StringTable
              .getString(165);
    }
    return titleText;
  }

  /**
   * Prefers a formatted time from the extras. Only when that is empty and the waypoint is enabled
   * does it format the count as a duration. Otherwise it returns whatever formatTime produced.
   */
  private static String describeTarget(ProtoWrapper waypoint) {
    String timeLabel = TimeFormat.formatTime(waypoint.getExtras());
    if (!TextUtil.isEmpty(timeLabel))
      timeLabel = TextUtil.format(StringTable.getString(775), timeLabel);
    else if (waypoint.isEnabled())
      timeLabel =
          TextUtil.format(StringTable.getString(776),
              TimeFormat.formatDuration(waypoint.getCount()));
    return timeLabel;
  }

  /**
   * Header component for the menu dialog, labelled with the node's head and tagged with nodeId as
   * its row count.
   */
  public static ComponentSpec createNodeCommand(RouteDirections node,
                                                           int nodeId) {
    return new ComponentBuilder()
        .setItems(StyledStringUtil.single(NamedKey.createHidden(LabelText.formatLabel(node.getHead()),
            TypeTag.TITLE)))
        .setLeftEdge(
            TextSpan.ofText(UiHelper.glyphToString('s'),
                UiHelper.getInstance().getMainLayout()))
        .setRowCount(nodeId).build();
  }

  /**
   * Footer component: the node's tail label as a title, followed by the tag segments from
   * buildLabels.
   */
  public static ComponentSpec createEditCommand(RouteDirections node, int nodeId,
                                                           Vector tagList) {
    Vector headerText = new Vector();
    StyledStringUtil.appendSegment(
        headerText,
        NamedKey.createHidden(LabelText.formatLabel(node.getTail()),
            TypeTag.TITLE));
    StyledStringUtil.appendAll(headerText, tagList);
    return new ComponentBuilder()
        .setItems(headerText)
        .setLeftEdge(
            TextSpan.ofText(UiHelper.glyphToString('e'),
                UiHelper.getInstance().getMainLayout())).setRowCount(nodeId).build();
  }

  /**
   * Detailed text for a form in editing mode, with lines joined by '\n'. Only the first field of
   * the pair is set. An item that is neither primary nor secondary yields an empty first string.
   */
  private NonBlankPair buildLineHelp(RouteItem waypoint) {
    ProtoWrapper descriptor = waypoint.getOwner();
    StringBuffer detailBuffer = new StringBuffer();
    if (waypoint.isPrimary()) {
      detailBuffer.append(descriptor.getText());
      if (!TextUtil.isEmpty(descriptor.getNote())) {
        detailBuffer.append('\n');
        detailBuffer.append(TextUtil.format(
            StringTable.getString(146), descriptor.getNote()));
      }
      detailBuffer.append('\n');

      // The address line uses a different format depending on whether a definition time or
      // duration could be produced.
      String definition = describeDefinition(descriptor);
      if (TextUtil.isEmpty(definition)) {
        detailBuffer.append(TextUtil.format(
            StringTable.getString(777), descriptor.getAddress()));
      } else
        detailBuffer.append(TextUtil.format(
            StringTable.getString(779), definition,
            descriptor.getAddress()));
    } else if (waypoint.isSecondary()) {
      // For secondary items a time is preferred; the distance line is added only when there is no
      // time and the distance is positive.
      String timeText = describeName(descriptor);
      if (!TextUtil.isEmpty(timeText))
        detailBuffer.append(TextUtil.format(
            StringTable.getString(772), timeText,
            descriptor.getName()));
      else {
        detailBuffer.append(TextUtil.format(
            StringTable.getString(770), descriptor.getName()));
        if (descriptor.getDistance() > 0) {
          detailBuffer.append('\n');
          detailBuffer.append(DistanceFormatter.formatDistance(descriptor.getDistance(),
              currentFormNode().getTravelMode()));
        }
      }
    }
    NonBlankPair labelPair = new NonBlankPair();
    labelPair.first = detailBuffer.toString();
    return labelPair;
  }

  /**
   * Chooses the text pair for one row. sourceFlag true asks for the short form used by panorama
   * links: no flag prefix and the non-brief describeItem. A null owner gives an empty pair.
   */
  private NonBlankPair lineHelp(RouteItem route, boolean sourceFlag) {
    ProtoWrapper descriptor = route.getOwner();
    NonBlankPair labelPair = new NonBlankPair();
    if (descriptor != null) {
      // Tertiary items with a dwell are read as ItemGroups, and their secondary text is the total
      // duration, or the total distance when there is no duration.
      if (route.isTertiary() && route.hasDwell()) {
        ItemGroup group = (ItemGroup) route;
        labelPair.first =
            TextUtil.format(StringTable.getString(906),
                descriptor.getAddress());
        if (group.getTotalCount() > 0)
          labelPair.second = TimeFormat.formatDuration(group.getTotalCount());
        else if (group.getTotalSize() > 0)
          labelPair.second = DistanceFormatter.formatDistance(group.getTotalSize(), currentFormNode()
              .getTravelMode());
      } else {
        // The detailed builder is used only for primary and secondary items of a form while rich
        // snippets are supported.
        if (isEditingForm() && (route.isPrimary() || route.isSecondary()))
          labelPair = buildLineHelp(route);
        else
          labelPair = describeItem(route, !sourceFlag);
        // Prefixes the row number, e.g. flags "3" turns "Main St" into "3. Main St".
        if (route.hasFlags() && !sourceFlag)
          labelPair.first = route.getFlags() + ". " + labelPair.first;
      }
    }

    return labelPair;
  }

  /**
   * Sets the model index and updates the map. Map work happens only for an in-range index with
   * isInitialFocus set; the model index and updateState always run, even for -1.
   */
  private void moveSelection(int index, boolean isInitialFocus,
                             boolean supportsRange) {
    int startIndex = 0;
    RouteStore listModel = (RouteStore) this.model;
    if (index >= 0 && index < this.model.getCount() && isInitialFocus) {
      if (supportsRange) {
        // The range animation runs from the previous selection to the new one. Both are mapped
        // through indexOf into the store's point list; without a previous selection, both ends are
        // treated as 0.
        int previousIndex = this.model.getIndex();
        int endRange;
        if (previousIndex != -1) {
          startIndex = listModel.indexOf(previousIndex);
          endRange = listModel.indexOf(index);
        } else
          endRange = 0;
        // When both ends map to the same point, the map just selects the node; otherwise it
        // animates across the points, with the step count as the distance between the old and new
        // item indices, e.g. moving from 2 to 5 gives 3.
        if (startIndex == endRange)
          host.selectNode(nodeAt(index));
        else
          host.animateRange(listModel.getPoints(), startIndex, endRange,
              Math.abs(previousIndex - index));
      } else
        host.selectNode(nodeAt(index));
      Logger.log((short) 18, "dd", String.valueOf(index));
    }
    this.model.setIndex(index);
    updateState();
  }

  /**
   * Fits the map to a new node and restores a selection. Without initial focus, the item under the
   * map centre is kept selected, when there is one.
   */
  private void switchView(ListSelection newModel, boolean isInitialFocus) {
    int currentIndex = 0;
    if (!isInitialFocus)
      currentIndex = findIndexAt(projection.getCenter());

    RouteStore newNode = (RouteStore) newModel;
    ZoomLevel newZoomState = newNode.zoomFor(projection);
    // The view is refitted when the node's zoom is closer than the current one, or whenever the
    // current level is below 14, even if the node's zoom is wider.
    boolean zoomedOut = projection.getZoom().getLevel() < 14;
    if (newZoomState != null && (newZoomState.isCloserThan(projection.getZoom()) || zoomedOut)) {
      projection.centerOn(newNode.getPoint());
      projection.setZoom(newZoomState);
    }

    int selectionIndex = ((RouteDirections) newNode).getPendingSelection();
    // A pending selection set on the node wins over the centre item and is applied without range
    // animation.
    if (selectionIndex != -1) {
      notifyAndAdvance(0, null);
      moveSelection(selectionIndex, isInitialFocus, false);
    } else if (currentIndex >= 0)
      moveSelection(currentIndex, isInitialFocus, true);
    // Records the new node's description as the baseline for hasSelection.
    lastDescription = describeNode((RouteDirections) newModel);
  }

  /**
   * Rebuilds the current node from a new endpoint pair, using the same concrete class, and hands
   * it to the host.
   */
  private void replaceNode(EndpointPair range) {
    RouteDirections replacement;
    RouteDirections current = currentNode();
    if (current instanceof FileEntry) {
      // Only FileEntry takes the search cards and a quality stamp from the current trip time.
      replacement = new FileEntry(range, metrics.getSearchCards());
      replacement.setQuality(TripTime.current());
    } else if (current instanceof DriveSegment) {
      replacement = new DriveSegment(range);
    } else if (current instanceof WalkSegment) {
      replacement = new WalkSegment(range);
    } else {
      replacement = new DirectionsRoute(range);
    }

    host.setRoute((RouteStore) replacement);
  }

  /**
   * Pushes a result carrying the direction code onto the dialog holder before opening the
   * placemark, so open() can act on that code later.
   */
  private void dispatchRange(Waypoint range, int direction) {
    Result result = new Result(direction);
    host.getDialogHolder().push(result);
    host.openRoute(range.getPlacemark());
  }

  public static void logInfo(String detail) {
    Logger.log((short) 4, "da", detail);
  }

  private void logPair(String method, String index) {
    // Sends the pair as "v=" and "s=" fields joined into one log entry.
    Logger.log((short) 4, "v", Logger.format(new String[] {"v=" + method,
        "s=" + index }));
  }

  private void appendIndexed(StringBuffer dest, int index) {
    // The first two flags tell whether a previous item exists (index > 0) and whether a next item
    // exists (not the last index).
    appendFlags(dest, index > 0, index != model.getCount() - 1, false, false);
  }

  /**
   * Adds the separator only between entries, so an empty buffer takes the addition as is.
   */
  private void appendWithSeparator(StringBuffer dest, String separator, String addition) {
    if (dest.length() > 0)
      dest.append(separator);
    dest.append(addition);
  }

  /**
   * Unchecked casts of the model; each typed accessor below is valid only in the matching mode
   * check.
   */
  public RouteDirections currentNode() {
    return (RouteDirections) model;
  }

  private DirectionsRoute currentAdNode() {
    return (DirectionsRoute) model;
  }

  private FileEntry currentFormNode() {
    return (FileEntry) model;
  }

  private DriveSegment currentMethodNode() {
    return (DriveSegment) model;
  }

  private WalkSegment currentQNode() {
    return (WalkSegment) model;
  }

  /**
   * Rebuilds the dialog's items and menu after a form variant change, refreshes the cursor,
   * restores the scroll position and then persists the node.
   */
  private void saveAndRefresh() {
    DialogModel dialogModel = (DialogModel) activeCursor.getModel();
    try {
      dialogModel.setItems(buildCommandList(currentNode(),
          getCachedOffset()));
      dialogModel.setMenu(getMenuItems());
    } catch (ItemException e) {
    }
    try { activeCursor.refresh(); } catch (ItemException e) { }
    ((SelectableModel) activeCursor).setPosition(super.scrollPosition());
    saveModel();
  }

  private void doVarOp() {
    logAlert("va");
    host.showVariants(currentNode());
  }

  private void doInsert() {
    logInfo("r");
    RouteDirections current = currentNode();
    // Builds the new pair with the tail passed first and the head second, both normalized, and
    // keeps the segments.
    replaceNode(new EndpointPair(normalizedRange(current.getTail()),
        normalizedRange(current.getHead()), current.getSegments()));
  }

  private void doReplace() {
    RouteDirections current = currentNode();
    // Puts the best location fix in the first slot and the old tail in the second; it is reached
    // only through the start-here menu item, which requires a fix.
    replaceNode(new EndpointPair(
        Waypoint.ofCoordinates(locator.getBestLocation()), current
            .getTail(), current.getSegments()));
  }

  private void doAvail() {
    logInfo("av");
    host.showAlternatives(currentNode());
  }

  /**
   * Assembles the dialog used as the active cursor: a header from the head, a footer from the tail
   * plus the labels, the command rows and the menu.
   */
  private DialogModel createMenu() {
    RouteDirections node = currentNode();
    int nodeId = getCachedOffset();
    ComponentSpec header = createNodeCommand(node, nodeId);
    ComponentSpec footer =
        createEditCommand(node, nodeId, buildLabels());
    return new DialogModel(null, new HeaderModel(header, footer),
        buildCommandList(node, nodeId),
        getMenuItems());
  }

  /**
   * True only when a locator exists, has a best provider and currently returns a location.
   */
  private boolean hasEditableTarget() {
    return locator != null && locator.hasBestProvider()
        && locator.getBestLocation() != null;
  }

  private String buildHeaderText() {
    // Combines a distance (from leg status, when positive) and a duration (from leg distance, when
    // the leg is flagged); it returns null when neither applies.
    RouteDirections routeNode = currentNode();
    String distanceSummary =
        (routeNode.getLegStatus() > 0) ? DistanceFormatter.formatDistance(routeNode.getLegStatus(),
            routeNode.getTravelMode())
            : null;
    String durationSummary =
        (routeNode.isLegFlagged()) ? TextUtil.format(StringTable.getString(166),
            TimeFormat.formatDuration(routeNode.getLegDistance()))
            : null;
    String summary = null;

    if (distanceSummary != null) {
      if (durationSummary != null)
        summary =
            TextUtil.format(StringTable.getString(152),
                distanceSummary, durationSummary);
      else
        summary = distanceSummary;
    } else if (durationSummary != null)
      summary = durationSummary;

    return summary;
  }

  private String buildSizeText() {
    String sizeText = null;
    // Applies only to flagged routes. With cachedCount -1 it shows a dirty marker or nothing. At
    // 60 or more it adds the leg distance and formats the sum, e.g. 120 plus 600 gives
    // formatDuration(720). Values 0 to 59 give null.
    if (isRouteMode() && currentAdNode().isLegFlagged()) {
      int tourDur = getCachedCount();
      if (tourDur == -1)
        sizeText =
            (currentNode().isDirty()) ? StringTable
                .getString(503) : null;
      else if (tourDur >= 60) {
        tourDur += currentAdNode().getLegDistance();
        sizeText =
            TextUtil.format(StringTable.getString(817),
                TimeFormat.formatDuration(tourDur));
      }
    }
    return sizeText;
  }

  private String buildTypeText() {
    String infoText = null;
    // Form mode only; it shows a date when the timestamp tag has a value.
    if (!isFormMode())
      return infoText;
    ProtoMessage tripTime = currentFormNode().getTimestampTagValue();
    if (tripTime != null) {
      boolean hasEndpoint = TimeFormat.hasValue(tripTime);
      if (hasEndpoint) {
        infoText =
            TextUtil.format(StringTable.getString(133),
                TimeFormat.formatDate(tripTime));
      }
    }
    return infoText;
  }

  private Vector buildLabels() {
    Vector labelList = new Vector();
    // The first label is a mode glyph chosen in this order: route, form, walk, then drive as the
    // fallback.
    labelList
        .addElement(NamedKey.create(UiHelper.glyphToString(isRouteMode() ? UiHelper.routeIconGlyph
            : (isFormMode()) ? UiHelper.directionsModeGlyphL : (isWalkMode()) ? UiHelper.directionsModeGlyphM
                                                                    : UiHelper.directionsModeGlyphK)
            + " ", TypeTag.INFO));

    // Forms show their summary and the timestamp text; other modes show the distance and duration
    // summary and the extra duration text.
    if (isFormMode()) {
      String idText = currentFormNode().getSummary();
      labelList
          .addElement(NamedKey.createHidden(idText, TypeTag.INFO));
      String statusText = buildTypeText();
      if (statusText != null)
        labelList.addElement(NamedKey.createHidden(statusText,
            TypeTag.HIGHLIGHT));
    } else {
      String timingText = buildHeaderText();
      if (timingText != null)
        labelList.addElement(NamedKey.createHidden(timingText,
            TypeTag.INFO));
      String modeText = buildSizeText();
      if (modeText != null)
        labelList.addElement(NamedKey.createHidden(modeText,
            TypeTag.INFO));
    }
    return labelList;
  }

  /**
   * Fetched lazily from the node. onEnter() resets it to -1 so a rebuilt node supplies its own id.
   */
  private int getCachedOffset() {
    if (cachedOffset == -1)
      cachedOffset = currentNode().getBaseId();
    return cachedOffset;
  }

  private boolean hasSelectedRow() {
    // Casts the current item to RouteItem and checks whether its owner is locked; panorama links
    // and secondary actions depend on this.
    return ((RouteItem) model.getCurrentItem()).getOwner().isLocked();
  }

  /**
   * Makes one tile provider for each pair of adjacent steps: 3 steps give sources for 0→1 and 1→2.
   * It returns null when there is no form node or no steps, and an empty array for a single step.
   */
  private PolylineSource[] buildPolylineSources() {
    FileEntry fileEntry = currentFormNode();
    PolylineSource[] polylineSources = null;
    if (fileEntry == null)
      return polylineSources;
    int segmentCount = fileEntry.getStepCount();
    if (segmentCount < 1)
      return polylineSources;
    polylineSources = new PolylineSource[segmentCount - 1];

    for (int i = 0; i < segmentCount - 1; i++) {
      polylineSources[i] =
          new TileProvider(fileEntry, TileProvider.hashFor(fileEntry
              .isLegFlag(i)), i, i + 1);
      ((TileProvider) polylineSources[i]).setPattern(TileProvider
          .toInt(fileEntry.isLegFlag(i)));
    }
    return polylineSources;
  }

  private PolylineSource[] buildDriveSources() {
    // A single size-based source over the whole drive; level and mask are fixed values.
    DriveSegment tour = currentMethodNode();
    TileSizeProvider res = new TileSizeProvider(tour);
    res.setLevel(1);
    res.setMask(-1475408113);
    PolylineSource[] driveSources = new PolylineSource[] { res };
    return driveSources;
  }

  private PolylineSource[] buildWalkSources() {
    WalkSegment tour = currentQNode();
    TileSizeProvider res = new TileSizeProvider(tour);
    PolylineSource[] walkSources = new PolylineSource[] { res };
    return walkSources;
  }

  private PolylineSource[] buildDirectionSources() {
    DirectionsRoute route = currentAdNode();
    TileSizeProvider res = new TileSizeProvider(route);
    PolylineSource[] directionsSources = new PolylineSource[] { res };
    return directionsSources;
  }

  private int getCachedCount() {
    return cachedCount;
  }

  /**
   * A node with more than one leg gets the extra legs row in buildCommandList and counts it in
   * offsetBase.
   */
  private boolean hasCurrentLeg() {
    return currentNode().getLegCount() > 1;
  }

  private boolean isEditingForm() {
    return isFormMode() && AppContext.supportsRichSnippets();
  }

  /**
   * 2 when the node has no restrictions, else 0 for a locked owner and 1 otherwise; getStatusText
   * adds its hint only for 0.
   */
  private int rowModeFor(RouteItem item) {
    return (!currentNode().hasRestrictions()) ? 2 : (item.getOwner().isLocked()) ? 0 : 1;
  }

  private GeoPoint nodeAt(int index) {
    return model.getItem(index).getLocation();
  }

  /**
   * Same pattern as describeTarget but reading the details and the mode, with different format
   * strings.
   */
  private static String describeAlternate(ProtoWrapper application) {
    String timeRange = TimeFormat.formatTime(application.getDetails());
    if (!TextUtil.isEmpty(timeRange))
      timeRange =
          TextUtil.format(StringTable.getString(774),
              timeRange);
    else if (application.hasMode())
      timeRange =
          TextUtil.format(StringTable.getString(773),
              TimeFormat.formatDuration(application.getMode()));
    return timeRange;
  }

  /**
   * Rows appear in this order: menu entries, the tab link (action 604), the legs row (action 202),
   * a section heading when any of those exist, then one unfocused row per item.
   */
  private Vector buildCommandList(RouteDirections routeNode,
                                                                       int defaultPoint) {
    Vector lines = new Vector();
    addMenuEntries(lines);

    if (canShowTab(routeNode)) {
      NamedKey redirectText =
          NamedKey.create(StringTable.getString(551),
              TypeTag.LINK);
      lines.addElement(new ComponentBuilder()
          .setItems(StyledStringUtil.single(redirectText))
          .setLeftEdge(
              TextSpan.ofText(
                  String.valueOf(UiHelper.glyphAj), UiHelper.getInstance()
                      .getMainLayout())).setLayoutMode(14).setActionId(604)
          .build());
    }
    if (hasCurrentLeg()) {
      NamedKey startText =
          NamedKey.create(StringTable.getString(684),
              TypeTag.STATUS);
      lines.addElement(new ComponentBuilder()
          .setItems(StyledStringUtil.single(startText))
          .setLeftEdge(
              TextSpan.ofText(
                  UiHelper.glyphToString('C'),
                  UiHelper.getInstance().getMainLayout())).setRowCount(defaultPoint).setActionId(202)
          .build());
    }

    if (!lines.isEmpty())
      lines.addElement(new ComponentBuilder()
          .setItems(NamedKey.create(StringTable.getString(150),
              TypeTag.SECTION)).setLayoutMode(2).build());
    for (int i = 0; i < model.getCount(); i++) {
      // Unfocused rows always build a single component, so element 0 is the whole row.
      lines.addElement(buildRowParts(i, false).elementAt(0));
    }
    return lines;
  }

  /**
   * General row text. brief decides whether distance or duration fills the secondary text for the
   * default kind and for kind 2. The first and second fields stay unset when their buffers are
   * empty.
   */
  private NonBlankPair describeItem(RouteItem route, boolean brief) {
    ProtoWrapper application = route.getOwner();
    StringBuffer labelBuffer = new StringBuffer();
    StringBuffer spinnerBuffer = new StringBuffer();

    if (route.isPrimary() || route.isDefault() || route.isTertiary()) {
      if (route.isPrimary()) {
        // Primary items use selected or unselected formats for both the text and the address.
        labelBuffer
            .append(TextUtil
                .format(StringTable
                    .getString(route.isSelected() ? 782
                        : 784),
                    application.getText()));
        if (!TextUtil.isEmpty(application.getAddress()))
          spinnerBuffer.append(TextUtil.format(StringTable
              .getString(route.isSelected() ? 781
                  : 783), application.getAddress()));
      } else
        labelBuffer.append(application.getText());
      if (!TextUtil.isEmpty(application.getNote()))
        appendWithSeparator(spinnerBuffer, "\n",
            TextUtil.format(
                StringTable.getString(146), application.getNote()));
    }

    // Kind 1 adds a target time, kind 2 adds the name plus a time or a distance, kind 3 adds the
    // plain name, and any other kind may add a duration or a distance.
    switch (route.getKind()) {
      case 1:
        String clockText = describeTarget(application);
        if (!TextUtil.isEmpty(clockText))
          appendWithSeparator(spinnerBuffer, "\n", clockText);
        break;
      case 2:
        labelBuffer.append(TextUtil.format(StringTable
            .getString(780), application.getName()));
        String timingText = describeAlternate(application);
        if (!TextUtil.isEmpty(timingText))
          spinnerBuffer.append(timingText);
        else if (application.getDistance() > 0 && brief)
          spinnerBuffer.append(DistanceFormatter.formatDistance(application
              .getDistance(), currentFormNode().getTravelMode()));
        break;
      case 3:
        labelBuffer.append(application.getName());
        break;
      default:
        if (brief) {
          // A duration is shown for timed items with a mode, or when the distance is zero or
          // negative. With distance 0 and no mode, nothing is added.
          if ((route.isTimed() && application.hasMode())
              || application.getDistance() <= 0) {
            if (application.hasMode())
              spinnerBuffer
                  .append(TimeFormat.formatDuration(application.getMode()));
          } else
            spinnerBuffer.append(DistanceFormatter.formatDistance(application
                .getDistance(), currentFormNode().getTravelMode()));
        }
    }

    NonBlankPair result = new NonBlankPair();
    if (labelBuffer.length() > 0)
      result.first = labelBuffer.toString();
    if (spinnerBuffer.length() > 0)
      result.second = spinnerBuffer.toString();
    return result;
  }

  public static void logAlert(String detail) {
    Logger.log((short) 4, "al", detail);
  }

  /**
   * Returns true for any node, so the tab row is always built and always counted in offsetBase.
   */
  private boolean canShowTab(RouteDirections routeNode) {
    return true;
  }

  private int rowModeAt(int index) {
    return rowModeFor((RouteItem) model.getItem(index));
  }

  private static String describeName(ProtoWrapper application) {
    String result = TimeFormat.formatTime(application.getDetails());
    if (TextUtil.isEmpty(result) && application.hasMode())
      result =
          TextUtil.format(StringTable.getString(13),
              TimeFormat.formatDuration(application.getMode()));
    return result;
  }

  /**
   * Selects an item from a list action. Out-of-range indices, and items without a location when
   * disableHighlight is set, are rejected. Otherwise it selects without range animation and
   * advances with code 3.
   */
  private boolean selectLine(int index, boolean disableHighlight) {
    int rowCount = model.getCount();
    if (index < 0 || index >= rowCount)
      return false;

    RouteItem route = (RouteItem) model.getItem(index);
    if (disableHighlight && route.getLocation() == null)
      return false;

    logPair("m", String.valueOf(index));
    moveSelection(index, true, false);
    notifyAndAdvance(3, null);
    return true;
  }

  /**
   * Used by buildLineHelp for the definition line: a time from the extras, or else a formatted
   * duration when the item is enabled.
   */
  private static String describeDefinition(ProtoWrapper application) {
    String definitionText = TimeFormat.formatTime(application.getExtras());
    if (TextUtil.isEmpty(definitionText) && application.isEnabled())
      definitionText =
          TextUtil.format(StringTable.getString(138),
              TimeFormat.formatDuration(application.getCount()));
    return definitionText;
  }

  /**
   * Focused rows, used for the panel, return two components when there is secondary text: the main
   * row plus a detail row, with the icon trailing, style 5 and no group id. Unfocused rows merge
   * the secondary text into one component, with the icon leading and style 9. buildCommandList and
   * createCursor both depend on this one-or-two shape.
   */
  private Vector buildRowParts(int index, boolean isFocused) {
    Vector viewComponents = new Vector();
    Vector getSpecifications = new Vector();
    GlyphCache glyphs = UiHelper.getInstance().getSearchCards();
    GlyphProvider iconFont = UiHelper.getInstance().getMainLayout();
    String detailText = null;

    int textSpacing = 0;
    if (isFormMode()) {
      // Form mode always has an icon text; other modes set one only for unfocused rows, so focused
      // non-form rows get a null edge text.
      detailText = currentFormNode().describeChild(index, glyphs, isFocused);
      // The return value becomes the component gap, giving room for a status label.
      textSpacing = appendItemText(viewComponents, getSpecifications, index, isFocused);
    } else {
      if (!isFocused)
        detailText = currentNode().getSymbol(index, glyphs);
      NonBlankPair rowParts = rowTexts(index, isFocused);
      if (rowParts.hasFirst())
        StyledStringUtil.appendSegment(viewComponents, NamedKey
            .createHidden(rowParts.first, styleFor(isFocused)));
      if (rowParts.hasSecond())
        StyledStringUtil.appendSegment(getSpecifications, NamedKey.create(
            rowParts.second, styleAltFor(isFocused)));
    }

    Vector rows = new Vector();
    ComponentSpec pathSpec = null;
    if (!getSpecifications.isEmpty())
      if (isFocused)
        pathSpec = new ComponentBuilder().setItems(getSpecifications)
            .build();
      else
        StyledStringUtil.appendAll(viewComponents, getSpecifications);
    int maxWidth = isFocused ? 5 : 9;

    ComponentBuilder componentBuilder =
        new ComponentBuilder().setItems(viewComponents).setGap(textSpacing)
            .setLayoutMode(maxWidth).setActionId(200).setAltActionId(229).setActionData(index);
    // Only unfocused rows carry the node id as their row count.
    if (!isFocused)
      componentBuilder.setRowCount(getCachedOffset());
    TextSpan spannableText = TextSpan.ofText(detailText, iconFont);
    if (isFocused)
      componentBuilder.setRightEdge(spannableText);
    else
      componentBuilder.setLeftEdge(spannableText);
    rows.addElement(componentBuilder.build());
    if (pathSpec != null)
      rows.addElement(pathSpec);

    return rows;
  }

  protected boolean handleKey(KeyPress event) {
    if (hasOverlay()) {
    }

    // Character 35 is '#': it is logged and then moves back to the first state with code 4.
    if (event.asChar() == 35) {
      logPair("l", "#");
      notifyAndGoToFirst(4, null);
      return true;
    }

    // Checked before the display-index tests, so on touch UI in priority 1 the display index 7
    // opens panoramas instead of being consumed below.
    if (isSpecialKey(event)) {
      return buildPanoramaLinks();
    }

    // Display index 7 is consumed only while the map centre lies on an item.
    int index = findIndexAt(projection.getCenter());
    if (index >= 0 && event.getDisplayIndex() == 7) {
      return true;
    }

    if (event.getDisplayIndex() == 8) {
      open();
      return true;
    }

    return false;
  }

  private TypeTag styleFor(boolean isFocused) {
    return isFocused ? TypeTag.PRIMARY_FOCUSED : TypeTag.PRIMARY;
  }

  private TypeTag styleAltFor(boolean isFocused) {
    return isFocused ? TypeTag.SECONDARY_FOCUSED : TypeTag.SECONDARY;
  }

  private boolean isSpecialKey(KeyPress event) {
    // The '8' character always counts. On touch UI, display index 7 counts only in priority 1.
    return event.asChar() == '8' ? true
        : (AppContext.getInstance().isTouchUi()) ? model.getPriority() == 1
            && event.getDisplayIndex() == 7 : false;
  }

  public boolean isFormMode() {
    return model instanceof FileEntry;
  }

  public boolean isRouteMode() {
    return model instanceof DirectionsRoute;
  }

  @Override
  public LayoutSource[] getCells() {
    // Picks the polyline sources by mode in the order form, drive, walk, with DirectionsRoute as
    // the fallback.
    return (isFormMode()) ? buildPolylineSources()
        : (isDriveMode()) ? buildDriveSources()
            : (isWalkMode()) ? buildWalkSources()
                : buildDirectionSources();
  }

  @Override
  public String getTitle() {
    RouteDirections currentNode = currentNode();
    String result = null;
    // The title format is picked by mode, with the check order differing from getCells (walk
    // before drive); it is then filled with the tail's label.
    String kindLabel =
        (isFormMode()) ? StringTable.getString(482)
            : (isWalkMode()) ? StringTable.getString(488)
                : (isDriveMode()) ? StringTable
                    .getString(476)
                    : StringTable.getString(489);
    result = TextUtil.format(kindLabel, LabelText.formatLabel(currentNode.getTail()));
    return result;
  }

  @Override
  public Image getBackground() {
    return metrics.getMainLayout().getGlyphImage(UiHelper.routeIconGlyph);
  }

  @Override
  public boolean isTouchEnabled() {
    // Has side effects: it registers the panel with the persistent store and adds the node to the
    // host before deciding.
    PersistentStore.register(this);
    RouteDirections current = currentNode();
    host.addItem(current);

    // Completed, non-failed nodes are accepted, and dirty ones are removed from the host again.
    // Any other node is removed and rejected.
    if (current.isCompleted() && !current.isFailed()) {
      if (current.isDirty())
        host.removeItem(current);
      return true;
    }
    host.removeItem(current);
    return false;
  }

  public boolean isDriveMode() {
    return model instanceof DriveSegment;
  }

  public boolean isWalkMode() {
    return model instanceof WalkSegment;
  }

  @Override
  protected int getTextSize() {
    return 14;
  }

  @Override
  public void show() {
    // Raises priority 0 to 1 only when an item is already selected.
    if (model.getPriority() == 0 && model.getIndex() != -1)
      model.setPriority((byte) 1);
    super.show();
  }

  /**
   * Reports a change when the node's description differs from the one last recorded, or, for a
   * DirectionsRoute, when its delay differs from the value captured in onEnter().
   */
  @Override
  public boolean hasSelection() {
    return lastDescription != null && !lastDescription.equals(describeNode(currentNode())) ? true
        : (model instanceof DirectionsRoute) ? currentAdNode().getDelay() != cachedCount
            : false;
  }

  /**
   * Returns null outside state 3. Item order is details, start here, reverse, then save or
   * unsave for savable nodes.
   */
  @Override
  public MenuItem2[] getMenuItems() {
    if (model.getPriority() != 3)
      return null;
    Vector menuList = new Vector();
    menuList.addElement(SettingsKeys.setting52);

    RouteDirections routeItem = currentNode();

    // The start-here item is offered only with a location fix and when the head waypoint is the
    // current location.
    if (hasEditableTarget()
        && currentNode().getHead().isCurrentLocation())
      menuList.addElement(SettingsKeys.setting54);

    menuList.addElement(SettingsKeys.setting53);
    if (routeItem.isSavable())
      if (routeItem.isDrawable())
        menuList.addElement(SettingsKeys.setting56);
      else
        menuList.addElement(SettingsKeys.setting55);
    MenuItem2[] menuItems = new MenuItem2[menuList.size()];
    menuList.copyInto(menuItems);
    return menuItems;
  }

  @Override
  public ListSelection getModel() {
    return model;
  }

  @Override
  public int sizeOf(LocationInfo location) {
    return 0;
  }

  @Override
  public void restoreState() {
    // Unregisters from the store and clears the back stack before replacing the model with a copy
    // of the node.
    PersistentStore.unregister(this);
    host.clearBackStack();
    // Read from the old node before the swap and written back into the copy, for FileEntry only.
    int selectionIndex = currentNode().getActiveIndex();
    model = currentNode().copyRoute();
    if (model instanceof FileEntry)
      currentFormNode().setActiveIndex(selectionIndex);
  }

  @Override
  public void onAttach(MainController screen) {
    // Toggles the favourite by drawability: a non-drawable node is added, and a drawable one is
    // removed by id with the screen refreshed.
    RouteElement targetNode = (RouteElement) getModel();
    if (!targetNode.isDrawable())
      FavoritesManager.getInstance().addFavorite(targetNode);
    else {
      FavoritesManager.getInstance().remove(targetNode.getElementId());
      screen.refresh();
    }
  }

  @Override
  protected void bindModel(ListSelection newData) {
    this.model = newData;
    // A node without a pending selection starts in priority 3, where getMenuItems shows the menu
    // and navigation keys are ignored.
    if (currentNode().getPendingSelection() == -1)
      newData.setPriority((byte) 3);
  }

  @Override
  public boolean onResult(int state, int index, Object extra) {
    // Dispatches dialog results. The codes match the action ids set on the rows and menu entries,
    // such as 200 and 229 for item rows, 202 for the legs row and 604 for the tab link.
    switch (state) {
      case 1:
        logPair("m", "#");
        // Index -1, as produced by selectedIndex for a non-item row, closes the overlay instead of
        // selecting a line.
        if (index == -1) {
          clearOverlay();
          notifyAndAdvance(3, null);
        } else
          selectLine(index, false);
        return true;
      case 200:
        selectLine(index, false);
        return true;
      case 201:
        doAvail();
        return true;
      case 202:
        doVarOp();
        return true;
      case 203:
        doInsert();
        return true;
      case 204:
        doReplace();
        return true;
      case 205:
        // Re-baselines the description, so hasSelection stops reporting a change, and clears the
        // host history.
        lastDescription = describeNode(currentNode());
        host.clearHistory();
        return true;
      case 208:
        currentFormNode().nextVariant();
        saveAndRefresh();
        return true;
      case 209:
        currentFormNode().previousVariant();
        saveAndRefresh();
        return true;
      case 229:
        // The alternate action on a row selects it first, so hasSelectedRow checks that row's
        // owner.
        selectIndex(index, false);
        if (hasSelectedRow()) {
          buildPanoramaLinks();
          return true;
        } else
          return false;
      case 604:
        Logger.log((short) 69, "n", "d");
        notifyRouteChanged();
        return true;
    }
    return false;
  }

  @Override
  protected boolean handleExtraKey(KeyPress evt) {
    // Without an overlay the panel's own keys come first; with one, '#' is turned into result 1
    // for the cursor's item row. Both paths fall through to the navigation keys when not handled.
    if (!hasOverlay()) {
      if (handleKey(evt))
        return true;
    } else {
      if (evt.asChar() == 35) {
        return onResult(1, selectedIndex(), null);
      }
    }
    return handleNavKey(evt);
  }

  /**
   * A DirectionsRoute is marked complete right after reading. On IOException the error is logged and
   * rethrown and the model is left unchanged.
   */
  @Override
  protected boolean loadState(DataInput in) throws IOException {
    GlyphCache glyphs = UiHelper.getInstance().getSearchCards();
    try {
      RouteDirections node = RouteDirections.read(in, glyphs);
      if (node instanceof DirectionsRoute)
        node.markComplete();
      model = node;
      return true;
    } catch (IOException ioe) {
      Logger.log("UI-TDW", ioe);
      throw ioe;
    }
  }

  @Override
  public boolean onAction(ActionArgs menu) {
    // Only the overlay menu gets special handling: for an alternate item, a tail that has a
    // placemark is opened with result code 4. Otherwise a synthetic '#' key is dispatched.
    if (overlay != null && menu == overlay) {
      if (overlayItem != null && overlayItem instanceof RouteItem
          && ((RouteItem) overlayItem).isAlternate()) {
        boolean handled = false;
        Waypoint targetRange = currentNode().getTail();
        if (targetRange != null) {
          if (targetRange.getPlacemark() != null) {
            dispatchRange(targetRange, 4);
            handled = true;
          }
        }
        if (handled)
          return true;
      }
      dispatchKey(new KeyPress('#', '#', 13, false));
      return true;
    }
    return super.onAction(menu);
  }

  @Override
  protected void onIdle() {
  }

  @Override
  public int getViewType() {
    return 1;
  }

  @Override
  public int extentOf(LocationInfo location) {
    // Kind 3 locations get a fixed negative extent, larger on large screens; others use the
    // negated icon size.
    return location.getKind() == 3 ? -(UiHelper.getInstance().isLargeScreen() ? 9
        : 7) : -iconSizeOf(location);
  }

  /**
   * Row texts outside form mode: alternates show only the name, and other items show text plus a
   * distance when it is positive and simple is false.
   */
  public NonBlankPair rowTexts(int i, boolean simple) {
    NonBlankPair temp = new NonBlankPair();
    RouteItem route = (RouteItem) getModel().getItem(i);
    ProtoWrapper application = route.getOwner();
    if (application != null) {
      if (route.isAlternate())
        temp.first = application.getName();
      else {
        temp.first = application.getText();
        if (application.getDistance() > 0 && !simple) {
          int offset = currentNode().getTravelMode();
          temp.second = DistanceFormatter.formatDistance(application.getDistance(),
              offset);
        }
      }
    }

    return temp;
  }

  public void onModelChanged(ListSelection newData) {
    // The same model while a non-directions screen is active only needs a refresh; any other case
    // rebinds the panel.
    if (newData == model && host.getActiveScreen() != null
        && !(host.getActiveScreen() instanceof DirectionsController))
      refreshView();
    else {
      RouteDirections newNode = (RouteDirections) newData;
      host.setStatusText((String) null);

      // An empty node is not bound, so the previous model and map view stay in place.
      if (newData.getCount() != 0) {
        // The route becomes the layer's model, whose line the map's overlay draws.
        setModel(newData);
        renderer.refresh();
        // Initial focus is true except for a DirectionsRoute that is tracking, which keeps the
        // item under the map centre.
        switchView(newData, (model instanceof DirectionsRoute) ? !currentAdNode().isTracking() : true);
        // Cleared after switchView has used it, so a pending selection applies once.
        newNode.setPendingSelection(-1);
      }
    }
  }

  @Override
  public boolean onSecondaryAction(ActionArgs menu) {
    if (hasSelectedRow()) {
      buildPanoramaLinks();
      return true;
    } else
      return super.onSecondaryAction(menu);
  }

  /**
   * Next and previous keys step the selection, clamped to the list: from index 4 of 5, next stays
   * at 4. It does nothing in priority 3 or for other keys.
   */
  public boolean handleNavKey(KeyPress event) {
    if (model.getPriority() == 3)
      return false;

    int key = event.getKeyCode();
    if (key != nextKey && key != prevKey)
      return false;

    int ndx = model.getIndex();
    // When not scrollable the index is left as is; -1 is still moved to 0 below.
    if (getScrollable()) {
      if (key == nextKey)
        ndx = Math.min(ndx + 1, model.getCount() - 1);
      else
        ndx = Math.max(ndx - 1, 0);
    }

    moveSelection(ndx < 0 ? 0 : ndx, true, true);
    return true;
  }

  @Override
  public boolean isClosable() {
    return true;
  }

  @Override
  public boolean isSaveable() {
    return true;
  }

  @Override
  public void open() {
    // A pending dialog result with code 3 or 4 is consumed by returning to the first state or
    // advancing, instead of opening the node.
    if (host.getDialogHolder().hasActions())
      switch (host.getDialogHolder().peek().getCode()) {
        case 3:
          notifyAndGoToFirst(0, null);
          return;
        case 4:
          notifyAndAdvance(0, null);
          return;
      }

    // Resets the form's cached index before the host opens the node and pushes this panel.
    if (model instanceof FileEntry)
      currentFormNode().setCachedIndex(-1);
    host.openItem(currentNode());
    host.pushScreen(this);
  }

  @Override
  public void refreshView() {
    super.refreshView();
  }

  @Override
  protected int offsetBase() {
    // Counts the header rows placed before the items: one each for the legs row, the enabled state
    // and the tab row, plus a section heading when any exist. Legs plus tab, for example, give 2 +
    // 1 = 3.
    int rows = (hasCurrentLeg() ? 1 : 0) + (isEnabled() ? 1 : 0)
        + (canShowTab(currentNode()) ? 1 : 0);
    return rows + (rows > 0 ? 1 : 0);
  }

  @Override
  protected void onShown() {
    ready = true;
    super.onShown();
  }

  @Override
  protected void onClick() {
    // A click on an item under the map centre selects it without map movement; otherwise the panel
    // goes to its last state.
    int ndx = findIndexAt(projection.getCenter());
    if (ndx >= 0) {
      logAction(ndx, "o", "h");
      moveSelection(ndx, false, false);
    } else {
      logAction(ndx, "c", "h");
      goToLast();
    }
  }

  @Override
  protected ViewHandle createCursor() {
    int activeRow = getModel().getIndex();
    ViewFactory structure = ViewFactory.getInstance();
    // The focused cursor uses a single template or a template pair, depending on whether
    // buildRowParts produced a detail row.
    Vector rows = buildRowParts(activeRow, true);
    return rows.size() == 1 ? structure.bindTemplate((ComponentSpec) rows
        .elementAt(0), this, true) : structure
        .bindTemplatePair((ComponentSpec) rows.elementAt(0),
            (ComponentSpec) rows.elementAt(1), this, true);
  }

  @Override
  protected void onHide() {
  }

  @Override
  public String getStatusText() {
    // No status text on touch UI or in priority 3. Priority 0 shows a fixed string; otherwise it
    // shows positional flags for the current index.
    if (AppContext.getInstance().isTouchUi())
      return null;
    if (model.getPriority() == 3)
      return null;
    StringBuffer details = new StringBuffer();

    if (model.getPriority() == 0)
      details.append(StringTable.getString(663));
    else
      appendIndexed(details, model.getIndex());
    appendFlags(details, false, false, true, false);

    if (this.hasOverlay()) {
      // In overlay mode a locked owner (row mode 0) adds an extra hint, separated by three spaces.
      int modeID = rowModeAt(getModel().getIndex());
      if (modeID == 0)
        TextUtil.appendSeparated(details, "   ",
            StringTable.getString(788));
    }

    return TextUtil.stripTrailing(details.toString(), " ");
  }

  @Override
  protected void saveModel() {
    super.saveModel();
    Storage storage = AppContext.getInstance().getStorage();
    // The node is serialized to a byte array and written whole under this layer's storage key; an
    // OutOfMemoryError during the write is logged as a warning.
    String key = LayerManager.layerStorageKey(this);
    try {
      ByteArrayOutputStream bkp = new ByteArrayOutputStream();
      DataOutputStream oos = new DataOutputStream(bkp);
      currentNode().writeTo(oos);
      byte data[] = bkp.toByteArray();
      storage.write(data, key);
    } catch (IOException e) {
    } catch (OutOfMemoryError e) {
      Logger.warn("UI-DL save", e);
    }
  }

  /** the selected item shows the same step list */
  @Override
  protected void layoutItems() {
    // Rebuilding goes through onEnter, which resets the cached id and recreates the cursor dialog.
    onEnter();
  }

  @Override
  protected void onEnter() {
    // Reset first, so createMenu below fetches the id from the current node.
    cachedOffset = -1;
    // cachedCount is refreshed only for flagged routes; otherwise it keeps its previous value.
    if (currentNode().isLegFlagged())
      if (isRouteMode())
        cachedCount = currentAdNode().getDelay();

    activeCursor =
        ComponentFactory.getInstance().createDialog(createMenu(), this);
  }

  @Override
  protected int scrollPosition() {
    // Reports -1 until onShown has set ready, so no scroll position is used before the first
    // showing.
    return !ready ? -1 : super.scrollPosition();
  }
}
