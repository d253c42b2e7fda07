/*
 * A BrowseScreen that lists the starred entries from the host's star service through a
 * StarredListSelection. Each entry is drawn as an icon picked by map zoom, and no titles are
 * drawn. The current entry's label is kept through saveState and used by restoreIndex, and
 * selections and views are recorded with the star service. Results popped from the dialog holder
 * drive the selection: code 6 carries an index to select and center on, code 8 posts the index as
 * message 0, and code 13 confirms. Priority 1 marks a confirmed selection and priority 0 marks
 * none.
 */
package app.browser2;

import app.map.MapView;
import app.model.ListSelection;
import app.model.StarredListSelection;
import app.model.LocationInfo;
import app.model.Route;
import app.model.StringTable;
import app.text.Image;
import app.ui4.CanvasBounds;
import app.ui4.MapController;
import app.ui4.NavigationView2;
import app.core.AppContext;
import app.ui3.Result;
import app.geo.GeoPoint;
import html.TextUtil;
import photocache.ImageLoader;
import photocache.PhotoManager;
import app.net.BaseRequest;
import dialog.ViewHandle;
import app.model.SearchRequest;
import photocache.Task;

/**
 * Lists StarredListSelection items from the tile loader, drawn with an icon chosen by map zoom.
 */
public class StarredLayer extends BrowseScreen {
	/**
	 * Set by saveState from the current route; restoreIndex looks it up, and null means no name
	 * has been saved yet.
	 */
	protected String label;

	/** The task this layer waits for; only its completion triggers action 8. */
	private Task activeTask;

	/**
	 * Instantiates a new starred layer.
	 * 
	 * @param host
	 *            the host
	 * @param state
	 *            the state
	 * @param layer
	 *            the layer
	 * @param location
	 *            the location
	 * @param source
	 *            the source
	 */
	protected StarredLayer(final MapController host, final MapView state, final NavigationView2 layer,
			final PhotoManager location, final ImageLoader source) {
		super(host, state, layer, location, source);

		// The star selection replaces whatever model the parent constructor set up.
		model = new StarredListSelection(host.getStarService());
	}

	/**
	 * Gets the icon for the current zoom level.
	 * 
	 * @return the icon
	 */
	private Image getZoomIcon() {
		// Zoom below 12 uses icons[0], 12 to 14 uses icons[1], 15 to 18 uses icons[2], and
		// anything above uses icons[3]. For example, zoom 16 picks icons[2], so the array needs at
		// least four entries.
		final Image[] icons = metrics.getStarOnMapIcons();

		final int currentZoom = projection.getZoom().getLevel();
		Image icon;

		if (currentZoom < 12) {
			icon = icons[0];
		} else if (currentZoom >= 12 && currentZoom < 15) {
			icon = icons[1];
		} else if (currentZoom >= 15 && currentZoom <= 18) {
			icon = icons[2];
		} else {
			icon = icons[3];
		}

		return icon;
	}

	@Override
	protected String getTitle(final Route s) {
		return null;
	}

	@Override
	public int sizeOf(LocationInfo item) {
		return 0;
	}

	@Override
	public void dispose() {
		((StarredListSelection) model).close();

		// The star selection is closed before the parent's teardown.
		super.dispose();
	}

	@Override
	protected void bindModel(ListSelection v) {
		this.model = v;

		// A newly bound model starts with no selection.
		setIndex(-1);
	}

	@Override
	protected void drawCell(CanvasBounds bounds, LocationInfo item, int x, int y, int index) {
		if (bounds == null) {
			return;
		}

		final Image icon = getZoomIcon();
		// With no icon for the current zoom, nothing is drawn.
		if (icon == null) {
			return;
		}

		final int offset = icon.getHeight() / 2;
		final int xOffset = icon.getWidth() / 2;

		// Subtracting half the width and half the height centers the icon on the item's projected
		// point.
		bounds.getOverlay().drawImage(icon, x - xOffset, y - offset);
	}

	/**
	 * Draws the item with the given name.
	 * 
	 * @param s
	 *            the canvas
	 * @param id
	 *            the item name
	 */
	public void drawNamedItem(final CanvasBounds s, final String id) {
		StarredListSelection childManager = (StarredListSelection) getModel();

		// The entry is looked up by name, and drawing stops when no item comes back.
		int index = childManager.indexOf(id);
		LocationInfo item = childManager.getItem(index);

		if (item == null) {
			return;
		}

		GeoPoint point = item.getLocation();

		// The projection writes into the shared point field, and drawCell reads it straight away.
		projection.projectToScreen(point, this.point);

		drawCell(s, item, this.point.x, this.point.y, index);
	}

	@Override
	public boolean isEnabledAt(final int code) {
		switch (code) {
		case 1:
		case 2:
			return false;

		default:
			return super.isEnabledAt(code);
		}
	}

	@Override
	public boolean onResult(final int key, final int action, final Object context) {
		switch (key) {
		case 1:
			// Key 1 posts message 6 with the current index wrapped in an Integer.
			postMessage(6, new Integer(model.getIndex()));

			return true;

		default:
			return super.onResult(key, action, context);
		}
	}

	protected boolean onRequest(final BaseRequest gps) {
		// This branch is taken only when priority is 1 and the message type is 7.
		if (model.getPriority() != 0 && gps.getMessageType() == 7
				&& model.getPriority() == 1) {
			notifyAndAdvance(8, null);
			return true;

		} else if (gps.getMessageType() == 8
				&& host.getDialogHolder().hasActions()) {
			onDone();
			return true;

		} else {
			return false;
		}
	}

	@Override
	public boolean onTaskDone(final Task task) {
		// Only the tracked task is handled here; any other task goes to the parent.
		if (activeTask != null && task == activeTask) {
			notifyAndAdvance(8, null);
		} else {
			return super.onTaskDone(task);
		}

		return true;
	}

	protected boolean onSearchTask(final SearchRequest task) {
		// Search tasks are never handled by this layer.
		return false;
	}

	@Override
	public int getViewType() {
		return 2;
	}

	@Override
	public int extentOf(LocationInfo item) {
		final Image icon = getZoomIcon();
		if (icon != null) {
			// The extent is 2 minus half the icon height; an icon 20 pixels high gives -8.
			return 2 - icon.getHeight() / 2;
		} else {
			return 0;
		}
	}

	@Override
	protected int iconWidthOf(LocationInfo item) {
		final Image icon = getZoomIcon();
		if (icon != null) {
			return icon.getWidth();
		} else {
			return 0;
		}
	}

	@Override
	protected int iconSizeOf(LocationInfo item) {
		final Image icon = getZoomIcon();
		if (icon != null) {
			return icon.getHeight();
		} else {
			return 0;
		}
	}

	protected void processResult() {
		// While busy, the result stays on the dialog holder for a later call.
		if (isBusy()) {
			return;
		}

		// The result is popped whatever its code, so codes with no case here are dropped.
		Result code = host.getDialogHolder().pop();

		switch (code.getCode()) {
		case 6: {
			if (code.getPayload() != null) {
				Object obj = code.getPayload();

				if (obj instanceof Integer) {
					int index = ((Integer) obj).intValue();

					// Only the upper bound is checked; an index at or past the count is ignored.
					if (index < model.getCount()) {
						model.setIndex(index);

						centerOnSelection();
						notifyAndAdvance(0, null);

					}
				}
			}
		}
			break;
		case 8: {
			postMessage(0, new Integer(model.getIndex()));
		}
			break;
		case 13: {
			// Confirmation sets the priority from the index, and the host is then repainted.
			confirmSelection();

			host.invalidate();
		}
			break;

		default:
			break;
		}
	}

	@Override
	public void saveState() {
		final Route item = (Route) getCurrentItem();

		// With no current item, the previously saved label is kept.
		if (item != null) {
			label = item.getLabel();
		}

		super.saveState();
	}

	protected boolean isSearchable() {
		return false;
	}

	protected int restoreIndex() {
		StarredListSelection childManager = (StarredListSelection) getModel();
		int index = childManager.indexOf(label);
		// A missing label maps to -2 rather than the -1 that indexOf gives.
		return index < 0 ? -2 : index;
	}

	@Override
	public boolean isEditable() {
		return false;
	}

	@Override
	public LocationInfo getCurrentItem() {
		return model.getCurrentItem();
	}

	@Override
	protected void confirmSelection() {
		// A non-negative index marks a confirmed selection with priority 1, and anything else gets
		// priority 0; onRequest checks for priority 1.
		if (model.getIndex() >= 0) {
			model.setPriority((byte) 1);
		} else {
			model.setPriority((byte) 0);
		}

		updateState();
	}

	@Override
	protected void onClick() {
		// The hit test uses the map center. The index is stored even when it is -1, which clears
		// the selection, and confirmation is skipped in that case.
		int index = findIndexAt(projection.getCenter());

		setIndex(index);

		if (index == -1) {
			return;
		}

		confirmSelection();
	}

	@Override
	protected ViewHandle createCursor() {
		final Route event = (Route) model.getCurrentItem();

		// Opening the cursor logs action "v" with the current route's label and builds a records
		// panel with an empty string.
		host.getStarService().logAction("v", event.getLabel());

		return buildRecordsPanel("");
	}

	/**
	 * Stores the current item's name.
	 */
	@Override
	protected void saveSelection() {
		final Route item = (Route) model.getCurrentItem();
		final String name = item.getLabel();

		// The chosen name is added to the recent entries and to the history, and action "o" is
		// logged, before the parent saves the selection.
		host.getStarService().addRecent(name);
		host.getStarService().getHistory().add(name);
		host.getStarService().logAction("o", item.getLabel());

		super.saveSelection();
	}

	@Override
	public String getTitle() {
		// Until the app is ready, a layer with no saved label shows string 584 formatted with a
		// single space.
		if (AppContext.getInstance().isReady() == false && isUnnamed()) {
			return TextUtil.format(StringTable.getString(584),
					" ");
		} else {
			return super.getTitle();
		}
	}

	/**
	 * True while no item name has been saved for this layer.
	 */
	private boolean isUnnamed() {
		return label == null;
	}

	@Override
	protected boolean isFixed() {
		return true;
	}

	/**
	 * Centers the map on the selected item.
	 */
	public void centerOnSelection() {
		final Route info = (Route) getCurrentItem();

		if (info == null) {
			return;
		}

		final GeoPoint p = info.getLocation();

		if (p != null) {
			// Following is cancelled before the map is centered on the point.
			host.cancelFollow();
			projection.centerOn(p);
		}
	}
}
