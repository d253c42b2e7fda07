/*
 * Sends a route list query for a text and a map view, parses the paged reply into routes, and can
 * write itself out and read itself back. write builds the outgoing query; read or applyMessage
 * parses the reply through readHeader, readItems and readExtras and then notifies the listener.
 * writeMessage and readMessage wrap the same header and request messages in an envelope with the
 * location and kind, and a list read back is marked loaded and preloaded. Items keep their arrival
 * order, with two side tables: sortedIndexes orders them by latitude and indexMap numbers the
 * non-bicycling ones. Later pages come from copyWithListener with a new offset.
 */
package app.model;

import app.core.AppContext;
import app.core.PersistentStore;
import logging.Logger;
import app.tags.TagIo;
import app.tags.ProtoMessage;
import app.descriptors.DescriptorRegistry;
import app.io.UrlCodec;
import app.map.LocationCodec;
import app.map.MapView;
import app.ui4.PolylineSource;
import app.ui4.UiHelper;
import experiment.Experiment1300003;
import app.geo.CameraUpdate;
import app.geo.GeoPoint;
import app.geo.Geometry;
import app.geo.ZoomLevel;
import html.TextUtil;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;
import app.net.BaseRequest;
import net.Selectable;
import app.layers.LayerModel;
import policy.RefreshPolicy;
import routes.RoutePath;

/**
 * Paged list request built from a text query and a map location. The
 * response holds a list of routes; further pages are requested with copies
 * that carry a new offset.
 */
public class RouteListRequest
        extends BaseRequest
        implements ListSelection, Selectable {
    /**
     * Shared by every instance. It holds the item count of the first paged reply at offset 0 that
     * returned fewer items than its limit, and stays -1 until then. getPageSize uses it for every
     * paged request afterward.
     */
    private static int minCachedValue = -1;

    private String baseName;
    private String overrideName;
    private String fallbackName;
    private GeoPoint geoPoint;

    private RouteListListener listener;
    private CameraUpdate location;
    private RoutePath authorizer;
    private int kind;
    private String name;
    private String groupKey;
    private int resultCode;
    private int originX, originY;
    /**
     * Starts empty so getCount and the loops work before any reply; readItems sets it to null when
     * memory runs out.
     */
    private Route[] items = new Route[0];
    /**
     * Positions in items ordered by descending latitude; built by sortItems and read through
     * resolveIndex.
     */
    private int[] sortedIndexes = null;
    /**
     * For each item, its number among the non-bicycling items, or -1; read through getSortedIndex.
     */
    private int[] indexMap;
    private String[] tokens = new String[0];
    private int offset;
    /**
     * -1 means no limit was reported; getRemaining then treats the limit as unbounded.
     */
    private int limit = -1;
    private boolean paged = false;
    private volatile boolean loaded = false;

    private boolean hidden, preloaded = false;
    private LayerModel cacheOptions;
    private RefreshPolicy refreshPolicy;

    /**
     * Zero for constructors whose load time is not logged; applyMessage logs elapsed time only
     * when this is nonzero.
     */
    private final long startTime;

    /**
     * Selected item index, -1 for none; setIndex logs changes to it.
     */
    private int state = -1;
    /**
     * Phase 0 until an index is selected and 1 after that; setPriority can also set it directly,
     * and getPriority returns it.
     */
    private byte phase = 0;
    private String extra;
    private String keyword;

    private String protocolVersion = "100";
    private boolean includeMeta = true;
    private boolean persistent = false;
    private int priority2 = 0;

    private String sessionId, displayName = "", description = "",
            label;
    private boolean hasExtras = false;
    private boolean isClone = false;
    /**
     * Keys are the items' last-update values as decimal strings, rebuilt whenever items is
     * replaced.
     */
    private final Hashtable knownIds = new Hashtable();

    private RouteListener assetSet;

    public RouteListRequest() {
        startTime = 0L;
        offset = 0;
    }

    public RouteListRequest(String navQuery, CameraUpdate navLocation,
            int originX, int originY, int kind, int priority2) {
        startTime = AppContext.getInstance().getClock().now();
        offset = 0;

        name = navQuery;
        location = navLocation;
        this.originY = originY;
        this.originX = originX;
        this.kind = kind;
        this.priority2 = priority2;
    }

    public RouteListRequest(String queryKey, CameraUpdate currentView,
                         MapView map, int cachedValue, int structureDirs,
                         int modeId, RouteListener listener,
                         String extra) {
        // When cachedValue is -1, the origin is measured from the map for the current view;
        // otherwise cachedValue is used for both originX and originY. structureDirs becomes kind
        // and modeId becomes priority2.
        this(queryKey, currentView, cachedValue == -1 ? map
                .measureTileSpan(currentView) : cachedValue,
                cachedValue == -1 ? map.measureRotation(currentView)
                        : cachedValue, structureDirs, modeId);
        assetSet = listener;
        this.extra = extra;
    }

    public RouteListRequest(Route[] routes, CameraUpdate location,
            int originX, int originY) {
        startTime = 0L;
        offset = 0;
        kind = 2;
        name = "";
        this.location = location;
        this.originX = originX;
        this.originY = originY;
        this.items = routes;
        // The three side tables must be rebuilt together whenever items changes, because
        // resolveIndex, getSortedIndex and hasKnownId read them.
        sortItems();
        indexMap = buildItemIndexMap();
        rebuildKnownIds();
    }

    public RouteListRequest(Route[] routes, String contextual, String fromQuery,
            int originX) {
        startTime = 0L;
        offset = 0;

        items = routes;
        // With null routes the side tables are not built and items stays null.
        if (items != null) {
            sortItems();
            indexMap = buildItemIndexMap();
            rebuildKnownIds();
        }

        groupKey = contextual;
        name = fromQuery;
        // The fourth argument is stored as the result code, not as a coordinate.
        resultCode = originX;
    }

    /**
     * Reads the request-level message. Field 2 becomes the cache options and is the only field
     * that sets hasExtras. Field 3 builds a refresh policy whose interval is its field 1 times
     * 1000, so 30 becomes 30000.
     */
    private void readExtras(ProtoMessage extraMessage) {
        hasExtras = false;

        if (extraMessage.has(2)) {
            hasExtras = true;
            cacheOptions = new LayerModel(extraMessage.getMessage(2));
        }

        if (extraMessage.has(3)) {
            ProtoMessage policyParent = extraMessage
                    .getMessage(3);
            ProtoMessage options = policyParent
                    .getMessage(3);
            refreshPolicy = new RefreshPolicy(policyParent.getString(2),
                    new LayerModel(options),
                    policyParent.getInt(1) * 1000);
        }
    }

    private void rebuildKnownIds() {
        knownIds.clear();

        for (int i = 0; i < items.length; i++) {
            knownIds.put(Long.toString(items[i].getLastUpdate()), "");
        }
    }

    private int[] buildItemIndexMap() {
        // Bicycling routes get -1 and the others are numbered in order; for example car, bike, car
        // maps to 0, -1, 1.
        int[] print = new int[items.length];
        int next = 0;

        for (int i = 0; i < items.length; i++) {
            Route route = items[i];

            if (route.isBicycling()) {
                print[i] = -1;
            } else {
                print[i] = next++;
            }
        }

        return print;
    }

    /**
     * Insertion sort into descending latitude. Item i is placed at the first slot holding a more
     * southern item, and the displaced entries are carried down one slot. For example, latitudes
     * 1, 3, 2 give sortedIndexes 1, 2, 0.
     */
    private void sortItems() {
        int count = items.length;
        sortedIndexes = new int[count];

        for (int i = 0; i < count; i++) {
            int carry = i;

            for (int j = 0; j <= i; j++) {
                GeoPoint left = items[sortedIndexes[j]]
                        .getLocation();
                GeoPoint right = items[i]
                        .getLocation();

                // The j == i case always inserts, so an item with a null location, or one north of
                // no earlier item, lands at the end of the current order.
                if (j == i
                        || (left != null && right != null && left.getLatitude() < right.getLatitude())) {
                    int previous = sortedIndexes[j];
                    sortedIndexes[j] = carry;
                    carry = previous;
                }
            }
        }
    }

    /**
     * Uses the envelope layout readMessage expects: field 1 is the request wrapping the header,
     * field 2 is the location with origin and zoom, field 3 is the kind, and field 4 is the extra,
     * only when it is non-empty.
     */
    private ProtoMessage buildOutgoing() {
        ProtoMessage header = buildHeader();
        ProtoMessage message = buildRequest(header);

        ProtoMessage envelope = new ProtoMessage(
                DescriptorRegistry.envelopeDescriptor);
        envelope.setMessage(1, message);
        envelope.setMessage(2, LocationCodec
                .encodeLocated(location.getCenter(),
                        originX, originY, location.getZoom().getLevel()));
        envelope.setInt(3, kind);

        if (!TextUtil.isEmpty(extra)) {
            envelope.setString(4, extra);
        }

        return envelope;
    }

    public static RouteListRequest readMessage(DataInput dis) {
        ProtoMessage envelope = TagIo
                .readTag(
                        DescriptorRegistry.envelopeDescriptor,
                        dis);

        RouteListRequest result = new RouteListRequest();
        // applyMessage runs before the location is set and with no listener, so nothing is
        // notified; startTime is 0, so no time is logged.
        result.applyMessage(envelope.getMessage(1));
        // Kind defaults to 2 when the envelope lacks field 3.
        result.kind = TagIo.getIntOr(envelope, 3,
                2);
        result.preloaded = true;

        if (envelope.has(4)) {
            result.extra = envelope.getString(4);
        }

        result.loaded = true;

        ProtoMessage navigationPrefix = envelope
                .getMessage(2);
        ProtoMessage oPoint = navigationPrefix
                .getMessage(1);

        GeoPoint point
                = LocationCodec.parsePoint(oPoint);
        // The camera is rebuilt from the stored point, with the zoom taken from field 4 of the
        // location message.
        result.location = new CameraUpdate(
                point, ZoomLevel.of(navigationPrefix
                        .getInt(4)), 0);
        return result;
    }

    /**
     * Reads the fields buildHeader writes, so the two must change together. Fields 5 and 3 keep
     * their earlier values when they are absent.
     */
    private void readHeader(ProtoMessage response) {
        if (response.has(5)) {
            hidden = response.getBool(5);
        }

        if (response.has(3)) {
            name = response.getString(3);
        }

        groupKey = TagIo.getString(response, 6);
        label = TagIo.getString(response, 4);

        displayName = TagIo.getString(response, 14);
        description = TagIo.getString(response, 15);

        ProtoMessage protoLocation = response
                .getMessage(7);

        geoPoint = LocationCodec.parsePoint(protoLocation
                .getMessage(1));
        originX = protoLocation.getInt(2);
        originY = protoLocation.getInt(3);

        ProtoMessage pagingInfo
                = TagIo.getChild(response, 9);
        // Paging details are read only when field 9 exists; otherwise keyword and the names keep
        // their earlier values, but paged becomes false.
        paged = false;

        if (pagingInfo != null) {
            paged = true;
            keyword = TagIo.getString(pagingInfo, 2);
            baseName = TagIo.getString(pagingInfo, 7);

            // overrideName keeps the last non-empty name, used for the owner name and for
            // rideshare notes.
            if (!TextUtil.isEmpty(name)) {
                overrideName = name;
            }

            fallbackName = TagIo.getString(pagingInfo, 8);
        }

        offset = TagIo.getIntOr(response, 11, 0);
        // When field 13 is absent the limit is -1; buildHeader never writes it, so a list read
        // back has no limit.
        limit = TagIo.getIntOr(response, 13, -1);

        readItems(response);

        // Example: the first paged reply at offset 0 with 7 items and limit 20 sets the shared
        // page size to 7.
        if (minCachedValue == -1 && isPaged() && offset == 0
                && hasItems() && getCount() < getLimit()) {
            minCachedValue = getCount();
        }
    }

    private void readItems(ProtoMessage message) {
        int count = message.getCount(8);
        items = new Route[count];

        for (int i = 0; i < count; i++) {
            try {
                Route item
                        = Route.fromProto(message.getMessageAt(
                                8, i));

                // Rideshare routes take the paging details; city and state are filled in only when
                // the route lacks them.
                if (item.isRideshare()) {
                    item.addNote(overrideName);
                    item.setLocationName(keyword);

                    if (TextUtil.isEmpty(item.getCityName())) {
                        item.setCityName(baseName);
                    }

                    if (TextUtil.isEmpty(item.getStateName())) {
                        item.setStateName(fallbackName);
                    }
                }

                items[i] = item;
            } catch (OutOfMemoryError oom) {
                PersistentStore.release();
                items = null;
                break;
            }
        }

        // The swap happens before sorting, so the side tables follow the swapped order.
        if (Experiment1300003.INSTANCE.isActive()) {
            if (items != null && count > 1 && items[0].isBicycling()) {
                Route temp = items[1];
                items[1] = items[0];
                items[0] = temp;
            }
        }

        if (hasItems()) {
            sortItems();
            indexMap = buildItemIndexMap();
            rebuildKnownIds();
        }

        int tokenCount = message.getCount(10);
        tokens = new String[tokenCount];

        for (int i = 0; i < tokenCount; i++) {
            tokens[i] = message.getStringAt(10, i);
        }
    }

    /**
     * There is no bounds check; the index must lie within the item count of the last sort.
     */
    private int itemIndexAt(int i) {
        return sortedIndexes[i];
    }

    private void writeItems(ProtoMessage response) {
        for (int i = 0; i < items.length; i++) {
            response.addMessage(8,
                    items[i].getProto());
        }
    }

    public String getDescription() {
        return description;
    }

    public boolean isPreloaded() {
        return preloaded;
    }

    public GeoPoint getProvider() {
        // Returns the point parsed from the reply, or the camera center before any reply has
        // arrived.
        return (geoPoint == null) ? location.getCenter() : geoPoint;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getSubKeyword() {
        return baseName;
    }

    public int getOriginX() {
        return originX;
    }

    public int getOriginY() {
        return originY;
    }

    public CameraUpdate getLocation() {
        return location;
    }

    public int getPriority2() {
        return priority2;
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }

    public void disableMeta() {
        includeMeta = false;
    }

    public RefreshPolicy getRefreshPolicy() {
        return refreshPolicy;
    }

    public boolean hasItems() {
        return items != null && items.length > 0;
    }

    public boolean hasExtras() {
        return hasExtras;
    }

    public LayerModel getCacheOptions() {
        return cacheOptions;
    }

    public boolean isSingleText() {
        return getCount() == 1
                && getItem(0).getKind() == 10;
    }

    public boolean isSingleAtomic() {
        return getCount() == 1
                && ((Route) getItem(0)).isLocalTransit();
    }

    public boolean isClone() {
        return isClone;
    }

    /**
     * Returns null without an override name. When Route.isGmfUrl accepts the override and a
     * fallback name exists, the fallback is returned instead.
     */
    public String getOwnerName() {
        if (TextUtil.isEmpty(overrideName)) {
            return null;
        } else if (Route.isGmfUrl(overrideName)
                && !TextUtil.isEmpty(fallbackName)) {
            return fallbackName;
        } else {
            return overrideName;
        }
    }

    /**
     * Rebuilds a response message in the layout readHeader parses. Field 5 is always false and the
     * limit is never written.
     */
    public ProtoMessage buildHeader() {
        ProtoMessage headerProto = new ProtoMessage(
                DescriptorRegistry.resultDescriptor);
        headerProto.setInt(1, resultCode);

        if (!TextUtil.isEmpty(sessionId)) {
            headerProto.setString(2, sessionId);
        }

        headerProto.setString(3, name);

        if (!TextUtil.isEmpty(displayName)) {
            headerProto.setString(14, displayName);
        }

        if (!TextUtil.isEmpty(description)) {
            headerProto.setString(15, description);
        }

        if (!TextUtil.isEmpty(groupKey)) {
            headerProto.setString(6, groupKey);
        }

        headerProto.addBool(5, false);
        headerProto.setMessage(7, LocationCodec
                .encodeLocated(getProvider(),
                        originX, originY, -1));

        for (int i = 0; i < tokens.length; i++) {
            headerProto.addString(10, tokens[i]);
        }

        headerProto.setInt(11, offset);

        writeItems(headerProto);

        ProtoMessage headerExtrasProto
                = new ProtoMessage(
                DescriptorRegistry.detailsDescriptor);
        // Set when any detail field is written; field 9 is added only then, so a list read back
        // counts as paged only if it had details.
        boolean we = false;

        if (!TextUtil.isEmpty(keyword)) {
            headerExtrasProto.setString(2, keyword);
            we = true;
        }

        if (!TextUtil.isEmpty(baseName)) {
            headerExtrasProto.setString(7, baseName);
            we = true;
        }

        String asset = getOwnerName();

        if (!TextUtil.isEmpty(asset)) {
            headerExtrasProto.setString(8, asset);
            we = true;
        }

        if (we) {
            headerProto.setMessage(9, headerExtrasProto);
        }

        // Field 12 only marks that cache options exist; the options themselves go into
        // buildRequest.
        if (cacheOptions != null) {
            headerProto
                    .setInt(12, 1);
        }

        return headerProto;
    }

    /**
     * The authorizer comes first, followed by the visible item geometries of type 2 or 3. The scan
     * stops at the first item without geometry, and the method returns null when nothing is
     * collected.
     */
    public PolylineSource[] collectAdSources() {
        Vector sources = new Vector();

        if (authorizer != null) {
            sources.addElement(authorizer);
        }

        for (int i = 0; i < items.length; i++) {
            Geometry fragment = items[i].getGeometry();

            if (fragment == null) {
                break;
            }

            int kind = fragment.getType();

            if (kind == 2 || kind == 3) {
                PolylineSource source = (PolylineSource) fragment;

                if (source.isVisible()) {
                    sources.addElement(source);
                }
            }
        }

        if (sources.size() == 0) {
            return null;
        } else {
            PolylineSource[] ads = new PolylineSource[sources.size()];
            sources.copyInto(ads);
            return ads;
        }
    }

    public int getPageIndex() {
        // Example: offset 20 with page size 10 gives page 2.
        return offset / getPageSize();
    }

    public int getOffset() {
        return offset;
    }

    public int getLimit() {
        return limit;
    }

    public boolean isSupported() {
        return true;
    }

    public int getPageSize() {
        // Uses 10 unless the request is paged and the shared page size has been learned.
        return (isPaged() && minCachedValue != -1) ? minCachedValue
                : 10;
    }

    public int getRemaining() {
        // Returns zero when this page is short. Otherwise it returns the smaller of what the limit
        // leaves and one page: limit 25, offset 10, 10 items and page size 10 give min(5, 10) = 5.
        // With no limit it returns one page.
        if (getCount() < getPageSize()) {
            return 0;
        } else {
            return Math.min((getLimit() > 0) ? getLimit()
                    - (getOffset() + getCount()) : Integer.MAX_VALUE,
                    getPageSize());
        }
    }

    @Override
    public int getMessageType() {
        return 46;
    }

    public RouteListRequest copyWithListener(int iRef,
            RouteListListener listener) {
        return new RouteListRequest(this, iRef, listener);
    }

    /**
     * Copies the query, view, kind, paging, extra, cache options and preloaded flag. Items,
     * tokens, session, authorizer and priority2 start at their defaults, so the copy loads its own
     * page, and its own start time means its load time is logged.
     */
    private RouteListRequest(RouteListRequest base, int offset,
            RouteListListener listener) {
        startTime = AppContext.getInstance().getClock().now();

        name = base.name;
        displayName = base.displayName;
        description = base.description;
        location = base.location;
        originX = base.originX;
        originY = base.originY;
        kind = base.kind;
        paged = base.paged;
        keyword = base.keyword;
        this.offset = offset;
        this.listener = listener;

        extra = base.extra;
        cacheOptions = base.cacheOptions;
        preloaded = base.preloaded;
        isClone = true;
    }

    @Override
    public void setPriority(byte priority) {
        this.phase = priority;
    }

    public void setLocation(CameraUpdate location) {
        this.location = location;
    }

    public void setListener(RouteListListener listener) {
        this.listener = listener;
    }

    @Override
    public void write(DataOutput oos)
            throws IOException {
        ProtoMessage request = new ProtoMessage(
                DescriptorRegistry.layerDescriptor);
        request.setString(2, name);
        request.setInt(1, kind);
        request.setInt(4, offset);
        // Field 5 is always 10, whatever page size has been learned.
        request.setInt(5, 10);

        // The location is left out after disableMeta.
        if (includeMeta) {
            request.setMessage(3, LocationCodec.encodeLocated(
                    location.getCenter(), originX, originY,
                    location.getZoom().getLevel()));
        }

        request.addBool(7, true);
        request.addBool(18, true);
        request.addBool(8, true);
        request.addBool(17, true);
        request.addBool(6, false);
        request.addBool(13, true);

        if (AppContext.supportsRichSnippets()) {
            request.addBool(19, true);
        }

        request.addBool(20, false);
        request.addBool(24, false);

        if (AppContext.getInstance().supportsTransit()) {
            request.addBool(14, true);
        }

        ProtoMessage drawingHints
                = new ProtoMessage(
                DescriptorRegistry.coordinateDescriptor);
        UiHelper sizeInfo = UiHelper.getInstance();
        // Content width and height, each less 20.
        drawingHints.setInt(1, sizeInfo.getContentWidth()
                - 10 * 2);
        drawingHints.setInt(2, sizeInfo
                .getContentHeight(false)
                - 10 * 2);
        drawingHints.addBool(18, false);
        drawingHints.addInt(16, 0);
        drawingHints.addInt(16, 2);
        // Free memory in KB divided by 3, capped at 200: 300 KB free gives 100, and 900 KB gives
        // 200.
        drawingHints.setInt(3, (int) Math.min(Runtime
                .getRuntime().freeMemory()
                / 1024 / 3, 200));
        request.setMessage(12, drawingHints);
        request.setInt(16, priority2);
        request.addBool(26, true);
        request.addBool(18, true);
        request.setInt(22, 256);
        request.addBool(25, true);

        // The authorizer's vertices are encoded into a shape sub-message added under field 27.
        if (authorizer != null) {
            ProtoMessage prevPage
                    = new ProtoMessage(
                    DescriptorRegistry.shapeDescriptor);
            prevPage.setInt(1, 2);

            ProtoMessage targetCoordinate
                    = prevPage.createMessage(3);
            targetCoordinate.setBytes(6, RoutePath.encode(authorizer.getVertices()));
            targetCoordinate.setInt(4, 1);
            prevPage.setMessage(3, targetCoordinate);
            request.addMessage(27, prevPage);
        }

        request.addBool(23, false);

        if (AppContext.supportsReviews()) {
            request.addBool(29, true);
        }

        // The cast requires the DataOutput to also be an OutputStream; otherwise it throws
        // ClassCastException.
        request.writeTo((OutputStream) oos);
    }

    public void setProtocolVersion(String protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public void setAuthorizer(RoutePath authorizer) {
        this.authorizer = authorizer;
    }

    public void setPreloaded(boolean flag) {
        preloaded = flag;
    }

    /**
     * Expects the layout buildRequest produces: field 1 holds the response, and the extras sit at
     * the request level.
     */
    public boolean applyMessage(ProtoMessage proto) {
        ProtoMessage response
                = proto.getMessage(1);
        resultCode = response.getInt(1);
        sessionId = response.getString(2);

        // Code 3 clears the session id and is then parsed like code 0. Any other code skips
        // parsing, so the earlier items stay.
        switch (resultCode) {
        case 3:
            sessionId = "";
            // falls through

        case 0:
            readHeader(response);
            readExtras(proto);

            // A reply with neither items nor extras becomes a failure: code 1, so hasFailed is
            // true, and a string-table message stored as the session id.
            if (!hasItems() && !hasExtras()) {
                resultCode = 1;
                sessionId = StringTable
                        .getString(868);
            }

            break;
        }

        loaded = true;

        if (startTime != 0L) {
            Logger.log(
                    (short) 22,
                    "s",
                    ""
                            + (AppContext
                                    .getInstance().getClock()
                                    .now() - startTime));
        }

        // The listener receives the aborted flag, which is true only for code 6.
        if (listener != null) {
            listener.onLoaded(this, isAborted());
        }

        return true;
    }

    @Override
    public boolean read(DataInput dis) {
        ProtoMessage message = TagIo
                .readTag(
                        DescriptorRegistry.requestDescriptor,
                        dis);
        return applyMessage(message);
    }

    @Override
    public void setIndex(int index) {
        // Changed indexes are logged under event 5 in phase 2 and event 18 in phase 1, and not at
        // all in phase 0. From phase 0, setIndex(3) logs nothing and moves to phase 1; a later
        // setIndex(4) logs under 18.
        if (index != state) {
            if (phase == 2) {
                Logger.log(
                        (short) 5,
                        "1",
                        String.valueOf(index));
            } else if (phase == 1) {
                Logger.log(
                        (short) 18, "1",
                        String.valueOf(index));
            }
        }

        state = index;

        // A negative index resets the phase to 0.
        if (index < 0) {
            phase = 0;
        } else if (phase == 0) {
            phase = 1;
        }
    }

    public boolean isPaged() {
        return paged;
    }

    /**
     * Returns -1 when every item is bicycling or there are no items.
     */
    public int firstAvailableIndex() {
        for (int i = 0; i < items.length; i++) {
            Route r = items[i];

            if (!r.isBicycling()) {
                return i;
            }
        }

        return -1;
    }

    public boolean isKindNine() {
        return kind == 9;
    }

    public boolean isPersistentFlag() {
        return persistent;
    }

    public String debugInfo() {
        return (AppContext.isDebugBuild()) ? "q="
                + UrlCodec.encode(name) : "";
    }

    public ProtoMessage buildRequest(
            ProtoMessage response) {
        ProtoMessage request = new ProtoMessage(
                DescriptorRegistry.requestDescriptor);
        request.setMessage(1, response);

        if (cacheOptions != null) {
            request.setMessage(2, cacheOptions.toProto());
        }

        return request;
    }

    @Override
    public LocationInfo getItem(int index) {
        // An out-of-range index returns null, so getCurrentItem is null while nothing is selected.
        return (index < 0 || index >= items.length) ? null
                : items[index];
    }

    public void writeMessage(DataOutput dos)
            throws IOException {
        TagIo.writeTag(
                dos, buildOutgoing());
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;

        // Only the current items get the flag; items read later keep their own.
        for (int i = 0; i < items.length; i++) {
            items[i].setFlagged(persistent);
        }
    }

    public boolean hasKnownId(String id) {
        return knownIds.containsKey(id);
    }

    @Override
    public int getIndex() {
        return state;
    }

    @Override
    public int resolveIndex(int index) {
        // Maps a display position to an items index in latitude order, whereas getSortedIndex maps
        // an items index to its non-bicycling number.
        return itemIndexAt(index);
    }

    public int getSortedIndex(int index) {
        return (index < 0 || index >= indexMap.length) ? -1
                : indexMap[index];
    }

    @Override
    public LocationInfo getCurrentItem() {
        return getItem(getIndex());
    }

    public RoutePath getAuthorizer() {
        return authorizer;
    }

    public RouteListener getAssetSet() {
        return assetSet;
    }

    public RouteListListener getListener() {
        return listener;
    }

    public boolean hasSessionId() {
        return !TextUtil.isEmpty(sessionId);
    }

    public String getSessionId() {
        return sessionId;
    }

    public boolean hasFailed() {
        return resultCode == 1;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    public boolean isDeferred() {
        return resultCode == 3;
    }

    @Override
    public byte getPriority() {
        return phase;
    }

    public boolean isAborted() {
        return resultCode == 6;
    }

    public int getKind() {
        return kind;
    }

    public String getDisplayName() {
        return TextUtil.isEmpty(displayName) ? name
                : displayName;
    }

    public String getName() {
        return name;
    }

    @Override
    public void release() {
        // Cancels first, then tells the listener.
        super.setCancelled();

        if (listener != null) {
            listener.onCancelled();
        }
    }

    public String getExtra() {
        return extra;
    }

    public String getLabel() {
        return label;
    }

    public boolean hasGroup() {
        return groupKey != null && !groupKey.equals("");
    }

    public String getGroupKey() {
        return groupKey;
    }

    public boolean isHidden() {
        return hidden;
    }

    public String getTitle() {
        return displayName;
    }
}
