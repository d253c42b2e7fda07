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
import app.text.Font;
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
  private int cachedCount;
  private String lastDescription = null;
  boolean ready = false;
  private int cachedOffset = -1;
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
   * Converts the dialog focus to an item index by skipping the header rows. For example, with 3
   * header rows, focus 5 is item 2. Returns -1 when focus is on a header row or past the last
   * item.
   */
  private int selectedIndex() {
    int index = activeCursor.getSelectedIndex() - offsetBase();
    if (index < 0 || index >= getModel().size())
      return -1;
    return index;
  }

  /**
   * Returns false unless the selected item has a panorama. Each item's neighbours come from the
   * node's points by segment index; the first and last segments get null for the missing side.
   */
  private boolean buildPanoramaLinks() {
    if (!hasSelectedRow())
      return false;

    Analytics.logRetry();
    GeoPoint[] path = currentNode().getPoints();
    int count = model.size();
    PanoramaLink[] result = new PanoramaLink[count];

    for (int i = 0; i < count; i++) {
      RouteItem route = (RouteItem) model.itemAt(i);
      int segmentIndex = route.getSegmentIndex();
      GeoPoint nextCoord =
          (segmentIndex + 1 < path.length) ? path[(route.getSegmentIndex() + 1)] : null;
      GeoPoint prevCoord =
          (segmentIndex - 1 >= 0) ? path[(route.getSegmentIndex() - 1)] : null;

      StringBuffer subLabel = new StringBuffer();
      // Position text is added only when the context is not disabled. The link title uses the
      // short form of the line text, with no number prefix.
      if (!AppContext.getInstance().isDisabled()) {
        appendIndexed(subLabel, i);
        appendFlags(subLabel, false, false, true, false);
      }
      String shortName = lineHelp(route, true).primary;
      result[i] =
          new PanoramaLink(route.getPosition(), route.getBearing(), shortName, subLabel.toString(), prevCoord,
              nextCoord);
    }
    host.showPanoramaLinks(model.getSelectedIndex(), result);
    return true;
  }

  private void notifyRouteChanged() {
    host.updateRoute(currentNode().getEnd(), currentNode().getTrack());
  }

  /**
   * Returns the indent, 1 when a status label leads the row, which buildRowParts passes to
   * setIndent.
   */
  private int appendItemText(Vector text1, Vector text2, int index, boolean isFocused) {
    FileEntry fileNode = currentFormNode();
    RouteItem route = (RouteItem) fileNode.itemAt(index);
    String statusLabel = fileNode.getStatusLabel(route);
    int textSpacing = 0;
    if (statusLabel != null) {
      textSpacing += 1;
      text1.addElement(NamedKey.createHidden(statusLabel, isFocused ? TypeTag.STATUS_FOCUSED
                                                                    : TypeTag.STATUS));
    }

    NonBlankPair rowParts = lineHelp(route, false);
    if (rowParts.hasPrimary())
      StyledStringUtil.appendSegment(text1, NamedKey.createHidden(rowParts.primary,
          styleFor(isFocused)));
    if (rowParts.hasSecondary())
      StyledStringUtil.appendSegment(text2, NamedKey.createHidden(rowParts.secondary,
          styleAltFor(isFocused)));
    return textSpacing;
  }

  // Placeholder endpoints are rebuilt as plain copies before they are reused.
  private Waypoint normalizedRange(Waypoint path) {
    if (path.isCurrentLocation())
      return Waypoint.create(path.getLatitude(), path.getLongitude(),
          path.getTitle(), path.getSubtitle(), path.getCategory());
    return path;
  }

  /**
   * Also used as a fingerprint in hasSelection. The variant is shown 1-based, so index 0 prints
   * "1".
   */
  private static String describeNode(RouteDirections routeNode) {
    String titleText;
    if (routeNode instanceof FileEntry) {
      FileEntry fileEntry = (FileEntry) routeNode;
      String sourceTitle =
          (fileEntry.hasName()) ? (fileEntry.getName() + " ") : StringTable
              .getString(830);
      titleText =
          TextUtil.format(StringTable.getString(827),
              sourceTitle, String.valueOf(fileEntry.getVariantIndex() + 1)).trim();
    } else if (routeNode instanceof DriveSegment) {
      DriveSegment driveNode = (DriveSegment) routeNode;
      titleText =
          (driveNode.hasName()) ? driveNode.getName() : StringTable.getString(905);
    } else if (routeNode instanceof WalkSegment) {
      WalkSegment walkNode = (WalkSegment) routeNode;
      titleText =
          (walkNode.hasName()) ? walkNode.getName() : StringTable.getString(66);
    } else {
      DirectionsRoute routeNodeCast = (DirectionsRoute) routeNode;
      titleText =
          (routeNodeCast.hasName()) ? routeNodeCast.getName() : StringTable
              .getString(165);
    }
    return titleText;
  }

  /**
   * Clock time wins; the arrival offset is used only when no clock text exists. The result may be
   * empty, so callers check it.
   */
  private static String describeTarget(ProtoWrapper waypoint) {
    String timeLabel = TimeFormat.formatClock(waypoint.getArrivalTime());
    if (!TextUtil.isEmpty(timeLabel))
      timeLabel = TextUtil.format(StringTable.getString(775), timeLabel);
    else if (waypoint.hasArrivalOffset())
      timeLabel =
          TextUtil.format(StringTable.getString(776),
              TimeFormat.formatDuration(waypoint.getArrivalOffset()));
    return timeLabel;
  }

  public static ComponentSpec createNodeCommand(RouteDirections node,
                                                           int nodeId) {
    return new ComponentBuilder()
        .setTexts(StyledStringUtil.single(NamedKey.createHidden(LabelText.formatLabel(node.getStart()),
            TypeTag.TITLE)))
        .setLeading(
            TextSpan.ofText(String.valueOf(UiHelper.glyph('s')),
                UiHelper.current().getIconFont()))
        .setGroupId(nodeId).build();
  }

  public static ComponentSpec createEditCommand(RouteDirections node, int nodeId,
                                                           Vector tagList) {
    Vector headerText = new Vector();
    StyledStringUtil.appendSegment(
        headerText,
        NamedKey.createHidden(LabelText.formatLabel(node.getEnd()),
            TypeTag.TITLE));
    StyledStringUtil.appendAll(headerText, tagList);
    return new ComponentBuilder()
        .setTexts(headerText)
        .setLeading(
            TextSpan.ofText(String.valueOf(UiHelper.glyph('e')),
                UiHelper.current().getIconFont())).setGroupId(nodeId).build();
  }

  private NonBlankPair buildLineHelp(RouteItem waypoint) {
    ProtoWrapper descriptor = waypoint.getEntry();
    StringBuffer detailBuffer = new StringBuffer();
    if (waypoint.isBoarding()) {
      detailBuffer.append(descriptor.getTitle());
      if (!TextUtil.isEmpty(descriptor.getNote())) {
        detailBuffer.append('\n');
        detailBuffer.append(TextUtil.format(
            StringTable.getString(146), descriptor.getNote()));
      }
      detailBuffer.append('\n');

      String definition = describeDefinition(descriptor);
      if (TextUtil.isEmpty(definition)) {
        detailBuffer.append(TextUtil.format(
            StringTable.getString(777), descriptor.getPlace()));
      } else
        detailBuffer.append(TextUtil.format(
            StringTable.getString(779), definition,
            descriptor.getPlace()));
    } else if (waypoint.isRiding()) {
      String timeText = describeName(descriptor);
      if (!TextUtil.isEmpty(timeText))
        detailBuffer.append(TextUtil.format(
            StringTable.getString(772), timeText,
            descriptor.getLineName()));
      else {
        detailBuffer.append(TextUtil.format(
            StringTable.getString(770), descriptor.getLineName()));
        if (descriptor.getDistance() > 0) {
          detailBuffer.append('\n');
          detailBuffer.append(DistanceFormatter.format(descriptor.getDistance(),
              currentFormNode().getUnits()));
        }
      }
    }
    NonBlankPair labelPair = new NonBlankPair();
    labelPair.primary = detailBuffer.toString();
    return labelPair;
  }

  /**
   * With sourceFlag set, describeItem runs without brief details and no number prefix is added. An
   * item without an entry yields an empty pair.
   */
  private NonBlankPair lineHelp(RouteItem route, boolean sourceFlag) {
    ProtoWrapper descriptor = route.getEntry();
    NonBlankPair labelPair = new NonBlankPair();
    if (descriptor != null) {
      if (route.isGroup() && route.hasDwell()) {
        ItemGroup group = (ItemGroup) route;
        labelPair.primary =
            TextUtil.format(StringTable.getString(906),
                descriptor.getPlace());
        // Duration is preferred over distance; with neither above zero the secondary text stays
        // null.
        if (group.getDuration() > 0)
          labelPair.secondary = TimeFormat.formatDuration(group.getDuration());
        else if (group.getDistance() > 0)
          labelPair.secondary = DistanceFormatter.format(group.getDistance(), currentFormNode()
              .getUnits());
      } else {
        if (isEditingForm() && (route.isBoarding() || route.isRiding()))
          labelPair = buildLineHelp(route);
        else
          labelPair = describeItem(route, !sourceFlag);
        if (route.isNumbered() && !sourceFlag)
          labelPair.primary = route.getNumber() + ". " + labelPair.primary;
      }
    }

    return labelPair;
  }

  /**
   * The map only moves when the index is in range and this is an initial focus. The model
   * selection and layout are updated in every case, even for -1.
   */
  private void moveSelection(int index, boolean isInitialFocus,
                             boolean supportsRange) {
    int startIndex = 0;
    RouteStore listModel = (RouteStore) this.model;
    if (index >= 0 && index < this.model.size() && isInitialFocus) {
      // With range support the map animates along the points from the old item's segment to the
      // new one's, using the index distance as the step count. For example, previous 2 (segment 1)
      // and index 5 (segment 4) gives animateRange(points, 1, 4, 3). With no previous selection
      // both ends are 0, so it falls back to selectNode.
      if (supportsRange) {
        int previousIndex = this.model.getSelectedIndex();
        int endRange;
        if (previousIndex != -1) {
          startIndex = listModel.segmentOf(previousIndex);
          endRange = listModel.segmentOf(index);
        } else
          endRange = 0;
        if (startIndex == endRange)
          host.selectNode(nodeAt(index));
        else
          host.animateRange(listModel.getPoints(), startIndex, endRange,
              Math.abs(previousIndex - index));
      } else
        host.selectNode(nodeAt(index));
      Logger.log((short) 18, "dd", String.valueOf(index));
    }
    this.model.select(index);
    onLayoutChanged();
  }

  /**
   * When focus is not initial, the item under the map center decides the selection.
   */
  private void switchView(ListSelection newModel, boolean isInitialFocus) {
    int currentIndex = 0;
    if (!isInitialFocus)
      currentIndex = findIndexAt(projection.getCenter());

    RouteStore newNode = (RouteStore) newModel;
    ZoomLevel newZoomState = newNode.zoomFor(projection);
    // Zoom levels below 14 count as zoomed out, so the new node's zoom is applied even if it is
    // not closer.
    boolean zoomedOut = projection.getZoom().getLevel() < 14;
    if (newZoomState != null && (newZoomState.isCloserThan(projection.getZoom()) || zoomedOut)) {
      projection.setCenter(newNode.getCenter());
      projection.setZoom(newZoomState);
    }

    // A pending selection takes precedence over the map-center item. It resets the layout and
    // moves without range animation.
    int selectionIndex = ((RouteDirections) newNode).getPendingSelection();
    if (selectionIndex != -1) {
      switchLayout(0, null);
      moveSelection(selectionIndex, isInitialFocus, false);
    } else if (currentIndex >= 0)
      moveSelection(currentIndex, isInitialFocus, true);
    // Recorded last, so hasSelection compares against the node that is now shown.
    lastDescription = describeNode((RouteDirections) newModel);
  }

  /**
   * The replacement keeps the current node's kind; a FileEntry is also stamped with the current
   * trip time.
   */
  private void replaceNode(EndpointPair range) {
    RouteDirections replacement;
    RouteDirections current = currentNode();
    if (current instanceof FileEntry) {
      replacement = new FileEntry(range, metrics.getRoutingOptions());
      replacement.setTime(TripTime.current());
    } else if (current instanceof DriveSegment) {
      replacement = new DriveSegment(range);
    } else if (current instanceof WalkSegment) {
      replacement = new WalkSegment(range);
    } else {
      replacement = new DirectionsRoute(range);
    }

    host.setRoute((RouteStore) replacement);
  }

  private void dispatchRange(Waypoint range, int direction) {
    Result result = new Result(direction);
    host.getDialogHolder().push(result);
    host.selectPlacemark(range.getPlacemark());
  }

  public static void logInfo(String detail) {
    Logger.log((short) 4, "da", detail);
  }

  private void logPair(String method, String index) {
    Logger.log((short) 4, "v", Logger.format(new String[] {"v=" + method,
        "s=" + index }));
  }

  /**
   * Tells appendWhole whether an item precedes and follows. For example, with 5 items index 4
   * passes true and false.
   */
  private void appendIndexed(StringBuffer dest, int index) {
    appendWhole(dest, index > 0, index != model.size() - 1, false, false);
  }

  private void appendWithSeparator(StringBuffer dest, String separator, String addition) {
    if (dest.length() > 0)
      dest.append(separator);
    dest.append(addition);
  }

  /**
   * These casts throw ClassCastException when the model is of another kind, so callers check the
   * mode first.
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
   * Rebuilds items and menu after a variant change. An ItemException leaves the old items but
   * still reloads. The scroll position comes from super directly, which bypasses the ready check.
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

  /**
   * Builds a node of the same kind with start and end swapped, each normalized first.
   */
  private void doInsert() {
    logInfo("r");
    RouteDirections current = currentNode();
    replaceNode(new EndpointPair(normalizedRange(current.getEnd()),
        normalizedRange(current.getStart()), current.getOptions()));
  }

  /**
   * The best known location becomes the start, and the end is kept.
   */
  private void doReplace() {
    RouteDirections current = currentNode();
    replaceNode(new EndpointPair(
        Waypoint.ofCoordinates(locator.getBestLocation()), current
            .getEnd(), current.getOptions()));
  }

  private void doAvail() {
    logInfo("av");
    host.showAlternatives(currentNode());
  }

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

  private boolean hasEditableTarget() {
    return locator != null && locator.isEnabled()
        && locator.hasFix();
  }

  private String buildHeaderText() {
    RouteDirections routeNode = currentNode();
    String distanceSummary =
        (routeNode.hasTotalDistance()) ? DistanceFormatter.format(routeNode.getTotalDistance(),
            routeNode.getUnits())
            : null;
    String durationSummary =
        (routeNode.hasTotalDuration()) ? TextUtil.format(StringTable.getString(166),
            TimeFormat.formatDuration(routeNode.getTotalDuration()))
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

  /**
   * A cached value of -1 shows text 503 only when the node is dirty. Values from 0 to 59 show
   * nothing. From 60 up, the value is added to the total duration; for example, 120 with a total
   * of 600 formats 720.
   */
  private String buildSizeText() {
    String sizeText = null;
    if (isRouteMode() && currentAdNode().hasTotalDuration()) {
      int tourDur = getCachedCount();
      if (tourDur == -1)
        sizeText =
            (currentNode().isDirty()) ? StringTable
                .getString(503) : null;
      else if (tourDur >= 60) {
        tourDur += currentAdNode().getTotalDuration();
        sizeText =
            TextUtil.format(StringTable.getString(817),
                TimeFormat.formatDuration(tourDur));
      }
    }
    return sizeText;
  }

  private String buildTypeText() {
    String infoText = null;
    if (!isFormMode())
      return infoText;
    ProtoMessage tripTime = currentFormNode().getTripTime();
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
    labelList
        .addElement(NamedKey.create(UiHelper.glyph(isRouteMode() ? UiHelper.GLYPH_DIRECTIONS
            : (isFormMode()) ? UiHelper.GLYPH_FILE : (isWalkMode()) ? UiHelper.GLYPH_WALK
                                                                    : UiHelper.GLYPH_DRIVE)
            + " ", TypeTag.INFO));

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
      cachedOffset = currentNode().getGroupId();
    return cachedOffset;
  }

  private boolean hasSelectedRow() {
    return ((RouteItem) model.getSelectedItem()).hasPanorama();
  }

  /**
   * One source per consecutive stop pair: 3 stops give sources 0-1 and 1-2. A single stop gives an
   * empty array, and no stops give null.
   */
  private PolylineSource[] buildPolylineSources() {
    FileEntry fileEntry = currentFormNode();
    PolylineSource[] polylineSources = null;
    if (fileEntry == null)
      return polylineSources;
    int segmentCount = fileEntry.getStopCount();
    if (segmentCount < 1)
      return polylineSources;
    polylineSources = new PolylineSource[segmentCount - 1];

    for (int i = 0; i < segmentCount - 1; i++) {
      polylineSources[i] =
          new TileProvider(fileEntry, TileProvider.colorFor(fileEntry
              .getLeg(i)), i, i + 1);
      ((TileProvider) polylineSources[i]).setPattern(TileProvider
          .patternFor(fileEntry.getLeg(i)));
    }
    return polylineSources;
  }

  private PolylineSource[] buildDriveSources() {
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

  private boolean hasCurrentLeg() {
    return currentNode().getTiming().isAdjustable();
  }

  private boolean isEditingForm() {
    return isFormMode() && AppContext.isFeatureOn();
  }

  /**
   * 2 means the node has no panoramas, 0 means this item has one, and 1 means it does not.
   */
  private int rowModeFor(RouteItem item) {
    return (!currentNode().supportsPanorama()) ? 2 : (item.hasPanorama()) ? 0 : 1;
  }

  private GeoPoint nodeAt(int index) {
    return model.itemAt(index).getPosition();
  }

  private static String describeAlternate(ProtoWrapper application) {
    String timeRange = TimeFormat.formatClock(application.getDepartureTime());
    if (!TextUtil.isEmpty(timeRange))
      timeRange =
          TextUtil.format(StringTable.getString(774),
              timeRange);
    else if (application.hasDepartureOffset())
      timeRange =
          TextUtil.format(StringTable.getString(773),
              TimeFormat.formatDuration(application.getDepartureOffset()));
    return timeRange;
  }

  /**
   * Row order: command header, tab row (action 604), leg row (action 202), a section header
   * whenever anything precedes the items, then one unfocused row per item. Unfocused rows always
   * build a single component, so elementAt(0) is the whole row.
   */
  private Vector buildCommandList(RouteDirections routeNode,
                                                                       int defaultPoint) {
    Vector lines = new Vector();
    appendCommandsHeader(lines);

    if (canShowTab(routeNode)) {
      NamedKey redirectText =
          NamedKey.create(StringTable.getString(551),
              TypeTag.LINK);
      lines.addElement(new ComponentBuilder()
          .setTexts(StyledStringUtil.single(redirectText))
          .setLeading(
              TextSpan.ofText(
                  String.valueOf(UiHelper.GLYPH_REDIRECT), UiHelper.current()
                      .getSymbolFont())).setStyle(14).setAction(604)
          .build());
    }
    if (hasCurrentLeg()) {
      NamedKey startText =
          NamedKey.create(StringTable.getString(684),
              TypeTag.STATUS);
      lines.addElement(new ComponentBuilder()
          .setTexts(StyledStringUtil.single(startText))
          .setLeading(
              TextSpan.ofText(
                  String.valueOf(UiHelper.glyph(UiHelper.GLYPH_CLOCK)),
                  UiHelper.current().getIconFont())).setGroupId(defaultPoint).setAction(202)
          .build());
    }

    if (!lines.isEmpty())
      lines.addElement(new ComponentBuilder()
          .setText(NamedKey.create(StringTable.getString(150),
              TypeTag.SECTION)).setStyle(2).build());
    for (int i = 0; i < model.size(); i++) {
      lines.addElement(buildRowParts(i, false).elementAt(0));
    }
    return lines;
  }

  /**
   * brief decides whether distance or duration may fill the secondary text. Kind 1 adds arrival
   * time, kind 2 adds the line and departure time, and kind 3 adds only the line name.
   */
  private NonBlankPair describeItem(RouteItem route, boolean brief) {
    ProtoWrapper application = route.getEntry();
    StringBuffer labelBuffer = new StringBuffer();
    StringBuffer spinnerBuffer = new StringBuffer();

    if (route.isBoarding() || route.isTransfer() || route.isGroup()) {
      if (route.isBoarding()) {
        labelBuffer
            .append(TextUtil
                .format(StringTable
                    .getString(route.isPreferred() ? 782
                        : 784),
                    application.getTitle()));
        if (!TextUtil.isEmpty(application.getPlace()))
          spinnerBuffer.append(TextUtil.format(StringTable
              .getString(route.isPreferred() ? 781
                  : 783), application.getPlace()));
      } else
        labelBuffer.append(application.getTitle());
      if (!TextUtil.isEmpty(application.getNote()))
        appendWithSeparator(spinnerBuffer, "\n",
            TextUtil.format(
                StringTable.getString(146), application.getNote()));
    }

    switch (route.getKind()) {
      case 1:
        String clockText = describeTarget(application);
        if (!TextUtil.isEmpty(clockText))
          appendWithSeparator(spinnerBuffer, "\n", clockText);
        break;
      case 2:
        labelBuffer.append(TextUtil.format(StringTable
            .getString(780), application.getLineName()));
        String timingText = describeAlternate(application);
        if (!TextUtil.isEmpty(timingText))
          spinnerBuffer.append(timingText);
        else if (application.getDistance() > 0 && brief)
          spinnerBuffer.append(DistanceFormatter.format(application
              .getDistance(), currentFormNode().getUnits()));
        break;
      case 3:
        labelBuffer.append(application.getLineName());
        break;
      default:
        if (brief) {
          // The departure offset is used when the item hides distance, or when the distance is not
          // positive. If both are missing, nothing is added.
          if ((!route.showsDistance() && application.hasDepartureOffset())
              || application.getDistance() <= 0) {
            if (application.hasDepartureOffset())
              spinnerBuffer
                  .append(TimeFormat.formatDuration(application.getDepartureOffset()));
          } else
            spinnerBuffer.append(DistanceFormatter.format(application
                .getDistance(), currentFormNode().getUnits()));
        }
    }

    NonBlankPair result = new NonBlankPair();
    if (labelBuffer.length() > 0)
      result.primary = labelBuffer.toString();
    if (spinnerBuffer.length() > 0)
      result.secondary = spinnerBuffer.toString();
    return result;
  }

  public static void logAlert(String detail) {
    Logger.log((short) 4, "al", detail);
  }

  private boolean canShowTab(RouteDirections routeNode) {
    return true;
  }

  private int rowModeAt(int index) {
    return rowModeFor((RouteItem) model.itemAt(index));
  }

  private static String describeName(ProtoWrapper application) {
    String result = TimeFormat.formatClock(application.getDepartureTime());
    if (TextUtil.isEmpty(result) && application.hasDepartureOffset())
      result =
          TextUtil.format(StringTable.getString(13),
              TimeFormat.formatDuration(application.getDepartureOffset()));
    return result;
  }

  private boolean selectLine(int index, boolean disableHighlight) {
    int rowCount = model.size();
    if (index < 0 || index >= rowCount)
      return false;

    RouteItem route = (RouteItem) model.itemAt(index);
    if (disableHighlight && !route.getEntry().isSelectable())
      return false;

    logPair("m", String.valueOf(index));
    moveSelection(index, true, false);
    switchLayout(3, null);
    return true;
  }

  private static String describeDefinition(ProtoWrapper application) {
    String definitionText = TimeFormat.formatClock(application.getArrivalTime());
    if (TextUtil.isEmpty(definitionText) && application.hasArrivalOffset())
      definitionText =
          TextUtil.format(StringTable.getString(138),
              TimeFormat.formatDuration(application.getArrivalOffset()));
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
    GlyphCache glyphs = UiHelper.current().getGlyphs();
    Font iconFont = UiHelper.current().getIconFont();
    String detailText = null;

    int textSpacing = 0;
    if (isFormMode()) {
      detailText = currentFormNode().rowIcon(index, glyphs, isFocused);
      textSpacing = appendItemText(viewComponents, getSpecifications, index, isFocused);
    } else {
      // Outside form mode a focused row has no icon text, so the trailing span is built from null.
      if (!isFocused)
        detailText = currentNode().iconAt(index, glyphs);
      NonBlankPair rowParts = rowTexts(index, isFocused);
      if (rowParts.hasPrimary())
        StyledStringUtil.appendSegment(viewComponents, NamedKey
            .createHidden(rowParts.primary, styleFor(isFocused)));
      if (rowParts.hasSecondary())
        StyledStringUtil.appendSegment(getSpecifications, NamedKey.create(
            rowParts.secondary, styleAltFor(isFocused)));
    }

    Vector rows = new Vector();
    ComponentSpec pathSpec = null;
    if (!getSpecifications.isEmpty())
      if (isFocused)
        pathSpec = new ComponentBuilder().setTexts(getSpecifications)
            .build();
      else
        StyledStringUtil.appendAll(viewComponents, getSpecifications);
    int maxWidth = isFocused ? 5 : 9;

    ComponentBuilder componentBuilder =
        new ComponentBuilder().setTexts(viewComponents).setIndent(textSpacing)
            .setStyle(maxWidth).setAction(200).setLongAction(229).setIndex(index);
    if (!isFocused)
      componentBuilder.setGroupId(getCachedOffset());
    TextSpan spannableText = TextSpan.ofText(detailText, iconFont);
    if (isFocused)
      componentBuilder.setTrailing(spannableText);
    else
      componentBuilder.setLeading(spannableText);
    rows.addElement(componentBuilder.build());
    if (pathSpec != null)
      rows.addElement(pathSpec);

    return rows;
  }

  /**
   * Char 35 is '#'.
   */
  protected boolean handleKey(KeyPress event) {
    if (hasOverlay()) {
    }

    if (event.asChar() == 35) {
      logPair("l", "#");
      openLayout(4, null);
      return true;
    }

    if (isSpecialKey(event)) {
      return buildPanoramaLinks();
    }

    int index = findIndexAt(projection.getCenter());
    // Action 7 is consumed without effect whenever an item lies under the map center.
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

  /**
   * '8' always counts. Action 7 counts only in disabled context and model state 1, and it is
   * checked before handleKey consumes action 7.
   */
  private boolean isSpecialKey(KeyPress event) {
    return event.asChar() == '8' ? true
        : (AppContext.getInstance().isDisabled()) ? model.getState() == 1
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
    return (isFormMode()) ? buildPolylineSources()
        : (isDriveMode()) ? buildDriveSources()
            : (isWalkMode()) ? buildWalkSources()
                : buildDirectionSources();
  }

  @Override
  public String getTitle() {
    RouteDirections currentNode = currentNode();
    String result = null;
    String kindLabel =
        (currentNode.isTransitRoute()) ? StringTable.getString(482)
            : (currentNode.isWalkingRoute()) ? StringTable.getString(488)
                : (currentNode.isDrivingRoute()) ? StringTable
                    .getString(476)
                    : StringTable.getString(489);
    result = TextUtil.format(kindLabel, LabelText.formatLabel(currentNode.getEnd()));
    return result;
  }

  @Override
  public Image getBackground() {
    return metrics.getImages().getImage(UiHelper.BACKGROUND);
  }

  /**
   * The node is registered and added to the host first. It is removed again if it is not loaded,
   * has failed, or is dirty; a dirty but loaded node still returns true.
   */
  @Override
  public boolean isTouchEnabled() {
    PersistentStore.register(this);
    RouteDirections current = currentNode();
    host.addItem(current);

    if (current.isLoaded() && !current.isFailed()) {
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
    // Only a model in state 0 with a selection advances to state 1.
    if (model.getState() == 0 && model.getSelectedIndex() != -1)
      model.setState((byte) 1);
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
   * Returns null outside state 3. Item order is details, share, start here, reverse, then save or
   * unsave for savable nodes.
   */
  @Override
  public MenuItem2[] getMenuItems() {
    if (model.getState() != 3)
      return null;
    Vector menuList = new Vector();
    menuList.addElement(SettingsKeys.DETAILS);

    RouteDirections routeItem = currentNode();

    if (routeItem.isShareable())
      menuList.addElement(SettingsKeys.SHARE);
    // Start here needs a location manager that is enabled with a fix, and a placeholder start.
    if (hasEditableTarget()
        && currentNode().getStart().isPlaceholder())
      menuList.addElement(SettingsKeys.START_HERE);

    menuList.addElement(SettingsKeys.REVERSE);
    if (routeItem.isSavable())
      if (routeItem.isStored())
        menuList.addElement(SettingsKeys.UNSAVE);
      else
        menuList.addElement(SettingsKeys.SAVE);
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

  /**
   * The variant index is read before restore() replaces the model, then re-applied when the
   * restored node is a FileEntry.
   */
  @Override
  public void restoreState() {
    PersistentStore.unregister(this);
    host.clearBackStack();
    int selectionIndex = currentNode().getVariantIndex();
    model = currentNode().restore();
    if (model instanceof FileEntry)
      currentFormNode().setVariantIndex(selectionIndex);
  }

  @Override
  public void onAttach(MainController screen) {
    // Toggles the favorite; the screen is invalidated only on removal.
    RouteElement targetNode = (RouteElement) getModel();
    if (!targetNode.isSaved())
      FavoritesManager.getInstance().add(targetNode);
    else {
      FavoritesManager.getInstance().remove(targetNode.getId());
      screen.invalidate();
    }
  }

  /**
   * State 3 is set only when no selection is pending. A pending selection is applied later by
   * switchView.
   */
  @Override
  protected void bindModel(ListSelection newData) {
    this.model = newData;
    if (currentNode().getPendingSelection() == -1)
      newData.setState((byte) 3);
  }

  /**
   * Codes 200, 229, 202 and 604 match the actions set on the rows built in buildRowParts and
   * buildCommandList. Code 1 comes from '#' while the overlay is shown, where index -1 collapses
   * the panel instead of selecting.
   */
  @Override
  public boolean onResult(int state, int index, Object extra) {
    switch (state) {
      case 1:
        logPair("m", "#");
        if (index == -1) {
          setExpanded(false);
          switchLayout(3, null);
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
        // The long press selects the row first, so hasSelectedRow and buildPanoramaLinks see the
        // pressed item.
        selectIndex(index);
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
   * A DirectionsRoute is resolved right after reading. On IOException the error is logged and
   * rethrown and the model is left unchanged.
   */
  @Override
  protected boolean loadState(DataInput in) throws IOException {
    GlyphCache glyphs = UiHelper.current().getGlyphs();
    try {
      RouteDirections node = RouteDirections.readFrom(in, glyphs);
      if (node instanceof DirectionsRoute)
        node.resolve();
      model = node;
      return true;
    } catch (IOException ioe) {
      Logger.log("UI-TDW", ioe);
      throw ioe;
    }
  }

  /**
   * For the destination row with a placemark, this submits result 4 and selects that placemark.
   * Anything else on the overlay is handled as a '#' key press.
   */
  @Override
  public boolean onAction(ActionArgs menu) {
    if (overlay != null && menu == overlay) {
      if (overlayItem != null && overlayItem instanceof RouteItem
          && ((RouteItem) overlayItem).isDestination()) {
        boolean handled = false;
        Waypoint targetRange = currentNode().getEnd();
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
    // Kind 3 uses a fixed offset of 9 on large screens and 7 otherwise.
    return location.getKind() == 3 ? -(UiHelper.current().isLarge() ? 9
        : 7) : -iconSizeOf(location);
  }

  public NonBlankPair rowTexts(int i, boolean simple) {
    NonBlankPair temp = new NonBlankPair();
    RouteItem route = (RouteItem) getModel().itemAt(i);
    ProtoWrapper application = route.getEntry();
    if (application != null) {
      if (route.isDestination())
        temp.primary = application.getLineName();
      else {
        temp.primary = application.getTitle();
        if (application.getDistance() > 0 && !simple) {
          int offset = currentNode().getUnits();
          temp.secondary = DistanceFormatter.format(application.getDistance(),
              offset);
        }
      }
    }

    return temp;
  }

  /**
   * For the same model, while a screen other than directions is active, this only refreshes.
   * Otherwise an empty model changes nothing, and a non-empty one is switched to. Its pending
   * selection is then cleared so it is applied only once.
   */
  public void onModelChanged(ListSelection newData) {
    if (newData == model && host.getActiveScreen() != null
        && !(host.getActiveScreen() instanceof DirectionsController))
      refreshView();
    else {
      RouteDirections newNode = (RouteDirections) newData;
      host.setStatusText((String) null);

      if (newData.size() != 0) {
        // Only a DirectionsRoute that is tracking takes its selection from the map center. Every
        // other case is treated as an initial focus.
        switchView(newData, (model instanceof DirectionsRoute) ? !currentAdNode().isTracking() : true);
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
   * Ignored in state 3. When the list is not scrollable the index stays put. Otherwise it is
   * clamped, so with 4 items, next from 3 stays 3. A missing selection (-1) becomes 0.
   */
  public boolean handleNavKey(KeyPress event) {
    if (model.getState() == 3)
      return false;

    int key = event.getKeyCode();
    if (key != nextKey && key != prevKey)
      return false;

    int ndx = model.getSelectedIndex();
    if (getScrollable()) {
      if (key == nextKey)
        ndx = Math.min(ndx + 1, model.size() - 1);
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

  /**
   * A pending command of code 3 or 4 replaces the normal open with a layout change. Form nodes
   * reset their expanded leg to -1 before opening.
   */
  @Override
  public void open() {
    if (host.getDialogHolder().hasActions())
      switch (host.getDialogHolder().peek().getCode()) {
        case 3:
          openLayout(0, null);
          return;
        case 4:
          switchLayout(0, null);
          return;
      }

    if (model instanceof FileEntry)
      currentNode().setExpandedLeg(-1);
    host.openItem(currentNode());
    host.pushScreen(this);
  }

  @Override
  public void refreshView() {
    super.refreshView();
  }

  @Override
  protected int offsetBase() {
    // Counts the rows placed above the item rows, so a focus index can be mapped to an item index.
    // It must stay in step with the rows that buildCommandList puts before the items.
    return (hasCurrentLeg() ? 1 : 0) + (showsSummaryRow() ? 1 : 0)
        + (canShowTab(currentNode()) ? 1 : 0);
  }

  @Override
  protected void onShown() {
    ready = true;
    super.onShown();
  }

  /**
   * A hit selects without moving the map, because moveSelection gets isInitialFocus false. A miss
   * closes the view.
   */
  @Override
  protected void onClick() {
    int ndx = findIndexAt(projection.getCenter());
    if (ndx >= 0) {
      logAction(ndx, "o", "h");
      moveSelection(ndx, false, false);
    } else {
      logAction(ndx, "c", "h");
      goToLast();
    }
  }

  /**
   * buildRowParts returns one row, or two when detail text exists.
   */
  @Override
  protected ViewHandle createCursor() {
    int activeRow = getModel().getSelectedIndex();
    ViewFactory structure = ViewFactory.getInstance();
    Vector rows = buildRowParts(activeRow, true);
    return rows.size() == 1 ? structure.bindTemplate((ComponentSpec) rows
        .elementAt(0), this, true) : structure
        .bindTemplatePair((ComponentSpec) rows.elementAt(0),
            (ComponentSpec) rows.elementAt(1), this, true);
  }

  @Override
  protected void onHide() {
  }

  /**
   * Nothing is shown in disabled context or in state 3. State 0 uses text 663 instead of the
   * position, and the panorama hint appears only for row mode 0.
   */
  @Override
  public String getStatusText() {
    if (AppContext.getInstance().isDisabled())
      return null;
    if (model.getState() == 3)
      return null;
    StringBuffer details = new StringBuffer();

    if (model.getState() == 0)
      details.append(StringTable.getString(663));
    else
      appendIndexed(details, model.getSelectedIndex());
    appendFlags(details, false, false, true, false);

    if (this.isPanelVisible()) {
      int modeID = rowModeAt(getModel().getSelectedIndex());
      if (modeID == 0)
        TextUtil.appendSeparated(details, "   ",
            StringTable.getString(788));
    }

    return TextUtil.stripTrailing(details.toString(), " ");
  }

  /**
   * The node is written under this screen's key. Nothing is written when serialization fails: an
   * IOException is ignored and an OutOfMemoryError is only logged.
   */
  @Override
  protected void saveModel() {
    super.saveModel();
    Storage storage = AppContext.getInstance().getStorage();
    String key = ScreenKeys.keyFor(this);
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
    onEnter();
  }

  /**
   * The group id is fetched again for each build. cachedCount is captured only for a
   * DirectionsRoute with a total duration; otherwise it keeps its previous value, initially 0.
   */
  @Override
  protected void onEnter() {
    cachedOffset = -1;
    if (currentNode().hasTotalDuration())
      if (isRouteMode())
        cachedCount = currentAdNode().getDelay();

    activeCursor =
        ComponentFactory.getInstance().createDialog(createMenu(), this);
  }

  @Override
  protected int scrollPosition() {
    // Until onShown has run, -1 is reported.
    return !ready ? -1 : super.scrollPosition();
  }
}
