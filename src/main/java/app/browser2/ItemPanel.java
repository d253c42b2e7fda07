/*
 * A map layer over a combined route: the first part holds the parent items and the second part a
 * list of child legs. Hit tests check parent items first and then the child legs near the point,
 * and number child hits after the parent count, so one index space covers both parts. Enabling
 * touch registers the layer with a MapSession. Dispose unregisters it and detaches the session
 * from the projection only once no listener is left. Collapsed routes are drawn with preloaded
 * marker icons and get a hit overlay. refresh only raises a flag, and detectLegacy later reloads
 * the child list.
 */
package app.browser2;

import logging.Logger;
import app.map.MapView;
import app.map.SyncListener;
import app.map.MapSession;
import app.model.ConcatenatedRoute;
import app.model.ItemList;
import app.model.LocationInfo;
import app.model.ReportBuilder;
import app.model.Route;
import app.model.RouteLeg;
import app.model.RouteListRequest;
import app.tags.ProtoMessage;
import app.text.Image;
import app.ui4.CanvasBounds;
import app.ui4.CharMapper;
import app.ui4.MapController;
import app.ui4.NavigationView2;
import app.layers.LayerModel;
import app.layers.LayerHelper;
import app.geo.GeoPoint;
import app.overlay.Overlay;
import photocache.ImageLoader;
import photocache.PhotoManager;
import dialog.ViewHandle;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Panel over a ConcatenatedRoute whose first part is the RouteListRequest and whose second part is
 * the ItemList of child legs; child hit indexes are numbered after the parent items.
 */
public class ItemPanel extends QuizScreen implements SyncListener {
	/** The hit tester. */
	private final LayerHelper hitTester;

	/** The details model. */
	private final LayerModel dataModel;

	/** The refresh pending. */
	private boolean refreshPending = false;

	/** The sync source. */
	private final MapSession eventHandler;

	/** The selected image. */
	private Image selectedImage;

	/** The selected offset x. */
	private int selectedOffsetX;

	/** The selected offset y. */
	private int selectedOffsetY;

	/** The normal image. */
	private Image normalImage;

	/** The normal offset x. */
	private int normalOffsetX;

	/** The normal offset y. */
	private int normalOffsetY;

	/**
	 * Instantiates a new item panel.
	 * 
	 * @param host
	 *            the host
	 * @param state
	 *            the state
	 * @param layer
	 *            the layer
	 * @param model
	 *            the model
	 * @param details
	 *            the details
	 * @param events
	 *            the events
	 * @param mode
	 *            the mode
	 * @param location
	 *            the location
	 * @param source
	 *            the source
	 */
	public ItemPanel(final MapController host, final MapView state,
			final NavigationView2 layer, final ConcatenatedRoute model,
			final LayerModel details, final MapSession events, final int mode,
			final PhotoManager location, final ImageLoader source) {

		super(host, state, layer, model, mode, location, source);

		this.dataModel = details;
		this.eventHandler = events;
		hitTester = new LayerHelper(host, details);
	}

	/**
	 * Loads the normal and selected icons and their center offsets.
	 */
	private void loadIcons() {
		// The icons depend on started and slotId, so they are loaded when touch is enabled and
		// loaded again whenever the slot changes.
		normalImage = metrics
				.getSearchLayout()
				.getGlyphImage(CharMapper
						.getMarkerGlyph(started, false, -1, slotId, 16));

		// Half sizes are kept so that drawCell can center the icon on the item's screen point; odd
		// sizes round down, so a width of 17 gives an offset of 8.
		normalOffsetX = normalImage.getWidth() / 2;
		normalOffsetY = normalImage.getHeight() / 2;

		// This is the same glyph lookup with 17 as the last argument instead of 16; drawCell uses
		// this image for collapsed routes when legacyVersion is set.
		selectedImage = metrics
				.getSearchLayout()
				.getGlyphImage(CharMapper
						.getMarkerGlyph(started, false, -1, slotId, 17));

		selectedOffsetX = selectedImage.getWidth() / 2;
		selectedOffsetY = selectedImage.getHeight() / 2;
	}

	@Override
	public RouteListRequest getModel() {
		return (RouteListRequest) getConcatenatedRoute().getFirst();
	}

	@Override
	public boolean isTouchEnabled() {
		if (super.isTouchEnabled() == false) {
			return false;
		}
		// Registration happens only after the parent accepts touch. The layer first listens to the
		// session, then the session is attached to the projection, and then the icons are loaded.
		eventHandler.attach(this);
		projection.attach(eventHandler);
		loadIcons();
		return true;
	}

	@Override
	public LayerModel getDetails() {
		return dataModel;
	}

	@Override
	public void refresh() {
		// No work happens here; detectLegacy sees the flag, reloads the child list and clears the
		// flag.
		refreshPending = true;
	}

	public ConcatenatedRoute getConcatenatedRoute() {
		return (ConcatenatedRoute) model;
	}

	@Override
	public void dispose() {
		super.dispose();
		eventHandler.detach(this);
		// The session can have other listeners, so it is detached from the projection only when
		// none remain attached.
		if (eventHandler.isAttached() == false) {
			projection.detach(eventHandler);
		}

		getItemList().clear();
	}

	@Override
	public void fillReport(final ReportBuilder menu,
			final LocationInfo item,
			final int items) {
		menu.setTitle(getDetails().getName());
		super.fillReport(menu, item, items);
	}

	@Override
	public void onResult(String id, ProtoMessage[] infos) {
		// Results under any name other than the details model's name are ignored.
		if (id.equals(dataModel.getName())) {
			dataModel.applyMessages(infos);
		}
	}

	@Override
	public void collectNear(Vector results, GeoPoint center, int radius) {
		RouteListRequest parent = getModel();
		int modelSize = parent.getCount();

		// Parent hits use their position in the parent model as their index.
		for (int i = 0; i < modelSize; i++) {
			LocationInfo item = parent.getItem(i);

			long dist = distanceTo(item, center);

			if (dist < radius) {
				FeatureHit hit = new FeatureHit(this, item, i, dist);

				results.addElement(hit);
			}
		}
		// The parent count becomes the offset added to each child's list position.
		int count = parent.getCount();

		ItemList childManager = getItemList();

		final Enumeration items = childManager.entriesFor(center);
		// A null enumeration means there are no child entries near the center, and the parent hits
		// already added stay in the results.
		if (items == null) {
			return;
		}

		while (items.hasMoreElements()) {
			RouteLeg neighbor = (RouteLeg) items.nextElement();
			// legs already in the parent model were tested above
			if (parent.hasKnownId(neighbor.getKey())) {
				continue;
			}

			long dist = distanceTo(neighbor, center);

			if (dist < radius) {

				// While started, a child hit's distance is raised by
				// LayerManager.snapRadiusSquared, so it counts as farther than a parent hit at the
				// same raw distance.
				if (started) {
					dist += LayerManager.snapRadiusSquared;
				}

				// For example, with 5 parent items and a leg at child position 2, the hit index is
				// 7.
				int index = count + childManager.indexOf(neighbor.getKey());
				FeatureHit hit = new FeatureHit(this, neighbor, index, dist);

				results.addElement(hit);

			}
		}
	}

	@Override
	protected void drawCell(final CanvasBounds state, LocationInfo item,
			int x, int y, int index) {
		if (state == null) {
			return;
		}

		// Non-collapsed routes use the parent's drawing. Collapsed routes get the selected icon
		// under legacyVersion and the normal icon otherwise, each centered on x and y.
		Route parent = (Route) item;

		if (parent.isCollapsed() == false) {
			super.drawCell(state, item, x, y, index);
		} else if (legacyVersion) {
			state.getOverlay().drawImage(selectedImage, x - selectedOffsetX,
					y - selectedOffsetY);
		} else {
			state.getOverlay().drawImage(normalImage, x - normalOffsetX,
					y - normalOffsetY);
		}
	}

	@Override
	public boolean isEnabledAt(final int command) {
		// Commands 1 and 2 are enabled only while the details model is not read-only.
		switch (command) {
		case 1:
		case 2:
			return getDetails().isReadOnly() == false;

		default:
			return super.isEnabledAt(command);
		}
	}

	@Override
	public int findIndexAt(final GeoPoint searchItem) {
		final RouteListRequest model = getModel();
		// this.model is the combined route and the local model is its first part. The current
		// selection is tested first, so it wins when items overlap.
		int selectionIndex = this.model.getIndex();

		boolean isIntersection = true;

		if (selectionIndex >= 0
				&& this.placeItem(this.model.getItem(selectionIndex), searchItem,
						null)) {
			return selectionIndex;
		}

		selectionIndex = 0;
		int count = model.getCount();

		// Parent items are scanned in order and the first match is returned.
		for (selectionIndex = 0; selectionIndex < count; selectionIndex++) {
			LocationInfo item = model.getItem(selectionIndex);

			if (this.placeItem(item, searchItem, null)) {
				return selectionIndex;
			}
		}

		ItemList childManager = getItemList();

		count = model.getCount();

		final Enumeration items = childManager.entriesFor(searchItem);
		if (items == null) {
			return -1;
		}

		// Child indexes start at the parent count. For example, 4 parent items and a matching leg
		// at child position 1 give 5, the same numbering collectNear uses.
		selectionIndex = count;
		while (items.hasMoreElements()) {
			final RouteLeg neighbor = (RouteLeg) items.nextElement();

			isIntersection = this.placeItem(neighbor, searchItem, null);

			if (isIntersection) {
				// child indexes follow the parent model's items
				selectionIndex += childManager.indexOf(neighbor.getKey());
				return selectionIndex;
			}
		}

		// The result is -1 when neither the parent items nor any nearby leg contain the point.
		return -1;
	}

	/**
	 * Gets the children manager.
	 * 
	 * @return the children manager
	 */
	public ItemList getItemList() {
		return (ItemList) getConcatenatedRoute().getSecond();
	}

	@Override
	protected Overlay buildOverlay(final Route item) {
		// Only collapsed routes get a hit overlay; all other routes get null.
		return item.isCollapsed() ? hitTester.build(item) : null;
	}

	@Override
	protected void replaceModel(final RouteListRequest route) {
		// Only the parent part is replaced; the child list stays in place.
		getConcatenatedRoute().setFirst(route);
	}

	@Override
	public boolean isLocked() {
		return true;
	}

	@Override
	public void handleRepeat() {
		// The flag is set before the parent's repeat handling runs.
		interactive = true;
		super.handleRepeat();
	}

	@Override
	public void setSlot(int count) {
		super.setSlot(count);

		loadIcons();
	}

	@Override
	protected void assignModel(RouteListRequest parent) {
		ItemList childManager = getItemList();
		// A new combined route wraps the new parent around the existing child list, so the
		// children survive the change of model.
		model = new ConcatenatedRoute(parent, childManager);
	}

	@Override
	protected void drawBackground(CanvasBounds bounds) {
		// getModel returns only the first part, so only parent items are drawn here.
		drawItems(bounds, getModel());
	}

	@Override
	protected ViewHandle createCursor() {
		Route route = (Route) getModel().getCurrentItem();
		// A collapsed current route is treated as a RouteLeg: its level and key are logged, and
		// the hit tester is prepared before the parent builds the cursor.
		if (route != null && route.isCollapsed()) {
			RouteLeg maneuver = (RouteLeg) route;

			Logger.log(
					(short) 67,
					"o",
					Logger.format(new String[] {
							"l=" + maneuver.getLevel(),
							"i=" + maneuver.getKey() }));

			hitTester.prepare(route);
		}

		return super.createCursor();
	}

	@Override
	protected boolean detectLegacy() {
		// The parent's return value is dropped; this method returns true only when a pending
		// refresh was carried out.
		super.detectLegacy();

		if (refreshPending) {
			ItemList childManager = getItemList();
			childManager.refresh();

			refreshPending = false;

			LocationInfo item = getModel().getCurrentItem();
			if (item == null) {
				// If the reloaded list leaves no current item, the view moves to the last item.
				goToLast();
			}

			return true;
		}

		return false;
	}
}
