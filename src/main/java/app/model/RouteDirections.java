/*
 * Holds a directions result: origin and destination waypoints, optional via-point candidates for
 * each, an array of RouteData legs, and list-selection state over the active leg's instructions.
 * The static read parses a length-prefixed record, picks a subclass from the search type in its
 * nested field 2, and calls loadHeader, which passes state records to loadFromRecord to rebuild
 * waypoints, legs, segments, annotations, glyph-cache entries and extra records. writeTo and
 * toRecord build the matching record, and buildLegRecord builds an outgoing query from the
 * endpoints, state and records. Most per-leg getters go through getCurrentLeg, which returns
 * routes[activeIndex] or null when there are no routes or the index is out of range. The state,
 * stage and status integers decide whether a load refreshes or rebuilds, which status text is
 * shown and whether an endpoint counts as a detour.
 */
package app.model;

import app.tags.TagIo;
import app.tags.ProtoMessage;
import app.core.AppContext;
import logging.Logger;
import app.descriptors.DescriptorRegistry;
import app.map.LocationCodec;
import app.map.MapView;
import app.ui4.DistanceFormatter;
import app.ui4.GlyphCache;
import app.ui4.TimeFormat;
import app.ui4.UiHelper;
import app.geo.GeoPoint;
import app.geo.ZoomLevel;
import html.TextUtil;
import routing.RouteInfo;
import timing.TripTime;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Directions result made up of one or more routes, together with the origin
 * and destination waypoints and the index of the currently selected route.
 */
public abstract class RouteDirections extends RouteElement implements ListSelection,
		RouteStore, RouteInfo {
	/**
	 * Guards idCounter so constructors running on different threads each get a distinct value from
	 * nextId.
	 */
	private static final Object counterLock = new Object();
	/** Counter used to give each instance its own base id. */
	private static int idCounter = 1;

	/**
	 * True when the destination's coordinate record had preference 0, 1 or 2; it stays false after
	 * a stage-3 load whose destination record had another preference, which isDestinationDetour
	 * reports.
	 */
	private boolean secondaryValid;
	/** Via points of the destination (may be null). */
	private Waypoint[] destinationVias;
	/** Origin as it was before a loaded record replaced it. */
	private Waypoint savedOrigin;
	/**
	 * Destination as it was before a loaded record replaced it; set together with savedOrigin, and
	 * only when the record held exactly two coordinate records.
	 */
	private Waypoint savedDestination;
	/**
	 * Read from field 11 on a full load and returned by getLabel2.
	 */
	private String label3;
	/** Index of the currently selected instruction. */
	int selectedStep;
	/**
	 * 0 until setIndex gets a non-negative index, then 1; a negative index resets it to 0, and
	 * setPriority writes it directly.
	 */
	private byte indexState;
	int pendingIndex;
	/**
	 * Set by markComplete and save, and cleared when loadFromRecord takes its completed path.
	 */
	private boolean dirty;
	protected int timeout;
	/**
	 * Origin counterpart of secondaryValid: true for preference 0, 1 or 2 in the first coordinate
	 * record, and read by isOriginDetour.
	 */
	private boolean originReady;
	/** Via points of the origin (may be null). */
	private Waypoint[] originVias;
	private Waypoint origin;
	Waypoint destination;
	/**
	 * Returned by getSegments and written as field 9 of buildLegRecord when non-null.
	 */
	private ProtoMessage extensions;
	/** All routes of this result. */
	RouteData[] routes;
	/**
	 * -1 until setRouteId is called; loadHeader takes it from field 5.
	 */
	protected int routeId;
	/**
	 * Clock reading at construction; read logs the time elapsed since then.
	 */
	private long startTime;
	/**
	 * -1 before a load, then the first field-2 value of a full load; isUnset, isPending and
	 * isFailed test it for 0, 1 and 3.
	 */
	protected int status = -1;
	/**
	 * 1 means completed (markComplete); loadFromRecord branches on it and buildLegRecord sends it
	 * as field 7.
	 */
	protected int state = 0;
	/**
	 * -1 before a load, then field 1 of the record; forced to 4 when legs are capped, when no leg
	 * could be built or when the record has no field-2 value.
	 */
	private int stage = -1;
	/**
	 * Set by markUpdated after a load, read by isUpdated and cleared by clearUpdated.
	 */
	private boolean pending = false;
	/**
	 * Volatile so a cancel set on one thread is seen by isCancelled on another.
	 */
	private volatile boolean cancelled = false;
	/**
	 * Defaults to the current time; loadHeader and read replace it from the timestamp record and
	 * timeout.
	 */
	private TripTime quality = TripTime.current();
	protected ProtoMessage timestampTag;
	private int offset;
	/**
	 * One Endpoint per field-12 record of the last full load.
	 */
	Endpoint[] segments;
	/**
	 * Field-16 records kept as they are and written back unchanged by toRecord.
	 */
	ProtoMessage[] annotations;
	/**
	 * Field 19 of the last full load; true until a load sets it.
	 */
	private boolean complete;
	/**
	 * Number of leading routes slots holding built legs; toRecord writes exactly this many, so it
	 * must never exceed routes.length.
	 */
	private int legCount;
	/**
	 * True only when every built leg has a non-empty description; getDetail shows leg text only
	 * then.
	 */
	private boolean showLabel;
	/** Zero-based index into {@code routes} of the currently active route. */
	private int activeIndex;
	/**
	 * Field 13 of a full load, written back by toRecord and passed to the distance formatter in
	 * getSummary.
	 */
	private int travelMode;
	/**
	 * Field 1 of each field-14 record, index-parallel to records.
	 */
	protected int[] flags2;
	/**
	 * Field-14 records; toRecord writes them back as field 14 and buildLegRecord sends them as
	 * field 10.
	 */
	private ProtoMessage[] records;
	GlyphCache cache;
	/**
	 * Fixed per instance by nextId; getBaseId adds activeIndex so each route of a result gets its
	 * own id.
	 */
	private final int baseId;

	/**
	 * Takes head, tail and extensions from another store, with no legs yet.
	 */
	protected RouteDirections(RouteStore store, GlyphCache cache) {
		this(store.getHead(), store.getTail(), store.getSegments(), cache);
	}

	protected RouteDirections(Waypoint head, Waypoint tail, ProtoMessage extrasIndex,
			GlyphCache cache) {
		// Runs the base constructor first so every array default is in place before the endpoints
		// are set.
		this(cache);
		this.origin = head;
		this.destination = tail;
		this.extensions = extrasIndex;
		// With routes null, getCurrentLeg returns null, and getStartPoint and getEndPoint fall
		// back to the waypoints' coordinates until a load builds legs.
		this.routes = null;
		this.routeId = -1;
		this.startTime = AppContext.getInstance().getClock().now();
	}

	protected RouteDirections(GlyphCache cache) {
		this.extensions = null;
		this.timestampTag = null;
		this.offset = 0;
		// Empty arrays rather than null so the length-driven loops in toRecord, buildLegRecord and
		// hasExtras work before any load.
		this.segments = new Endpoint[0];
		this.annotations = new ProtoMessage[0];
		this.complete = true;
		this.legCount = 0;
		this.showLabel = false;
		this.activeIndex = 0;
		this.travelMode = 0;
		this.flags2 = new int[0];
		this.records = new ProtoMessage[0];
		this.cache = cache;
		this.baseId = nextId();
		this.startTime = AppContext.getInstance().getClock().now();
	}

	/** Builds a source-location record for the given point. */
	public static ProtoMessage buildSource(GeoPoint location, int category) {
		ProtoMessage src;
		// Category 1 is encoded as a waypoint; any other category becomes a shape record with the
		// encoded point in field 13 and 4 in field 1.
		if (category == 1) {
			src = LocationCodec.encodeWaypoint(location);
		} else {
			src = new ProtoMessage(DescriptorRegistry.shapeDescriptor);
			src.setMessage(13, LocationCodec.encodePoint(location));
			src.setInt(1, 4);
		}
		return src;
	}

	/**
	 * Wraps an encoded source record and optional result bytes into a container
	 * record; the bytes are left out when null.
	 */
	public static ProtoMessage wrapData(ProtoMessage source, byte[] resultData) {
		ProtoMessage wrapper = new ProtoMessage(null);
		wrapper.setMessage(8, source);
		if (resultData != null)
			wrapper.setBytes(9, resultData);
		return wrapper;
	}

	/**
	 * Field 6 is 0 without vias and 1 with them, both of which isAdjustable accepts; the start
	 * goes first into field 7, then each via not equal to it, so vias [A, B, C] with start A give
	 * A, B, C with no repeat.
	 */
	private ProtoMessage buildWaypoints(Waypoint start, Waypoint[] vias) {
		ProtoMessage coord = new ProtoMessage(DescriptorRegistry.routeResponseDescriptor).addMessage(5);
		coord.setInt(6, vias == null ? 0 : 1);
		coord.addMessage(7, Waypoint.encode(start));
		if (vias != null) {
			for (int i = 0; i < vias.length; i++) {
				Waypoint wp = vias[i];
				if (!wp.equals(start)) {
					coord.addMessage(7, Waypoint.encode(wp));
				}
			}
		}
		return coord;
	}

	/** Reads a saved directions result from the given input, returning the appropriate subclass. */
	public static RouteDirections read(
		DataInput input, GlyphCache cache) throws IOException {
		ProtoMessage dataRec = new ProtoMessage(DescriptorRegistry.routeResultDescriptor);
		// The stream starts with a 4-byte length followed by that many record bytes; input must
		// also be an InputStream for the cast to succeed.
		int len = input.readInt();
		dataRec.readFrom((InputStream) input, len);
		int searchType = dataRec.getMessage(2).getInt(2);
		RouteDirections instance;
		// Search type 1 gives FileEntry, 2 DriveSegment, 3 WalkSegment and any other value
		// DirectionsRoute.
		if (searchType == 1) {
			instance = new FileEntry(cache);
		} else if (searchType == 2) {
			instance = new DriveSegment(cache);
		} else if (searchType == 3) {
			instance = new WalkSegment(cache);
		} else {
			instance = new DirectionsRoute(cache);
		}
		if (!instance.loadHeader(dataRec)) {
			throw new IOException("Malformed directions stream.");
		}
		return instance;
	}

	/**
	 * Returns loc when there is no base or the base is a query; otherwise keeps the base waypoint
	 * and picks only its name, always taking loc's panorama id.
	 */
	protected static Waypoint mergeOrigin(Waypoint baseLoc, Waypoint loc) {
		if (baseLoc == null) {
			return loc;
		}
		if (baseLoc.isQuery() || baseLoc.isQueryAt()) {
			return loc;
		}
		int type = baseLoc.getType();
		// Types 3, 4, 6 and 7 keep the base's own name; any other type takes loc's name, or loc's
		// query when that name is empty.
		boolean rerange = type != 4
				&& type != 3
				&& type != 7
				&& type != 6;

		String name;
		if (!rerange) {
			name = baseLoc.getName();
		} else if (!TextUtil.isEmpty(loc.getName())) {
			name = loc.getName();
		} else {
			name = loc.getQuery();
		}
		return Waypoint.withNames(baseLoc, name, loc.getStreetViewPanoramaId());
	}

	protected static void writeWaypoint(ProtoMessage saveRoot,
			Waypoint loc) {
		// Appends to repeated field 2, so calling it for head and then tail keeps that order in
		// the record.
		saveRoot.addMessage(2, Waypoint.encode(loc));
	}

	// ── Serialisation helpers ────────────────────────────

	private ProtoMessage emptyRecord() {
		// A record with a single 0 in field 16, used as field 1 of buildStorage.
		ProtoMessage hi = new ProtoMessage(null);
		hi.addInt(16, 0);
		return hi;
	}

	private void markUpdated() {
		pending = true;
	}

	/** Serialises this instance into a record. */
	private ProtoMessage toRecord() {
		ProtoMessage root = new ProtoMessage(DescriptorRegistry.routeResponseDescriptor);
		root.setInt(1, stage);
		root.setInt(2, status);
		// The time message is written only when quality is not the current time; the quality type
		// is always written.
		if (!quality.isCurrent()) {
			root.setMessage(3, TimeFormat.toTimeMessage(quality.getDate()));
		}
		root.setInt(4, quality.getType());
		root.setInt(13, travelMode);
		// Origin is written before destination because loadFromRecord reads coordinate records 0
		// and 1 in that order.
		root.addMessage(5, buildWaypoints(origin, originVias));
		root.addMessage(5, buildWaypoints(destination, destinationVias));
		// Only the first legCount routes are written, the slots loadFromRecord filled.
		for (int i = 0; i < legCount; i++) {
			ProtoMessage results = root.addMessage(8);
			ProtoMessage rec = new ProtoMessage(DescriptorRegistry.tripDescriptor);
			routes[i].writeTo(rec);
			results.addMessage(9, rec);
			root.addMessage(8, results);
		}
		for (int i = 0; i < segments.length; i++) {
			root.addMessage(12, segments[i].toMessage());
		}
		for (int i = 0; i < annotations.length; i++) {
			root.addMessage(16, annotations[i]);
		}
		// saveTimes collects glyph ids from the field-8 records added just above, so it must run
		// after the leg loop.
		saveTimes(root);
		for (int i = 0; i < records.length; i++) {
			root.addMessage(14, records[i]);
		}
		return root;
	}

	private static int nextId() {
		synchronized (counterLock) {
			// Pre-increment, so the first id handed out is 2.
			return ++idCounter;
		}
	}

	/**
	 * Returns 4 when field 13 is present and 1 otherwise.
	 */
	public static int getRouteCount(ProtoMessage msg) {
		if (!msg.has(13)) {
			return 1;
		}
		return 4;
	}

	/** Returns one more than the number of 4-byte entries in field 9 (at least 1). */
	public static int getEndpointCount(ProtoMessage msg) {
		byte[] points = msg.getBytes(9);
		// Integer division drops trailing bytes: 12 bytes give 4, 10 bytes give 3, and a missing
		// field gives 1.
		return (points != null) ? (points.length / 4 + 1) : 1;
	}

	private RouteData createLeg(ProtoMessage leg) {
		// An invalid leg is turned into null, which loadFromRecord skips without counting.
		RouteData rd = new RouteData(this, leg);
		return rd.isValid() ? rd : null;
	}

	/**
	 * Preferences 0 and 1 let the loaded waypoint replace the existing endpoint; preference 2 only
	 * counts as ready.
	 */
	private boolean isAdjustable(ProtoMessage coord) {
		int type = coord.getInt(6);
		return ((type == 0) || (type == 1));
	}

	/**
	 * Does nothing without a cache; otherwise sets the cache version from field 17 of field 10,
	 * then stores each saved entry whose id is absent from the table retainKeys returns, or every
	 * entry when that table is null.
	 */
	private void loadTimes(ProtoMessage props) {
		if (cache == null) {
			return;
		}
		ProtoMessage root = props.getMessage(10);
		if (root != null) {
			int saveVersion = root.getInt(17);
			cache.setVersion(saveVersion);
		}

		// retainKeys is given the ids referenced by the record's instructions, so it runs even
		// when field 10 is missing.
		Hashtable keepIdx = cache.retainKeys(collectIds(props));
		if (root != null) {
			int count = root.getCount(1);
			for (int i = 0; i < count; i++) {
				ProtoMessage entry = root.getMessageAt(1, i);
				if (entry != null) {
					long id = entry.getLong(2);
					if ((keepIdx == null) || !keepIdx.containsKey(new Long(id))) {
						cache.putEntry(entry.getBytes(3), id);
					}
				}
			}
		}
	}

	/**
	 * Writes only glyph ids referenced by the record's instructions whose cached data is
	 * non-empty, together with the cache version, into field 10.
	 */
	private void saveTimes(ProtoMessage props) {
		if (cache == null) {
			return;
		}
		Hashtable keepIdx = collectIds(props);
		ProtoMessage saveRoot = new ProtoMessage(DescriptorRegistry.iconDescriptor);
		saveRoot.setInt(17, cache.version());
		Enumeration e = keepIdx.keys();
		while (e.hasMoreElements()) {
			long id = ((Long) e.nextElement()).longValue();
			byte[] data = cache.dataForKey(id);
			if (data != null && data.length != 0) {
				ProtoMessage entry = saveRoot.addMessage(1);
				entry.setLong(2, id);
				entry.setBytes(3, data);
				saveRoot.addMessage(1, entry);
			}
		}

		props.setMessage(10, saveRoot);
	}

	/**
	 * Walks field 8, then 9, then 10 and collects every field-12 id; the Hashtable serves as a
	 * set, each key mapped to itself.
	 */
	private static Hashtable collectIds(ProtoMessage root) {
		Hashtable result = new Hashtable();
		int routeCount = root.getCount(8);
		for (int i = 0; i < routeCount; i++) {
			ProtoMessage rr = root.getMessageAt(8, i);
			int rcCount = rr.getCount(9);
			for (int j = 0; j < rcCount; j++) {
				ProtoMessage rc = rr.getMessageAt(9, j);
				int stepCount = rc.getCount(10);
				for (int k = 0; k < stepCount; k++) {
					ProtoMessage instr = rc.getMessageAt(10, k);
					if (instr.has(12)) {
						Long id = new Long(instr.getLong(12));
						result.put(id, id);
					}
				}
			}
		}
		return result;
	}

	/** Returns a status string for the current stage (may be null). */
	public String getStatusText() {
		// Stage 3 names the unresolved endpoint's query, origin first, and gives null when that
		// query is empty; stage 5 and every other stage each have a fixed string.
		switch (getStage()) {
		case 3: {
			String name = null;
			if (this.isOriginDetour()) {
				name = this.getHead().getQuery();
			} else if (this.isDestinationDetour()) {
				name = this.getTail().getQuery();
			}
			return (!TextUtil.isEmpty(name)) ? TextUtil.format(
					StringTable.getString(99), name) : null;
		}
		case 5:
			return StringTable.getString(576);
		default:
			return StringTable.getString(573);
		}
	}

	/** Returns the origin via-point coordinate array (may be null). */
	public Waypoint[] getOriginVias() {
		return originVias;
	}

	/** Returns the destination via-point coordinate array (may be null). */
	public Waypoint[] getDestinationVias() {
		return destinationVias;
	}

	public boolean isCompleted() {
		return state == 1;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void markComplete() {
		// state 1 makes the next loadFromRecord refresh the existing legs instead of rebuilding
		// them.
		state = 1;
		dirty = true;
	}

	/** Returns the glyph cache (may be null). */
	public GlyphCache getCache() {
		return cache;
	}

	/** True when an element id has been set. */
	@Override
	public boolean isDrawable() {
		return getElementId() != RouteElement.NO_ID;
	}

	/** Returns this instance's base id plus the active route index. */
	public int getBaseId() {
		// With baseId 7 and activeIndex 2 this returns 9.
		return baseId + activeIndex;
	}

	/**
	 * This getter and the ones below call getCurrentLeg without a null check, so they need routes
	 * loaded and activeIndex in range.
	 */
	public int getLegDistance() {
		return getCurrentLeg().getStartOffset();
	}

	public boolean isLegFlagged() {
		return getCurrentLeg().hasStartFlag();
	}

	public int getLegStatus() {
		return getCurrentLeg().getStatus();
	}

	public boolean isLegDone() {
		return getCurrentLeg().hasEndFlag();
	}

	public String getLegText() {
		return getCurrentLeg().getDescription();
	}

	public ProtoMessage getLegStart() {
		return getCurrentLeg().getExtrasA();
	}

	public ProtoMessage getLegEnd() {
		return getCurrentLeg().getExtrasB();
	}

	/** Returns the TripTime stored with this result set. */
	public TripTime getQuality() {
		return quality;
	}

	/** Returns true if the current route has at least one point. */
	public boolean hasStepPoints() {
		// False when there is no active leg or its point array is null or empty.
		RouteData leg = getCurrentLeg();
		if (leg == null) {
			return false;
		}
		GeoPoint[] points = leg.getPoints();
		return ((points != null) && (points.length > 0));
	}

	public void advanceLeg() {
		// advanceLeg collapses the leg's instruction groups and finishLeg expands them; loadHeader
		// calls finishLeg when field 7 is set.
		getCurrentLeg().collapseGroups();
	}

	public void finishLeg() {
		getCurrentLeg().expandGroups();
	}

	public boolean isEmptyResult() {
		// With no active leg the result counts as empty; otherwise the leg's grouped-instruction
		// flag decides.
		if (getCurrentLeg() == null) {
			return true;
		}
		return getCurrentLeg().hasGroupedInstruction();
	}

	public boolean hasWarning() {
		RouteData leg = getCurrentLeg();
		return ((leg != null) ? leg.isAlternate() : false);
	}

	public int getSegmentCount() {
		return segments.length;
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	/** True when any step has a known distance. */
	public boolean hasTimedStep() {
		// Loops over the active leg's step count; a negative distance means unknown, so any value
		// of 0 or more returns true.
		for (int i = 0; i < getStepCount(); i++) {
			if (getLegAt(i).getDistance() >= 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int getMessageType() {
		return 28;
	}

	@Override
	public int indexOf(int instrIdx) {
		return getCurrentLeg().getInstructionLength(instrIdx);
	}

	/** Computes a zoom level that fits the current route's endpoints. */
	@Override
	public ZoomLevel zoomFor(MapView mapView) {
		// Fits the active route's start and end points, centred on the start; null when no route
		// is active.
		if ((routes == null) || (activeIndex < 0) || (activeIndex >= routes.length)) {
			return null;
		}
		RouteData rd = routes[activeIndex];
		GeoPoint[] bounds = { rd.getStartPoint(), rd.getEndPoint() };
		return mapView.findBestZoom(bounds, rd.getStartPoint());
	}

	/** Returns the origin. */
	@Override
	public Waypoint getHead() {
		return this.origin;
	}

	/** Returns the glyph string for the instruction at the given index. */
	public String getSymbol(int legIdx, GlyphCache cache) {
		// The last instruction gets the 'e' glyph and every other index the 't' glyph.
		if (legIdx == getCount() - 1) {
			return (UiHelper.glyphToString('e'));
		}
		return (UiHelper.glyphToString('t'));
	}

	@Override
	public void setPriority(byte index) {
		indexState = index;
	}

	public void setTimestampTag(ProtoMessage timeStamp) {
		this.timestampTag = timeStamp;
	}

	public void setQuality(TripTime date) {
		this.quality = date;
	}

	/** Sets the origin coordinate of this route. */
	@Override
	public void setHead(Waypoint firstLoc) {
		this.origin = firstLoc;
	}

	public void setRecords(ProtoMessage[] extras) {
		this.records = extras;
	}

	/**
	 * Takes one of two paths by state: a completed result keeps its legs and only refreshes the
	 * first, while any other state rebuilds waypoints, legs and the lists from the record; it
	 * returns true on both paths.
	 */
	protected boolean loadFromRecord(ProtoMessage msg, ProtoMessage[] states) {
		if (isCompleted()) {
			dirty = false;
			boolean forceUpdate = false;
			if (routes == null || routes.length == 0) {
				// A placeholder leg so routes[0] exists; forceUpdate tells readFlags that the leg
				// is new.
				routes = new RouteData[] { new RouteData(this) };
				forceUpdate = true;
			}

			// The first route's flags are re-read only when field 1 is 0 and a field-8 record
			// exists; otherwise its time offset is reset to 0.
			boolean routeInvalidate = (msg.getInt(1) == 0)
					&& (msg.getCount(8) > 0);
			if (routeInvalidate) {
				ProtoMessage routeRecord = msg.getMessageAt(8, 0);
				routes[0].readFlags(routeRecord.getMessage(9),
						forceUpdate);
			} else {
				routes[0].timeOffset = 0;
			}
			markUpdated();
		} else {
			// Cleared first, so a record with no field-2 value leaves no legs and only sets stage
			// 4.
			routes = null;
			legCount = 0;
			travelMode = msg.getInt(13);
			boolean legsAvailable = (msg.getCount(2) > 0);
			if (legsAvailable) {
				status = msg.getIntAt(2, 0);
				// The subclass chooses the initial active route; loadHeader later overrides it
				// from field 4.
				activeIndex = getKind();
				stage = msg.getInt(1);
				// At stage 3 both endpoints start as not ready, so the coordinate records below
				// decide whether a detour is reported.
				originReady = (stage != 3);
				secondaryValid = (stage != 3);
				if (msg.has(3)) {
					this.timestampTag = msg.getMessage(3);
					timeout = TagIo.getInt(msg, 4);
				}
				label3 = msg.getString(11);
				int coordCount = msg.getCount(5);
				// Only a record with exactly two coordinate records, origin then destination, is
				// applied; any other count leaves endpoints, legs and lists as they were and sets
				// no pending flag.
				if (coordCount == 2) {
					savedOrigin = origin;
					savedDestination = destination;
					ProtoMessage coord1 = msg
							.getMessageAt(5, 0);
					ProtoMessage coord1Data = coord1
							.getMessageAt(7, 0);
					originReady = isAdjustable(coord1);
					if (originReady) {
						// loadHeader's state records give the endpoints their types, states[0] for
						// the origin and states[1] for the destination; without them the decoded
						// waypoint is merged into the existing one.
						if ((states != null) && (states.length >= 1)) {
							origin = Waypoint.fromProtoWithType(
									states[0], coord1Data);
						} else {
							origin = mergeOrigin(origin, Waypoint.fromProto(
									coord1Data, coord1));
						}
					}
					originVias = parseVias(coord1);
					// Preference 2 marks the origin ready without replacing it; its via list was
					// still parsed above.
					originReady |= (coord1.getInt(6) == 2);
					ProtoMessage coord2 = msg
							.getMessageAt(5, 1);
					ProtoMessage coord2Data = coord2
							.getMessageAt(7, 0);
					secondaryValid = isAdjustable(coord2);
					if (secondaryValid) {
						if ((states != null) && (states.length >= 2)) {
							destination = Waypoint.fromProtoWithType(
									states[1], coord2Data);
						} else {
							destination = mergeOrigin(destination, Waypoint
									.fromProto(coord2Data, coord2));
						}
					}
					destinationVias = parseVias(coord2);
					secondaryValid |= (coord2.getInt(6) == 2);

					complete = msg.getBool(19);
					legCount = msg.getCount(8);
					// With getMaxLegs 3 and five field-8 records, three legs are read and stage
					// becomes 4.
					if (legCount > getMaxLegs()) {
						legCount = getMaxLegs();
						stage = 4;
					}
					routes = new RouteData[legCount];
					showLabel = true;
					// i walks the records while built counts kept legs; a null leg leaves its slot
					// to be overwritten by the next one, so valid, invalid, valid fills slots 0
					// and 1 and gives legCount 2, leaving the last slot null.
					int i = 0;
					int built = 0;
					try {
						for (; i < legCount; ++i) {
							ProtoMessage results = msg
									.getMessageAt(8, i);
							routes[built] = this
									.createLeg(results.getMessage(9));
							if (routes[built] == null) {
								continue;
							}
							// built advances inside this test, and any empty description clears
							// showLabel for the whole result.
							if (TextUtil.isEmpty(routes[built++]
									.getDescription())) {
								showLabel = false;
							}
						}
						legCount = built;
					} catch (OutOfMemoryError tmr) {
						// A leg ran out of memory, so only the legs already built are kept. The routes
						// array keeps its full length, and every slot from legCount onward stays
						// null. With no leg built at all, the result is marked as stage 4.
						legCount = built;
						routes[legCount] = null;
						if (legCount == 0) {
							stage = 4;
						}

					}
					// Segments, annotations and extra records are rebuilt from scratch, replacing
					// whatever an earlier load left.
					int viaLegCount = msg.getCount(12);
					segments = new Endpoint[viaLegCount];
					for (int j = 0; j < viaLegCount; j++) {
						ProtoMessage pr = msg.getMessageAt(
								12, j);
						segments[j] = new Endpoint(
								this, pr.getString(1),
								pr.getString(2), TagIo.getString(pr,
										3));
					}

					int exCount = msg.getCount(16);
					annotations = new ProtoMessage[exCount];
					for (int j = 0; j < exCount; j++) {
						annotations[j] = msg.getMessageAt(16, j);
					}
					loadTimes(msg);
					int indexCount = msg.getCount(14);
					flags2 = new int[indexCount];
					records = new ProtoMessage[indexCount];
					for (int j = 0; j < indexCount; ++j) {
						ProtoMessage entry = msg.getMessageAt(
								14, j);
						flags2[j] = entry.getInt(1);
						records[j] = entry;
					}
					markUpdated();
				}
			}
			else
			{
				// No status value: nothing is loaded and stage 4 marks the result.
				this.stage=4;
			}
		}
		return true;
	}

	/** Deserialises this instance from the given input. */
	@Override
	public boolean read(DataInput input) {
		// Reads without state records, so loaded endpoints are merged into the existing ones by
		// mergeOrigin.
		ProtoMessage root = TagIo
				.readTag(DescriptorRegistry.routeResponseDescriptor,
						input);
		boolean result = loadFromRecord(root, null);
		// The quality is rebuilt from the timestamp and timeout only when field 3 exists and the
		// current quality type is not 2.
		if (root.has(3) && (quality.getType() != 2)) {
			Date d = TimeFormat.getLocalDate(timestampTag);
			quality = TripTime.at(d, timeout);
		}
		
		// Logs the time since construction, tagged "T" for a completed result and "r" otherwise.
		long t = AppContext.getInstance().getClock().now() - startTime;
		if (isCompleted()) {
			Logger.log((short) 22, "T", "" + t);
		} else {
			Logger.log((short) 22, "r", "" + t);
		}
		return result;
	}

	/**
	 * Returns the points between the given instructions (inclusive), or all
	 * points when either index is negative.
	 */
	public GeoPoint[] getPoints(int start, int end) {
		RouteData leg = getCurrentLeg();
		if (leg == null) {
			return null;
		}
		if ((start < 0) || (end < 0)) {
			return leg.getPoints();
		}
		// Instruction indices are mapped to point indices; if they map to 4 and 7, points 4 to 7
		// are copied, four in all, so end must map at or after start.
		int startPt = leg.getLegIndex(start);
		int endPt = leg.getLegIndex(end);
		GeoPoint[] pts = new GeoPoint[endPt - startPt + 1];
		for (int i = startPt; i <= endPt; i++) {
			pts[i - startPt] = leg.getPoints()[i];
		}
		return pts;
	}

	public int[] getFlags2() {
		return (flags2);
	}

	/** Measures the maximum symbol width across all instructions (used for column alignment). */
	public int computeMaxWidth() {
		// Measures each symbol's glyph at index 1 with the search-card cache when it has that
		// glyph, else with the main layout, and returns at least the width of 's'.
		UiHelper ui = UiHelper.getInstance();
		GlyphCache cache = ui.getSearchCards();
		int maxWidth = 0;
		for (int i = 0; i < getCount(); i++) {
			String symDesc = getSymbol(i, cache);
			if (TextUtil.isEmpty(symDesc)) {
				continue;
			}
			char id = symDesc.charAt(1);
			int w = (cache.hasGlyph(id)) ? cache.getGlyphWidth(id) : ui
					.getMainLayout().getGlyphWidth(id);
			maxWidth = Math.max(maxWidth, w);
		}
		int downW = ui.getMainLayout().getGlyphWidth('s');
		return Math.max(maxWidth, downW);
	}

	/**
	 * Creates a copy via {@link #copy()} and carries over the quality, the
	 * records and, when set, the label and element binding.
	 */
	public RouteDirections copyRoute() {
		RouteDirections result = copy();
		result.setQuality(this.getQuality());
		result.setRecords(this.getExtraRecords());
		// Label and binding are copied only from a drawable route, so a copy of an unbound route
		// stays unbound.
		if (this.isDrawable()) {
			result.setLabel(this.getLabel());
			result.bind(this.getElementId(), this.getListener());
		}
		return result;
	}

	/** The instruction to select when the route is next shown; -1 for none. */
	public int getPendingSelection() {
		return pendingIndex;
	}

	public void setPendingSelection(int index) {
		pendingIndex = index;
	}

	/**
	 * Takes over the other route's quality, records and label, the parts that copyRoute carries
	 * over; this route's own legs stay.
	 */
	public void copyFrom(RouteDirections other) {
		setQuality(other.getQuality());
		setRecords(other.getExtraRecords());
		// Unlike copyRoute, the label is taken even when the other route is not drawable.
		setLabel(other.getLabel());
	}

	@Override
	public void setIndex(int index) {
		// With 5 instructions an index of 9 becomes 4; with none it becomes -1 and takes the
		// negative path, resetting indexState.
		if (index >= getCount()) {
			index = getCount() - 1;
		}
		if (index < 0) {
			indexState = 0;
			selectedStep = index;
			return;
		}
		if (indexState == 0) {
		
			selectedStep = index;
			indexState = 1;
			
		} else {
			selectedStep = index;
		}
	}

	public boolean hasExtras() {
		return annotations.length > 0;
	}

	public RouteData getCurrentLeg() {
		// Null when no routes are loaded or activeIndex is out of range, which many callers below
		// check for.
		if ((routes == null) || (activeIndex < 0)
				|| (activeIndex >= routes.length)) {
			return null;
		}
		return routes[activeIndex];
	}

	public int getStepCount() {
		RouteData leg = getCurrentLeg();
		return (leg == null) ? 0 : leg.getLegCount();
	}

	public int getOffset() {
		return offset;
	}

	public String getLabel2() {
		return label3;
	}

	public boolean isMultiStop() {
		// True when either the origin or the destination is a point waypoint.
		return (isOriginVia() || ((getTail() != null) && getTail().isPoint()));
	}

	public boolean isOriginVia() {
		return ((getHead() != null) && getHead().isPoint());
	}

	/** Returns a summary of the current route's time range, duration or distance. */
	public String getSummary() {
		StringBuffer result = new StringBuffer();
		String startTimeStr = TimeFormat.formatTime(getLegStart());
		String endTimeStr = TimeFormat.formatTime(getLegEnd());
		String timeRange = "";
		// The range is built only when both times format to non-empty strings.
		if (!TextUtil.isEmpty(startTimeStr) && !TextUtil.isEmpty(endTimeStr)) {
			timeRange = TextUtil.format(
					StringTable.getString(811),
					startTimeStr, endTimeStr);
		}

		// A flagged leg adds its start offset formatted as a duration, wrapped with the range when
		// one exists.
		if (isLegFlagged()) {
			String dur = TimeFormat.formatDuration(getLegDistance());
			if (!TextUtil.isEmpty(timeRange)) {
				result.append(TextUtil.format(
						StringTable.getString(588), timeRange,
						dur));
			} else {
				result.append(dur);
			}
		}

		// The distance is shown only when nothing else was appended and the leg status is
		// positive.
		if (result.length() == 0) {
			if (getLegStatus() > 0) {
				result.append(DistanceFormatter.formatDistance(getLegStatus(),
						this.getTravelMode()));
			}
		}
		return result.toString();
	}

	/** Returns the current route's text when every route has one, else an empty string. */
	public String getDetail() {
		return (this.showLabel) ? getLegText() : "";
	}

	/** Returns the summary followed by the route text. */
	public String getFullSummary() {
		StringBuffer result = new StringBuffer();
		result.append(getSummary());
		String description = getDetail();
		// The space is added only between a non-empty summary and a non-empty detail.
		if ((result.length() > 0) && (description.length() > 0)) {
			result.append(" ");
		}
		result.append(description);
		return result.toString();
	}

	/** Returns the origin, destination and extensions as an EndpointPair. */
	public EndpointPair createSnapshot() {
		return new EndpointPair(getHead(), getTail(), getSegments());
	}

	public Waypoint getSavedOrigin() {
		return savedOrigin;
	}

	public Waypoint getSavedDestination() {
		return savedDestination;
	}

	public int getTravelMode() {
		return travelMode;
	}

	public boolean isComplete() {
		return complete;
	}

	public int getRouteId() {
		return routeId;
	}

	public int getActiveIndex() {
		return activeIndex;
	}

	public int getLegCount() {
		return legCount;
	}

	public GeoPoint getStartPoint() {
		// Before any leg is loaded the endpoint waypoints' coordinates are used, so origin must
		// then be non-null.
		return (getCurrentLeg() != null) ? getCurrentLeg().getStartPoint()
				: origin.getCoordinates();
	}

	public GeoPoint getEndPoint() {
		return (getCurrentLeg() != null) ? getCurrentLeg().getEndPoint()
				: destination.getCoordinates();
	}

	public boolean isOriginDetour() {
		return stage == 3 && !originReady;
	}

	public boolean isDestinationDetour() {
		return stage == 3 && !secondaryValid;
	}

	public boolean hasRestrictions() {
		// A panorama id on either endpoint returns true before the leg is asked, so the final call
		// needs an active leg only when neither has one.
		if ((getHead() != null)
				&& !TextUtil.isEmpty(getHead().getStreetViewPanoramaId())) {
			return true;
		}
		if ((getTail() != null)
				&& !TextUtil.isEmpty(getTail().getStreetViewPanoramaId())) {
			return true;
		}
		return getCurrentLeg().hasSpecialLeg();
	}

	@Override
	public LocationInfo getItem(int index) {
		RouteData leg = this.getCurrentLeg();
		return (leg == null ? null : leg.getInstruction(index));
	}

	/** Returns the destination. */
	@Override
	public Waypoint getTail() {
		return destination;
	}

	@Override
	public void setTail(Waypoint lastLoc) {
		destination = lastLoc;
	}

	/** Serialises this instance to the given output. */
	public void writeTo(DataOutput output) throws IOException {
		// Field 2 holds toRecord's output and field 3 the origin then destination, which
		// loadHeader reads back as state records; field 4 restores the active index.
		ProtoMessage root = new ProtoMessage(DescriptorRegistry.routeResultDescriptor);
		root.setMessage(2, toRecord());
		root.addMessage(3, origin.toMessage());
		root.addMessage(3, destination.toMessage());
		if (!TextUtil.isEmpty(getLabel())) {
			root.setString(1, getLabel());
		}
		root.setInt(4, getActiveIndex());
		// Field 7 makes loadHeader call finishLeg on load.
		if (hasWarning() && !isEmptyResult()) {
			root.addBool(7, true);
		}
		root.writeTo((OutputStream) output);
	}

	// ── Via-point parsing ────────────────────────────────

	/** Converts a coordinate record to a Waypoint array, or null if no via-points are needed. */
	protected Waypoint[] parseVias(ProtoMessage coord) {
		// Preferences 1 and 2 decode every field-7 waypoint; a list of one entry, or any other
		// preference, gives null, so a record written by buildWaypoints without vias yields null.
		int pref = coord.getInt(6);
		Waypoint[] result;
		int count = coord.getCount(7);
		if ((pref == 2) || (pref == 1)) {
			result = new Waypoint[count];
			for (int i = 0; i < result.length; ++i) {
				result[i] = Waypoint.fromProto(
						coord.getMessageAt(7, i), coord);
			}
			if (result.length <= 1) {
				return null;
			}
		} else {
			return null;
		}
		return result;
	}

	@Override
	public int getIndex() {
		return selectedStep;
	}

	@Override
	public int resolveIndex(int index) {
		return index;
	}

	protected boolean loadHeader(ProtoMessage msg) {
		// Field-3 records become the state records that give loaded endpoints their types.
		ProtoMessage[] stateRecords = new ProtoMessage[msg
				.getCount(3)];
		for (int i = 0; i < stateRecords.length; i++) {
			stateRecords[i] = msg.getMessageAt(3, i);
		}

		if (msg.has(1)) {
			this.setLabel(msg.getString(1));
		}

		this.setRouteId((int) TagIo.getLongOrMissing(msg, 5));
		boolean result = this
				.loadFromRecord(msg.getMessage(2), stateRecords);
		// Runs after loadFromRecord because that call sets timestampTag and timeout.
		if (timestampTag != null) {
			quality = TripTime.at(
					new Date(TimeFormat.getTimestampMillis(timestampTag)),
					timeout);
		} else {
			quality = TripTime.current();
		}

		if (result) {
			// Setting the active index resets the selected step to 0 and overrides the subclass
			// default chosen during the load.
			this.setActiveIndex((int) TagIo.getLongOrMissing(msg,
					4));
			if (msg.getBool(7)) {
				this.finishLeg();
			}
		}

		return result;
	}

	/** Returns the starting geographical point. */
	@Override
	public GeoPoint getPoint() {
		if ((routes == null) || (activeIndex < 0) || (activeIndex >= routes.length)) {
			return null;
		}
		return routes[activeIndex].getStartPoint();
	}

	/**
	 * Builds a record holding the given {@code routeId}, the origin and
	 * destination, and the stored records.
	 */
	public ProtoMessage buildLegRecord(int routeId) {
		ProtoMessage result = new ProtoMessage(
				DescriptorRegistry.routeQueryDescriptor);

		result.addInt(1, routeId);
		writeWaypoint(result, getHead());
		writeWaypoint(result, getTail());
		// The leg cap goes in field 5 and the state in field 7; the navigation flag is added only
		// when navigation is allowed.
		result.setInt(5, getMaxLegs());
		result.setInt(7, state);

		if (extensions != null) {
			result.setMessage(9, extensions);
		}

		if (NavSettings.isNavigationAllowed()) {
			result.addBool(11, true);
		}
		for (int i = 0; i < records.length; i++) {
			result.addMessage(10, records[i]);
		}
		result.addBool(16, true);
		result.addBool(21, true);

		return result;
	}

	@Override
	public LocationInfo getCurrentItem() {
		int index = getIndex();
		// -1 means nothing is selected and gives null.
		return (index != -1) ? getItem(index) : null;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public long getTimeAt(int index) {
		return getCurrentLeg().getInstructionTime(index);
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	public Endpoint getSegment(int index) {
		// Out-of-range indices give null, while getRecord below has no range check and needs a
		// valid index.
		return (index >= 0) && (index < segments.length) ? segments[index]
				: null;
	}

	public ProtoMessage getRecord(int index) {
		return annotations[index];
	}

	@Override
	public void onComplete() {
	}

	public ProtoWrapper getLegAt(int index) {
		return getCurrentLeg().getLeg(index);
	}

	/**
	 * Cap on the legs loadFromRecord keeps, also sent as field 5 of buildLegRecord.
	 */
	public abstract int getMaxLegs();

	public void setOffset(int offset) {
		this.offset = offset;
	}

	/**
	 * Initial active route index on a full load.
	 */
	abstract int getKind();

	public boolean isLegFlag(int index) {
		return getCurrentLeg().isLegTransit(index);
	}

	/**
	 * Subclass copy that copyRoute builds on before carrying over shared fields.
	 */
	abstract RouteDirections copy();

	public void setRouteId(int id) {
		this.routeId = id;
	}

	public void setActiveIndex(int index) {
		this.activeIndex = index;
		// Resetting the selection keeps it from pointing into another route's instructions.
		this.selectedStep = 0;
	}

	public boolean isAlternative() {
		return false;
	}

	public int getStatus() {
		return status;
	}

	@Override
	public GeoPoint[] getPoints() {
		return getPoints(-1, -1);
	}

	public boolean isUnset() {
		return status == 0;
	}

	@Override
	public int getCount() {
		RouteData leg = getCurrentLeg();
		return (leg == null) ? 0 : leg.getInstructionCount();
	}

	public boolean isPending() {
		return status == 1;
	}

	@Override
	public byte getPriority() {
		return indexState;
	}

	public boolean isFailed() {
		return status == 3;
	}

	@Override
	public boolean isVisible() {
		return true;
	}

	public ProtoMessage[] getExtraRecords() {
		return records;
	}

	@Override
	public boolean isRunning() {
		// Running until markComplete sets state 1.
		return !isCompleted();
	}

	/** Returns the timestamp marker for this list. */
	public ProtoMessage getTimestampTagValue() {
		return timestampTag;
	}

	@Override
	public boolean isForeground() {
		return false;
	}

	public int getTimeoutValue() {
		return timeout;
	}

	@Override
	public void setCancelled() {
		this.cancelled = true;
	}

	protected ProtoMessage buildStorage() {
		// The cache version goes in field 2 and each persistent key in repeated field 3, followed
		// by the fixed empty record in field 1.
		ProtoMessage root = new ProtoMessage(DescriptorRegistry.coordinateRecordDescriptor);
		if (cache != null) {
			root.setInt(2, cache.version());
			long[] keys = cache.persistentKeys();
			for (int i = 0; i < keys.length; i++) {
				root.addInt(3, keys[i]);
			}
		}

		root.setMessage(1, emptyRecord());
		return root;
	}

	@Override
	public ProtoMessage getSegments() {
		return extensions;
	}

	public boolean isUpdated() {
		return pending;
	}

	public void clearUpdated() {
		this.pending = false;
	}

	/**
	 * Whether the detail menu offers saving this route (setting55/56, DetailView codes 208/209,
	 * which work on the FileEntry form node); only FileEntry routes are.
	 */
	public boolean isSavable() {
		return false;
	}

	/**
	 * Makes the picked endpoints final: the via choices are dropped, so only head and tail are
	 * written, and the route is marked to be fetched again for them.
	 */
	public void save() {
		// With both via lists null, hasVias becomes false.
		originVias = null;
		destinationVias = null;
		dirty = true;
	}

	public boolean hasVias() {
		return ((getOriginVias() != null) || (getDestinationVias() != null));
	}

	public int getStage() {
		return stage;
	}

	public boolean isActive() {
		// Stages 1, 3, 4, 5 and 6 count as active; -1 before a load and any other stage do not.
		switch (stage) {
		case 1:
		case 3:
		case 4:
		case 5:
		case 6:
			return true;
		default:
			return false;
		}
	}
}
