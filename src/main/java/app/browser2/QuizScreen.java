/*
 * Shows a paged list of routes on the map as a screen layer, with a dialog of rows, a focused item
 * the keys can move between, and status rows that lead to the previous or next page. The route
 * list request is the shared model. bindModel assigns its priority byte, and displayModel records
 * each page in a history vector keyed by page index, refreshes the page labels, repositions the
 * map and may show a timed feedback card. Moving to another page goes through setFocusMode: a page
 * already in history is opened at once, and a missing one is requested from the host with loading
 * set until openModel arrives. Key input is handled by the '#' check, shouldShowExtra,
 * handleExtraKey and buildCard, in that order, and the priority byte (0 to 3) changes how each of
 * them reacts. The current request is written to storage in saveModel and read back in loadState.
 */
package app.browser2;

import app.core.AppContext;
import app.core.PersistentStore;
import app.dialog.DialogModel;
import logging.Logger;
import app.factory.ComponentFactory;
import app.input.ItemException;
import app.input.KeyPress;
import app.input.MenuItem2;
import app.input.MotionSample;
import app.io.Storage;
import app.labs.DistanceHeadingLab;
import app.map.LocationCodec;
import app.map.MapView;
import app.model.ListSelection;
import app.model.LocationInfo;
import app.model.ReportBuilder;
import app.model.Route;
import app.model.RouteLeg;
import app.model.RouteListListener;
import app.model.RouteListRequest;
import app.model.StringTable;
import app.text.Image;
import app.ui4.CharMapper;
import app.ui4.ComponentBuilder;
import app.ui4.ComponentSpec;
import app.ui4.MapController;
import app.ui4.LayoutSource;
import app.ui4.NamedKey;
import app.ui4.NavigationView2;
import app.ui4.SettingsKeys;
import app.ui4.StyledStringUtil;
import app.ui4.TextSpan;
import app.ui4.TypeTag;
import app.ui4.UiHelper;
import app.ui3.Result;
import experiment.Experiment1300003;
import experiment.Experiment1300008;
import experiment.Experiment1300009;
import experiment.Experiment1300010;
import app.geo.CameraUpdate;
import app.geo.GeoPoint;
import html.TextUtil;
import app.layers.LayerModel;
import policy.RefreshPolicy;
import photocache.ImageLoader;
import photocache.PhotoManager;
import store.StarListener;
import store.StarredItem;
import app.dialogs.ActionArgs;
import dialog.ViewFactory;
import app.dialogs.ActionHandler;
import app.panel.ActionRef;
import app.dialog.HeaderModel;
import dialog.ViewHandle;
import widgets.Widget;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Registers itself for star changes in both constructors when a controller is given, and removes
 * itself from the host's star service in dispose, so rows can show and refresh the starred marker.
 */
public class QuizScreen extends BrowseScreen
    implements
        RouteListListener,
        StarListener
{
    /**
     * Set only by updateLabels, and non-null only while hasNextPage holds; addStatusLines turns it
     * into the row with action 701.
     */
    private String progressText;
    /**
     * Set only by updateLabels, and non-null only while hasPreviousPage holds (pageIndex above 0);
     * it becomes the row with action 702.
     */
    private String remainingText;
    /**
     * Armed when a press with repeat count 8 arrives on a closable screen, and consumed by
     * handleKeyRelease, so onBack runs on the release and not on the press.
     */
    private boolean backPending;
    /**
     * Absolute time in milliseconds after which onTimer disposes the card; it is reset to 0 only
     * when stopTimer actually had a timer to dispose.
     */
    private long deadline;
    /**
     * Handle of the one feedback card; startTimer disposes any earlier card before it creates a
     * new one, so at most one is live.
     */
    private ViewHandle timer;
    /**
     * View state recorded after a repositioning displayModel; handleRepeat compares the current
     * view against it once and then clears it.
     */
    private CameraUpdate savedPosition;
    /**
     * Stays -1 until captureCurrentMode runs before a page change. After that, openModel calls
     * moveBy with it instead of reload.
     */
    private byte captureMode = -1;
    /**
     * Position of the current page in history; -1 until recordModel stores a first page, which
     * also makes hasPreviousPage false.
     */
    private int pageIndex = -1;
    /**
     * Pages indexed by their own page index; slots for pages never loaded stay null, which modelAt
     * reports as a page that still has to be requested.
     */
    private final Vector history = new Vector();
    /**
     * Set through setWaiting; while true, the next key in buildCard either turns the page or
     * navigates, and any key clears it.
     */
    private boolean paused = false;
    private ActionArgs dialogArgs;
    /**
     * True from the moment setFocusMode asks the host for a page until openModel or clearLoading
     * clears it; while set, setFocusMode refuses and buildCard swallows every key.
     */
    protected volatile boolean loading = false;
    /**
     * Refreshed by detectLegacy from the zoom level (true below level 13), and read by sizeOf to
     * pick travel mode 17 instead of 16.
     */
    protected boolean legacyVersion = false;
    /**
     * Slot claimed in LayerManager while the layer is active, and passed to CharMapper so this
     * layer's markers get their own glyphs.
     */
    protected int slotId;

    protected QuizScreen(MapController memory, MapView mapView,
        NavigationView2 view, int _slotId, PhotoManager photoManager, ImageLoader textLabel)
    {
        super(memory, mapView, view, photoManager, textLabel);
        slotId = _slotId;

        if (memory != null) {
            memory.getStarService().getItems().addListener(this);
        }
    }

    protected QuizScreen(MapController memory, MapView mapView,
        NavigationView2 view, ListSelection _model,
        int _slotId, PhotoManager photoManager, ImageLoader textLabel)
    {
        super(memory, mapView, view, _model, photoManager, textLabel);
        slotId = _slotId;

        if (memory != null) {
            memory.getStarService().getItems().addListener(this);
        }
    }

    /**
     * Builds the dialog from the current request, using the plain title only when no extra header
     * line is added. Any subtitle, owner line or page-range line clears title and moves every line
     * into a HeaderModel instead.
     */
    private DialogModel buildDialog() {

        RouteListRequest request = getModel();
        Vector titles = new Vector(4);
        String title = describeItem(request);
        titles.addElement(NamedKey.createHidden(title, TypeTag.LIST_TITLE));

        String subtitle = request.getSubKeyword();
        if (!TextUtil.isEmpty(subtitle)) {
            titles.addElement(NamedKey.createHidden(TextUtil.format(StringTable.getString(460), subtitle), TypeTag.LIST_SUBTITLE));
            title = null;
        }

        String description = request.getOwnerName();
        if (!TextUtil.isEmpty(description)) {
            titles.addElement(NamedKey.createHidden(TextUtil.trimmed(description), TypeTag.LIST_SUBTITLE));
            title = null;
        }

        // The range line appears only for paged requests whose limit is above the shown count. For
        // example, offset 20, count 10 and limit 45 give the arguments "21", "30" and "45".
        if (request.isPaged() && request.getLimit() > request.getCount()) {
            titles.addElement(NamedKey.createHidden(TextUtil.format(StringTable.getString(649),
                new String[]{
                    Integer.toString(request.getOffset() + 1),
                    Integer.toString(request.getOffset() + request.getCount()),
                    Integer.toString(request.getLimit())
                }), TypeTag.PAGE_INFO));
            title = null;
        }

        Vector rows = new Vector();
        // A row is starred only when its third label matches a starred entry. Rows that
        // buildActionRow rejects are skipped, so row positions can differ from item indices.
        for(int j = 0; j < getModel().getCount(); j++) {

            String label3 = itemAt(j).getLabel3();
            boolean starred = false;
            if (label3 != null) {
                StarredItem starredItem = host.getStarService().getItems().getItem(label3);
                starred = starredItem != null && starredItem.isStarred();
            }

            ComponentSpec row = buildActionRow(j, starred);
            if (row != null) {
                // Under this experiment, a bicycling item at index 1 is moved to the top of the
                // list and the other rows keep their order.
                if (Experiment1300003.INSTANCE.isActive() && j == 1 && itemAt(j).isBicycling()) {
                    rows.insertElementAt(row, 0);
                }
                else {
                    rows.addElement(row);
                }
            }
        }

        HeaderModel header = title == null ? new HeaderModel(new ComponentBuilder().setItems(titles).build(), null) : null;
        // Status rows are added after all item rows, so the page-turn entries always come last.
        addStatusLines(rows);

        return new DialogModel(title, header, rows, new MenuItem2[]{SettingsKeys.setting16});
    }

    /**
     * Turns interaction off and then advances with code 7 when priority is 3, or 6 in every other
     * case.
     */
    private void finishOrRetry() {
        setInteractive(false);
        notifyAndAdvance(model.getPriority() == 3 ? 7 : 6, null);
    }

    /**
     * Disposes any live card first and then sets the deadline to now plus delay, so a delay of
     * 10000 expires about ten seconds after the call.
     */
    private void startTimer(int delay, ComponentSpec card, ActionHandler handler) {
        if (timer != null) {
            timer.dispose();
        }

        deadline = delay + System.currentTimeMillis();
        timer = ViewFactory.getInstance().createRowView(card, handler);
    }

    private boolean hasNextPage() {
        RouteListRequest request = getModel();
        return request.getRemaining() > 0;
    }

    /**
     * Picks touch or key strings for each label, then formats the forward text with the number of
     * remaining items and the back text with the page size. A count of exactly 1 takes the string
     * held in title and any other count takes the one in description, so a remaining count of 3
     * formats description with "3".
     */
    private void updateLabels() {

        RouteListRequest request = getModel();
        String title = AppContext.getInstance().isTouchUi() ? StringTable.getString(843) : StringTable.getString(652);
        String description = AppContext.getInstance().isTouchUi() ? StringTable.getString(842) : StringTable.getString(651);
        String distance = AppContext.getInstance().isTouchUi() ? StringTable.getString(844) : StringTable.getString(656);

        if (hasNextPage()) {
            int remaining = request.getRemaining();
            progressText = TextUtil.format(remaining != 1 ? description : title, Integer.toString(remaining));
        }
        else {
            progressText = null;
        }

        if (hasPreviousPage()) {
            remainingText = TextUtil.format(distance, Integer.toString(request.getPageSize()));
        }
        else {
            remainingText = null;
        }
    }

    /**
     * Maps priority 0 to 1 and keeps every other value, so after this call captureMode is never 0
     * or -1 and openModel always uses moveBy.
     */
    private void captureCurrentMode() {
        byte priority = getModel().getPriority();
        captureMode = priority == 0 ? 1 : priority;
    }

    final void stopTimer() {
        if (timer != null) {
            timer.dispose();
            timer = null;
            deadline = 0;
        }
    }

    /**
     * Selects the first item whose joined label text equals the active text, and turns interaction
     * off only when a match is found; with no match the index stays as it was.
     */
    private void createCenterKey() {

        String label = getActiveText();
        for(int i = 0; i < getModel().getCount(); i++) {

            String label2 = getItemLabel(i);
            if (label.equals(label2)) {
                setIndex(i);
                setInteractive(false);
                break;
            }
        }
    }

    /**
     * Walks backwards from the item before the current index; it is also true when the index is 0
     * or -1, because the loop then does not run.
     */
    private boolean noLocatedBefore() {

        for(int i = getModel().getIndex() - 1; i >= 0; i--) {
            if (getModel().getItem(i).getLocation() != null) {
                return false;
            }
        }

        return true;
    }

    /**
     * Walks forward from the item after the current index; with index -1 it scans the whole list,
     * so it is true only when no item has a location.
     */
    private boolean noLocatedAfter() {

        for(int i = getModel().getIndex() + 1; i < getModel().getCount(); i++) {
            if (getModel().getItem(i).getLocation() != null) {
                return false;
            }
        }

        return true;
    }

    /**
     * Both -1 (no page recorded) and 0 (first page) count as having no previous page.
     */
    private boolean hasPreviousPage() {
        return pageIndex > 0;
    }

    /**
     * Returns null for a motorized route without a label, and buildDialog then drops that row.
     * Bicycling routes get a place icon with column and row counts of 1, while geometry types 2
     * and 3 get no icon. Other routes use their cached bitmap if they have one, or else a marker
     * glyph.
     */
    private ComponentSpec buildActionRow(int index, boolean stateActive) {

        Route route = itemAt(index);
        if (route.isMotorized() && TextUtil.isEmpty(route.getLabel())) {
            return null;
        }

        TextSpan icon = null;
        int flagA = 0, flagB = 0;
        Vector labels = buildItemLabels(index);

        if (route.isBicycling()) {
            icon = TextSpan.ofBitmap(buildPlaceIcon(route));
            flagA = 1;
            flagB = 1;
        }
        else if (route.getGeometry().getType() == 2) {
        }
        else if (route.getGeometry().getType() == 3) {
        }
        else if (route.hasCachedData()) {
            icon = TextSpan.ofBitmap(route.getCachedData());
        }
        else {
            char glyphKey = pickGlyph(true, route.getKind(), index);
            icon = TextSpan.ofText(UiHelper.glyphToString(glyphKey), metrics.getSearchLayout());
        }

        NamedKey border = null;
        // Only the first bicycling item in a run gets a section header. The header is string 740
        // when the next item is also bicycling, and 739 when it stands alone, so for bicycling
        // items at indices 0 and 1 only index 0 gets 740.
        if (route.isBicycling()) {
            if (index == 0 || !itemAt(index - 1).isBicycling()) {
                border = NamedKey.createHidden((index < model.getCount() - 1 && itemAt(index + 1).isBicycling())
                    ? StringTable.getString(740) : StringTable.getString(739), TypeTag.SECTION_HEADER);
            }
        }

        TextSpan secondary = null;
        if (stateActive) {
            secondary = TextSpan.ofBitmap(metrics.getStarOnListViewIcon());
        }

        // Action 700 carries the item index as data, and onResult turns a tap on the row into
        // selectItem for that index.
        ComponentBuilder builder = new ComponentBuilder().setItems(labels)
            .setColumnCount(flagA)
            .setLeftEdge(icon).setRowCount(flagB)
            .setActionId(700).setActionData(index).setFocusable(false)
            .setFirst(border).setRightEdge(secondary);

        if (!route.isBicycling()) {
            DistanceHeadingLab.drawDistanceText(host, builder, route.getLocation(), TypeTag.DISTANCE);
        }

        return builder.build();
    }

    /**
     * True as soon as any item has a non-empty label; an empty model returns false.
     */
    public static boolean anyAnswered(ListSelection _model) {
        for (int i = 0; i < _model.getCount(); i++) {
            if (!TextUtil.isEmpty(((Route) _model.getItem(i)).getLabel())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Rideshare routes always qualify. Other routes qualify only when their kind is one of the ten
     * values listed here.
     */
    private boolean shouldShowExtra(Route route) {
        if (route.isRideshare()) {
            return true;
        }

        switch (route.getKind()) {
            case 1:
            case 2:
            case 6:
            case 10:
            case 11:
            case 12:
            case 14:
            case 15:
            case 16:
            case 17:
                return true;
        }

        return false;
    }

    /**
     * Does nothing unless this layer is on top of the map display. With a refresh policy it shows
     * a card with the policy's title and icon and a close icon, and expires it after the policy's
     * delay. Without a policy, the bicycling card is tried when either experiment is active.
     */
    private void showFeedback(RouteListRequest request) {
        if (host.getMapDisplay().getTopLayer() != this) {
            return;
        }

        if (request.getRefreshPolicy() != null) {

            RefreshPolicy policy = getModel().getRefreshPolicy();
            // The close icon's args are kept in dialogArgs, and onAction matches them by identity
            // to post message 8.
            TextSpan second = TextSpan.ofBitmapWithAction(metrics.getCloseWindowIcon(), dialogArgs = new ActionRef(500, -1));

            String format = policy.getTitle();
            LayerModel icon = policy.getIcon();
            ConfirmAction action = new ConfirmAction(this);

            ComponentSpec card = new ComponentBuilder()
                .setItems(NamedKey.create(format, TypeTag.FEEDBACK_LABEL))
                .setLeftEdge(icon.getImage(icon.getIconKey())).setRightEdge(second)
                .setBorder(action).build();

            startTimer(policy.getDelay(), card, action);
        }
        else if (Experiment1300008.INSTANCE.isActive() ||
            Experiment1300009.INSTANCE.isActive())
        {
            showErrorDialog(request);
        }
    }

    /**
     * Shows a card only when the first item is a bicycling route, and expires it after 10000 ms.
     * The card's title is the agency code when there is one, otherwise the route label. Routes
     * without a location show their title as a text line, and located routes get a place icon.
     */
    private void showErrorDialog(RouteListRequest request) {

        Route route = (Route) request.getItem(0);
        if (route == null || !route.isBicycling()) {
            return;
        }

        Vector labels = new Vector();
        Image icon = null;

        String name = route.isBicycling() && route.getAgencyCode() != null
            ? route.getAgencyCode() : route.getLabel();
        labels.addElement(NamedKey.createHidden(name, TypeTag.CARD_TITLE));

        if (route.getLocation() == null) {
            labels.addElement(NamedKey.create(route.getTitle() + "   ", TypeTag.CARD_DETAIL));
        }
        else {
            icon = buildPlaceIcon(route);
        }

        labels.addElement(NamedKey.create(route.getAgencyLogoUrl(), TypeTag.CARD_SMALL));
        labels.addElement(NamedKey.createHidden(" " + route.getAgencyFareUrl(), TypeTag.CARD_SMALL));

        ResetAction action = new ResetAction(this);
        TextSpan bg = TextSpan.ofBitmapWithAction(metrics.getCloseWindowIcon(), dialogArgs = new ActionRef(500, -1));

        ComponentBuilder builder = new ComponentBuilder()
            .setItems(labels)
            .setLeftEdge(icon).setRightEdge(bg)
            .setBorder(action)
            .setActionId(700)
            .setActionData(0).setFocusable(true)
            .setFirst(NamedKey.create(StringTable.getString(739), TypeTag.CARD_HEADER));

        startTimer(10000, builder.build(), action);
    }

    private void setWaiting(boolean paused) {
        this.paused = paused;
        refreshView();
    }

    private Route itemAt(int index) {
        return (Route) model.getItem(index);
    }

    /**
     * Logs the index, focuses that item with interaction off, and posts message 7.
     */
    private void selectItem(int index) {

        logEvent("m", String.valueOf(index));
        setIndex(index);
        setInteractive(false);
        postMessage(7, null);
    }

    /**
     * Back is possible when a located item lies before the current one, a previous page exists, or
     * priority is 0.
     */
    @Override
    protected boolean hasPrevious() {
        return !noLocatedBefore() || hasPreviousPage()
            || model.getPriority() == 0;
    }

    @Override
    protected boolean hasNext() {
        return !noLocatedAfter() || hasNextPage();
    }

    /**
     * True only while paused with nothing located before the focus, which is the same case where
     * buildCard turns a previous-key press into a page turn.
     */
    @Override
    protected boolean usesCenterKey() {
        return paused && noLocatedBefore();
    }

    /**
     * The forward mirror of usesCenterKey, matching the branch where the next key pages forward.
     */
    @Override
    protected boolean usesMenuKey() {
        return paused && noLocatedAfter();
    }

    /**
     * Priority 3 always disables the screen; any other priority defers to the base class.
     */
    @Override
    public boolean isEnabled() {
        return model.getPriority() == 3 ? false : super.isEnabled();
    }

    /**
     * Shows the current request again with repositioning, which also records it in history once
     * more.
     */
    public void contentWidth() {
        displayModel(getModel(), true);
    }

    public String getRemainingText() {
        return remainingText;
    }

    public RouteListRequest getModel() {
        return (RouteListRequest) model;
    }

    @Override
    public LayoutSource[] getCells() {
        return getModel().collectAdSources();
    }

    /**
     * A paged request is described by describeItem, and a single item by its own label. In every
     * other case the request's title is used, falling back to describeItem when the title is
     * empty.
     */
    @Override
    public String getTitle() {

        String c;
        RouteListRequest request = getModel();

        if (request.isPaged()) {
            c = describeItem(request);
        }
        else if (request.getCount() == 1) {
            c = ((Route) request.getItem(0)).getLabel();
        }
        else {
            String title = request.getTitle();
            c = !TextUtil.isEmpty(title) ? title : describeItem(request);
        }

        return c;
    }

    @Override
    public Image getBackground() {
        return getModel().isKindNine() ? metrics.getIconSet().getGlyphImage(UiHelper.glyphAUpperS)
            : metrics.getIconSet().getGlyphImage(UiHelper.glyphAUpperR);
    }

    @Override
    public boolean isVisible() {
        return visible || getModel().isKindNine();
    }

    @Override
    public boolean isBusy() {
        return getModel().isKindNine();
    }

    @Override
    protected boolean isSelectable() {
        return true;
    }

    /**
     * Calling this marks the slot as in use and registers with PersistentStore each time; dispose
     * undoes both.
     */
    @Override
    public boolean isTouchEnabled() {
        LayerManager.setSlotInUse(slotId, true);
        PersistentStore.register(this);
        return true;
    }

    @Override
    public boolean showsRouteNotes() {
        return getModel().getKind() != 9;
    }

    @Override
    public boolean isKindNine() {
        return getModel().getKind() == 9;
    }

    /**
     * Only unpaged lists pass a sorted position to the glyph lookup; paged lists pass -1.
     */
    @Override
    protected char pickGlyph(boolean isSelected, byte kind, int index) {

        int sortedIndex;
        if (!getModel().isPaged()) {
            sortedIndex = getModel().getSortedIndex(index);
        }
        else
            sortedIndex = -1;

        return CharMapper.getMarkerGlyph(started, isSelected, sortedIndex, slotId, kind);
    }

    /**
     * Kind 12 markers are shifted left by half the icon width, so a width of 20 gives -10; every
     * other kind gives 0.
     */
    @Override
    public int extentOf(LocationInfo location) {
        switch (location.getKind()) {
            case 12:
                return -metrics.getIconWidth(location.getKind()) / 2;
        }

        return 0;
    }

    /**
     * A non-empty keyword always wins, and a name starting with "http:" gives a fixed string. When
     * pages exist, start is pageIndex times pageSize plus 1, and end adds one for each
     * non-bicycling item. For example, page 2 with size 10 and 8 such items gives 21 to 28.
     */
    public String describeItem(RouteListRequest _model) {

        if (!TextUtil.isEmpty(_model.getKeyword())) {
            return _model.getKeyword();
        }

        String title = _model.getName();
        if (title.startsWith("http:")) {
            return StringTable.getString(466);
        }

        if (hasPreviousPage() || hasNextPage()) {

            int start;
            if (pageIndex > 0)
                start = (pageIndex * _model.getPageSize()) + 1;
            else
                start = 1;

            int end = start - 1;
            for(int i = 0; i < _model.getCount(); i++) {
                if (!((Route) _model.getItem(i)).isBicycling()) {
                    end++;
                }
            }

            return TextUtil.format(StringTable.getString(657),
                new String[]{
                    Integer.toString(start), Integer.toString(end), _model.getName()});
        }

        return TextUtil.format(StringTable.getString(650), _model.getName());
    }

    /**
     * Undoes the constructor and isTouchEnabled registrations, drops any card and frees the slot.
     * It then swaps in a copy of the request at offset 0 with no listener and empties the page
     * history before the base class disposes.
     */
    @Override
    public void dispose() {
        if (host != null) {
            host.getStarService().getItems().removeListener(this);
        }

        stopTimer();
        PersistentStore.unregister(this);
        LayerManager.setSlotInUse(slotId, false);
        assignModel(getModel().copyWithListener(0,null));
        history.removeAllElements();
        super.dispose();
    }

    /**
     * Refreshes the page labels and then sets a priority only for requests not restored from
     * storage; restored ones keep their saved priority. Under the experiment the scan stops after
     * two non-bicycling items, so two or more give priority 3, a pushed Result 8 and the first
     * available item selected. Fewer than two give priority 1.
     */
    @Override
    protected void bindModel(ListSelection _model) {

        this.model = _model;
        updateLabels();

        if (!getModel().isPersistentFlag()) {
            if (Experiment1300010.INSTANCE.isActive()) {
                int j = 0;
                for(int i = 0; i < _model.getCount() && j < 2; i++) {
                    if (!((Route) _model.getItem(i)).isBicycling()) {
                        j++;
                    }
                }

                if (j > 1) {
                    _model.setPriority((byte) 3);
                    host.getDialogHolder().push(new Result(8, null));
                    setIndex(getModel().firstAvailableIndex());
                }
                else {
                    _model.setPriority((byte) 1);
                }
            }
            else {
                _model.setPriority((byte) 1);
            }
        }
    }

    @Override
    public void fillReport(ReportBuilder report, LocationInfo location, int menuKind) {

        super.fillReport(report, location, menuKind);

        // Adds details only once a page has been recorded, and stops early when that history slot
        // is empty.
        if (pageIndex >= 0) {

            RouteListRequest page = modelAt(pageIndex);
            if (page == null) {
                return;
            }

            if (page.getLocation() != null) {
                report.setPayload(LocationCodec.encodeLocated(page.getLocation().getCenter(),
                    page.getOriginX(), page.getOriginY(), page.getLocation().getZoom().getLevel()));
            }

            if (page.getName() != null) {
                report.setExtraOne(page.getName());
            }

            if (page.getTitle() != null) {
                report.setExtraTwo(page.getTitle());
            }

            if (page.getDescription() != null) {
                report.setExtraThree(page.getDescription());
            }

            // For menu kinds 4 and 15, a page with a refresh policy replaces the payload with the
            // policy icon and code 6; without a policy only the flag is set.
            if (menuKind == 4 || menuKind == 15) {
                RefreshPolicy policy = page.getRefreshPolicy();
                if (policy != null) {
                    report.setPayload(policy.getIcon().toProto());
                    report.setCode(6);
                }
                else {
                    report.setFlag(true);
                }
            }
        }
    }

    @Override
    public void onLoaded(RouteListRequest _model, boolean incremental) {
    }

    /** A dropped request leaves the shown page as it is, like a loaded one. */
    @Override
    public void onCancelled() {
    }

    /**
     * Writes one level-5 record tagged "v" with the action and the detail as separate fields.
     */
    protected void logEvent(String action, String detail) {

        Logger.log((short) 5, "v",
            Logger.format(new String[]{
                "v=" + action, "s=" + detail}));
    }

    protected void addStatusLines(Vector rows) {

        String remaining = getRemainingText();
        String progress = getProgressText();
        // Both status rows use this same glyph, drawn in the search layout.
        char key = CharMapper.getMarkerGlyph(false, true, -1, 11, 15);

        // The progress line exists only when hasNextPage holds. That is the same condition
        // setFocusMode(true) checks, so tapping it always has a page to go to. The remaining line
        // below matches setFocusMode(false) in the same way.
        if (progress != null) {
            NamedKey label = NamedKey.createHidden(progress, TypeTag.STATUS_LINE);
            ComponentBuilder row = new ComponentBuilder().setItems(label).setActionId(701)
                .setFlags(1).setRowCount(4);
            row.setLeftEdge(TextSpan.ofText(UiHelper.glyphToString(key), metrics.getSearchLayout()));
            rows.addElement(row.build());
        }

        if (remaining != null) {
            NamedKey label = NamedKey.createHidden(remaining, TypeTag.STATUS_LINE);
            ComponentBuilder row = new ComponentBuilder().setItems(label).setActionId(702).setFlags(1).setRowCount(4);
            row.setLeftEdge(TextSpan.ofText(UiHelper.glyphToString(key), metrics.getSearchLayout()));
            rows.addElement(row.build());
        }
    }

    /**
     * Action 700 comes from item rows, and 701 and 702 come from the status rows. An ItemException
     * thrown by setFocusMode is swallowed and the command then falls through to the base class.
     */
    @Override
    public boolean onResult(int command, int index, Object data) {
        try {
            switch (command) {

                case 700:
                    logEvent("d", "");
                    selectItem(index);
                    return true;
                case 701:
                    setFocusMode(true);
                    return true;
                case 702:
                    setFocusMode(false);
                    return true;
                case 1:
                    finishOrRetry();
                    return true;
            }
        }
        catch (ItemException ignored) {
        }

        return super.onResult(command, index, data);
    }

    @Override
    protected boolean handleKey(KeyPress press) {
        // '#' depends on the priority: 3 focuses the item matching the active text and advances
        // with 7, 2 advances with 6, and any other value returns to the first with 8.
        if (press.asChar() == '#') {
            if (model.getPriority() == 3) {
                logEvent("m", String.valueOf('#'));
                createCenterKey();
                notifyAndAdvance(7, null);
            }
            else if (model.getPriority() == 2) {
                logEvent("l", String.valueOf('#'));
                notifyAndAdvance(6, null);
            }
            else {
                logEvent("l", String.valueOf('#'));
                notifyAndGoToFirst(8, null);
            }

            return true;
        }
        else if (shouldShowExtra(press)) {
            return true;
        }
        else if (handleExtraKey(press)) {
            return true;
        }
        else {
            try {
                if (buildCard(press)) {
                    return true;
                }
            }
            catch (ItemException ignored) {
            }

            // A held key with repeat count 8 on a closable screen is consumed here, and
            // handleKeyRelease later performs the back action.
            if (press.getRepeatCount() == 8 && isClosable()) {
                backPending = true;
                return true;
            }

            return false;
        }
    }

    @Override
    public boolean handleTouchMotion(MotionSample motion) {
        // Motion the base class does not use clears the paused state, so the next key navigates
        // normally.
        if (super.handleTouchMotion(motion)) {
            return true;
        }
        else {
            setWaiting(false);
            return false;
        }
    }

    /**
     * Marks the restored request persistent so bindModel leaves its priority alone, and queues a
     * refresh only when it has items. Errors are logged and then rethrown.
     */
    @Override
    protected boolean loadState(DataInput in) throws IOException {
        try {
            RouteListRequest request = RouteListRequest.readMessage(in);
            request.setPersistent(true);
            model = request;

            if (request.hasItems()) {
                host.post(new RefreshTask(this, request));
            }

            return true;
        }
        catch (Exception e) { // readTag throws its IOException undeclared
            Logger.log("UI-SL load", e);
            throw e;
        }
    }

    @Override
    public boolean onAction(ActionArgs args) {

        // Only the args attached to the most recent close icon count; any other args go to the
        // base class.
        if (this.dialogArgs != null && args == dialogArgs) {
            postMessage(8, null);
            return true;
        }

        return super.onAction(args);
    }

    /**
     * Returns false while loading or when there is no page in the chosen direction. If the target
     * page is in history it opens at once, and moving back selects its last item unless
     * captureMode is 3. Otherwise a copy of the current request is sent from offset idx times
     * pageSize: from page 1 with size 10, forward asks for offset 20.
     */
    protected boolean setFocusMode(boolean nextOrPrev) throws ItemException {

        if (loading) {
            return false;
        }
        else if (nextOrPrev && !hasNextPage()
            || !nextOrPrev && !hasPreviousPage())
        {
            return false;
        }
        else {

            // The mode has to be captured before the page changes, because openModel reads
            // captureMode to choose between moveBy and reload.
            captureCurrentMode();

            RouteListRequest current = modelAt(pageIndex);
            int idx = nextOrPrev ? pageIndex + 1 : pageIndex - 1;
            RouteListRequest next = modelAt(idx);

            if (next == null) {
                // Page not cached yet: request it and wait for the result
                RouteListRequest req = current.copyWithListener(idx * current.getPageSize(), this);
                host.openItem(req, 5);
                loading = true;
            }
            else {
                openModel(next);

                if (!nextOrPrev && captureMode != 3) {
                    setIndex(next.getCount() - 1);
                    setInteractive(true);
                }
            }

            return true;
        }
    }

    @Override
    public void onStarChanged(String id) {
        interactive = true;
    }

    @Override
    public int getViewType() {
        return 0;
    }

    /**
     * Kind 12 is lifted by its full icon height, and kind 0 gets no offset. Kinds 16 and 17 first
     * set the travel mode and then fall through to kind 15, which gives 1 minus half the icon
     * size, so a size of 24 gives -11. All other kinds use 1 minus the cached bitmap height or the
     * icon size.
     */
    @Override
    public int sizeOf(LocationInfo location) {
        switch (location.getKind()) {
            case 12:
                return -metrics.getIconHeight(location.getKind());
            case 0:
                return 0;
            case 16:
            case 17:
                ((Route) location).setTravelMode(legacyVersion ? (byte) 17 : (byte) 16);
            case 15:
                return 1 - iconSizeOf(location) / 2;
        }

        Route route = (Route) location;
        int adjust = route.hasCachedData() ? route.getCachedData().getHeight() : iconSizeOf(location);
        return 1 - adjust;
    }

    /**
     * Joins the same labels the row shows, and createCenterKey compares this text with the active
     * text.
     */
    public String getItemLabel(int index) {
        return UiHelper.joinLabels(StyledStringUtil.toArray(buildItemLabels(index)));
    }

    /**
     * Grows the vector with null slots when needed. For example, size 1 with page index 3 becomes
     * size 4, with slots 1 and 2 empty, and the page becomes current.
     */
    protected void recordModel(RouteListRequest page) {

        int idx = page.getPageIndex();
        if (idx >= history.size()) {
            history.setSize(idx + 1);
        }

        history.setElementAt(page, idx);
        pageIndex = idx;
    }

    /**
     * Records the page and refreshes the labels first, so hasPreviousPage and hasNextPage are
     * right for the steps that follow. A hidden page shows a message with its name, count and
     * group key. With reposition, the map zooms to the page origin and animates to its provider,
     * and the first available item is selected if any item has a label.
     */
    public void displayModel(RouteListRequest page, boolean reposition) {

        recordModel(page);
        updateLabels();

        if (page.isHidden()) {
            host.showMessage(TextUtil.format(StringTable.getString(813),
                new String[]{
                    page.getName().replace('\n',' '), page.getCount() + "", page.getGroupKey()}));
        }

        Route first = itemAt(0);
        if (first != null && first.hasAlternates()) {
            items = new Route[first.getAlternateCount()];
        }

        if (reposition) {
            projection.zoomAt(page.getOriginX(), page.getOriginY());
            host.reset();
            host.animateTo(page.getProvider(), false);

            if (anyAnswered(page)) {
                setIndex(page.firstAvailableIndex());
            }
        }

        showFeedback(page);

        // The saved position is taken after the centre has been adjusted, so handleRepeat can tell
        // whether the user only zoomed in from here.
        if (reposition) {
            GeoPoint point = adjustCenter(page.getProvider(), true);
            savedPosition = projection.getViewState().withCenter(point);
        }
    }

    /**
     * Keeps only the current page, stored again at its own index, so every other page must be
     * requested again later.
     */
    @Override
    public void invalidate(boolean suspended) {
        super.invalidate(false);
        if (history.size() != 0) {
            RouteListRequest current = modelAt(pageIndex);
            history.removeAllElements();
            recordModel(current);
        }
    }

    @Override
    public boolean handleKeyRelease(KeyPress press) {
        // Acts only when the press with repeat count 8 armed backPending, so a release without
        // that press is ignored.
        if (press.getRepeatCount() == 8 && isClosable() && backPending) {
            backPending = false;
            onBack();
            return true;
        }

        return false;
    }

    /**
     * The first entry is the agency code for bicycling routes with one, otherwise the label.
     * Motorized routes add a headline or a fallback name that differs from the label. Bicycling
     * routes add the two agency strings, collapsed legs add their stops, and other routes join
     * their primary and secondary labels.
     */
    public Vector buildItemLabels(int index) {

        Route route = itemAt(index);
        Vector acc = new Vector();

        String number = route.isBicycling() && route.getAgencyCode() != null
            ? route.getAgencyCode() : route.getLabel();
        acc.addElement(NamedKey.createHidden(number, TypeTag.ITEM_PRIMARY));

        if (route.isMotorized()) {
            String lbl = route.getFallbackName();

            if (getModel().isKindNine()) {
                String text = route.getHeadline();
                if (!TextUtil.isEmpty(text)) {
                    acc.addElement(NamedKey.createHidden(text, TypeTag.ITEM_SECONDARY));
                }
            }
            else {
                if (!TextUtil.isEmpty(lbl) && !route.getLabel().equals(lbl)) {
                    acc.addElement(NamedKey.createHidden(lbl, TypeTag.ITEM_SECONDARY));
                }
            }

            if (showsRouteNotes()) {
                acc.addElement(NamedKey.createHidden(StringTable.getString(465), TypeTag.ITEM_NOTE));
            }
        }
        else if (route.isBicycling()) {

            acc.addElement(NamedKey.createHidden(route.getAgencyLogoUrl(), TypeTag.ITEM_SECONDARY));
            acc.addElement(NamedKey.createHidden(route.getAgencyFareUrl(), TypeTag.ITEM_SECONDARY));

            if (route.getLocation() == null) {
                acc.addElement(NamedKey.createHidden(route.getTitle(), TypeTag.ITEM_SECONDARY));
            }
        }
        else if (route.isCollapsed()) {
            acc.addElement(NamedKey.createHidden(((RouteLeg) route).loadStops(), TypeTag.ITEM_SECONDARY));
        }
        else {

            StringBuffer buf = new StringBuffer();
            buf.append(route.getPrimaryLabel());

            // The separator is added only when both parts are non-empty, so "A" and "B" give "A,
            // B", and "A" alone gives "A".
            if (!TextUtil.isEmpty(route.getPrimaryLabel())
                && !TextUtil.isEmpty(route.getSecondaryLabel()))
            {
                buf.append(", ");
            }

            if (!TextUtil.isEmpty(route.getSecondaryLabel())) {
                buf.append(route.getSecondaryLabel());
            }

            acc.addElement(NamedKey.createHidden(buf.toString(), TypeTag.ITEM_SECONDARY));
        }

        if (route.isRestricted() && showsRouteNotes()) {
            acc.addElement(NamedKey.createHidden(StringTable.getString(871), TypeTag.ITEM_NOTE));
        }

        if (route.isDelayed()) {
            acc.addElement(NamedKey.createHidden(StringTable.getString(595), TypeTag.ITEM_NOTE));
        }
        else if (route.hasVehicleCount()) {
            acc.addElement(NamedKey.createHidden(route.getRatingText(), TypeTag.ITEM_SECONDARY));
        }

        return acc;
    }

    protected void replaceModel(RouteListRequest page) {
        this.model = page;
    }

    @Override
    public boolean isLocked() {
        return getModel().isKindNine() || getModel().isPaged();
    }

    /**
     * Swallows every key while a page is loading. Priority 3 allows only page turns. In other
     * cases, reaching the last located item with a page beyond first pauses, stops the card and
     * sets priority 0, and the next press in the paused branch turns the page, so two presses are
     * needed.
     */
    protected boolean buildCard(KeyPress press) throws ItemException {

        if (loading) {
            return true;
        }

        byte priority = model.getPriority();
        char key = press.asChar();

        if (priority == 3) {
            if (key == prevKey && hasPreviousPage()) {
                setFocusMode(false);
                return true;
            }
            else if (key == nextKey && hasNextPage()) {
                setFocusMode(true);
                return true;
            }

            return false;
        }

        boolean noLocatedBefore = noLocatedBefore();
        boolean noLocatedAfter = noLocatedAfter();

        boolean navigateCard = false;
        if (paused) {

            setWaiting(false);

            if (key == prevKey && noLocatedBefore) {
                setFocusMode(false);
            }
            else if (key == nextKey && noLocatedAfter) {
                setFocusMode(true);
            }
            else if (key == prevKey || key == nextKey) {
                navigateCard = true;
                clearOverlay();
            }
            else {
                clearOverlay();
            }
        }
        else {
            if (key == prevKey && noLocatedBefore && hasPreviousPage()
                && priority != 0 || key == nextKey && noLocatedAfter
                && hasNextPage() && priority != 0)
            {
                navigateCard = false;
                setWaiting(true);
                stopTimer();
                model.setPriority((byte) 0);
            }
            else if (key == prevKey && hasPrevious()
                || key == nextKey && hasNext())
            {
                navigateCard = true;
            }
        }

        // With priority 0 and a focused item the loop is skipped, so the index stays put and only
        // interaction comes back. Otherwise items without a location are skipped.
        if (navigateCard) {

            // Skip over items without a location
            int index = getModel().getIndex();
            if (priority != 0 || index == -1) {
                do {
                    index += key == prevKey ? -1 : 1;
                } while(index >= 0 && index < getModel().getCount()
                    && getModel().getItem(index).getLocation() == null);
            }

            // Clamps to the list bounds. For example, a next press from the last of 5 items runs
            // to 5 and comes back to 4. With an empty list the bound is -1, the range check fails
            // and the key is not handled.
            index = Math.min(index < 0 ? 0 : index, getModel().getCount() - 1);
            if (index >= 0 && index < getModel().getCount()) {
                setIndex(index);
                setInteractive(true);
                return true;
            }
        }

        return false;
    }

    protected void logCount() {
        Logger.log((short) 5, "0", String.valueOf(model.getIndex()));
    }

    /**
     * Returns null for negative or too-large indices, and for slots that hold no page yet.
     */
    protected RouteListRequest modelAt(int index) {
        return index >= 0 && index < history.size()
            ? (RouteListRequest) history.elementAt(index) : null;
    }

    /**
     * Clears loading and turns interaction on, then shows the page with repositioning. Focus moves
     * by the captured mode, or the page reloads when no mode was captured.
     */
    public void openModel(RouteListRequest page) {
        loading = false;
        interactive = true;
        replaceModel(page);
        displayModel(page, true);

        if (captureMode != -1) {
            moveBy(captureMode);
        }
        else {
            reload();
        }

        refreshView();
    }

    public boolean isSelectable2() {
        return true;
    }

    /**
     * Nothing happens without a focused route. Repeat count 8 with priority 2 advances for any
     * route. Repeat count 7 with priority 1 posts 8 and logs, but only for routes that
     * shouldShowExtra accepts.
     */
    protected final boolean shouldShowExtra(KeyPress press) {

        Route route = (Route) getPlace();

        if (route == null) {
            return false;
        }

        if (press.getRepeatCount() == 8 && model.getPriority() == 2) {
            notifyAndAdvance(0, null);
            return true;
        }

        if (!shouldShowExtra(route)) {
            return false;
        }

        if (press.getRepeatCount() == 7 && model.getPriority() == 1) {
            postMessage(8, null);
            logAction(model.getIndex(), "s", "k");
            logCount();
            return true;
        }

        return false;

    }

    @Override
    protected void onIdle() {

        // Does nothing while the model is of kind 9; otherwise it reacts to the code of the dialog
        // result on top.
        if (isBusy()) {
            return;
        }

        switch (host.getDialogHolder().peek().getCode()) {

            case 5:
                host.getMapDisplay().setTopLayer(this);
                host.setStatusText("15");
                break;
            case 6:
                postMessage(0, null);
                break;
            case 8:
                notifyAndAdvance(0, null);
                break;
            case 0:
                host.getMapDisplay().setTopLayer(this);
                break;
            case 7:
                notifyAndGoToFirst(0, null);
                break;
        }
    }

    /**
     * Frees the old slot before claiming the new one, so a slot is never left marked after being
     * changed.
     */
    public void setSlot(int slot) {
        LayerManager.setSlotInUse(slotId, false);
        slotId = slot;
        LayerManager.setSlotInUse(slotId, true);
    }

    protected void assignModel(RouteListRequest page) {
        this.model = page;
    }

    public boolean canRender() {
        return true;
    }

    public String getProgressText() {
        return progressText;
    }

    public void logTimedEvent(int tab) {
        Logger.log((short) 5, "t" + tab, String.valueOf(model.getIndex()));
    }

    public void clearLoading() {
        loading = false;
    }

    /**
     * Clears the paused state and any card after the base reset.
     */
    @Override
    public void reset() {
        super.reset();
        paused = false;
        stopTimer();
    }

    @Override
    protected boolean usesPlural() {
        return false;
    }

    @Override
    protected boolean hasMultipleItems() {
        return model != null && model.getCount() > 1;
    }

    protected boolean hasExtraItems() {
        return model != null && model.getCount() > 1;
    }

    /**
     * If an item lies at the map centre, it is focused and the screen advances. Otherwise priority
     * drops to 0 and the list reloads, and the log records index -1.
     */
    @Override
    public void onClick() {

        int index = findIndexAt(projection.getCenter());
        if (index != -1) {
            logAction(index, "o", "h");
            model.setIndex(index);
            notifyAndAdvance(0, null);
        }
        else {
            logAction(index, "c", "h");
            model.setPriority((byte) 0);
            reload();
        }
    }

    protected int getTimerRemaining() {
        // Reads the second element of the card's extent, or 0 when no card is shown.
        return timer != null ? timer.getExtent()[1] : 0;
    }

    @Override
    protected ViewHandle createCursor() {
        return buildRecordsPanel("");
    }

    /**
     * Shows the loading text while a page is requested. Touch UI or a focused cursor gives null.
     * Otherwise flags for back, forward, several items and compact mode are formatted with a
     * space.
     */
    @Override
    public String getStatusText() {

        String text = null;

        if (loading) {
            text = StringTable.getString(655);
        }
        else if (AppContext.getInstance().isTouchUi()) {
        }
        else if (hasFocusedCursor()) {
        }
        else {

            StringBuffer buffer = new StringBuffer();
            appendFlags(buffer, !noLocatedBefore() || hasPreviousPage(),
                !noLocatedAfter() || hasNextPage(), model.getCount() > 1, isCompactMode());
            text = TextUtil.format(buffer.toString(), " ");
        }

        return text;
    }

    @Override
    public boolean onTimer() {
        // Disposes the card once the deadline has passed, before the base timer handling runs.
        if (timer != null && System.currentTimeMillis() > deadline) {
            stopTimer();
        }

        return super.onTimer();
    }

    @Override
    protected void saveModel() {
        super.saveModel();

        Storage storage = AppContext.getInstance().getStorage();
        String key = LayerManager.layerStorageKey(this);
        RouteListRequest request = getModel();

        // Stores the serialized request under this layer's key. When a write fails or memory runs
        // out, the key is deleted so no stale record is kept for loadState.
        if (request != null) {
            try {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(stream);
                request.writeMessage(out);
                storage.write(stream.toByteArray(), key);
            }
            catch (IOException e) {
                storage.delete(key);
            }
            catch (OutOfMemoryError e) {
                Logger.warn("UI-SL save", e);
                storage.delete(key);
            }
        }
    }

    @Override
    protected void onEnter() {
        // Builds the dialog with interaction off, and its rows report back through onResult.
        interactive = false;
        activeCursor = ComponentFactory.getInstance().createDialog(buildDialog(), this);
    }

    @Override
    protected boolean detectLegacy() {
        // Only records whether the zoom level is below 13, and always returns false.
        legacyVersion = projection.getZoom().getLevel() < 13;
        return false;
    }

    protected void updateTimerDisplay() {
        // Runs only when priority is 3 and an item is focused; the active cursor must then be a
        // Widget.
        if (model.getPriority() == 3 && model.getIndex() != -1) {
            ((Widget) activeCursor).show(getProgressText());
        }
    }

    @Override
    public void handleRepeat() {

        // When the map has the same centre as the saved position but is zoomed in further, only
        // interaction is restored. Otherwise the base repeat runs, and the saved position is
        // cleared in both cases.
        if (savedPosition != null && savedPosition.getCenter().equals(projection.getCenter())
            && savedPosition.getZoom().getLevel() < projection.getZoom().getLevel())
        {
            setInteractive(true);
        }
        else {
            super.handleRepeat();
        }

        savedPosition = null;
    }
}
