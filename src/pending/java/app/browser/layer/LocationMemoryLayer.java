package app.browser.layer;

import app.core.AppContext;
import app.factory.ComponentFactory;
import app.input.KeyPress;
import app.core.ProtocolException;


import app.geo.GeoPoint;

import logging.Logger;

import app.services.MapServices;

import app.strings.Feature;
import app.strings.Item;
import app.strings.ItemCallback;
import app.strings.ItemCollection;
import app.strings.ItemSet;
import app.strings.LocationData;
import app.strings.Place;
import app.strings.PlaceStore;
import app.strings.ResourceStrings;

import html.TextUtil;

import app.widgets.LayerMenu;
import app.widgets.LayerState;
import app.widgets.ListMenu;

import java.util.Vector;

import app.mapview.ItemKey;
import app.mapview.KeyMapper;
import app.mapview.MenuItemBuilder;
import app.mapview.NavigationPanel;
import app.mapview.MapViewport;
import app.mapview.RenderedItem;
import app.mapview.StyleConstants;
import app.mapview.ViewContext;

/**
 * Location Memory Layer.
 */
public class LocationMemoryLayer extends Layer {
	/**
	 * The extent of the memory items.
	 */
	private int extentWidth;
	/**
	 * Size of the bounding box of item positions. It is recomputed only when show() is called with
	 * addressOnly.
	 */
	private int extentHeight;

	/** Whether the own places are shown */
	private boolean showingSelf;

	/**
	 * False only when both own and other places exist. Picking from the own list then moves on to
	 * the other list instead of finishing.
	 */
	private boolean hasAlternate;

	/** The chosen entries */
	private Place selectedA, selectedB;

	/** Callback to pass the result */
	private ItemCallback callback;

	/** The current layer data */
	LocationData currentItem;

	/** The resource type */
	private int layerKind = 0;

	/**
	 * 0 is single mode, 1 to 3 are the active selection modes, and 4 delivers the pick to the
	 * callback.
	 */
	private int mode;

	/** Persistent store of chosen places */
	private PlaceStore memoryKey;

	/**
	 * Creates a new layer.
	 *
	 * @param ctx     The view context
	 * @param l       The Locator
	 * @param panel   The navigation panel
	 * @param itemSet The item set
	 * @param type    The resource type
	 */
	public LocationMemoryLayer(ViewContext ctx, MapServices l, NavigationPanel panel, ItemSet itemSet,
	                    int type) {
		super(ctx, l, panel, itemSet);

		this.layerKind = type;
		// Picked places are added to this persistent store.
		this.memoryKey = PlaceStore.open("locationMemory");
	}

	/**
	 * Reloads the list of items.
	 */
	private void reloadItems() {
		Place[] chil;
		if (showingSelf) {
			chil = currentItem.getOwnPlaces();
		} else {
			chil = currentItem.getOtherPlaces();
		}

		// Every place becomes a type 2 item, which setCurrent requires before it reloads.
		Item[] items = new Item[chil.length];
		for (int i = 0; i < items.length; i++) {
			items[i] = new Item(chil[i].getLatitude(), chil[i].getLongitude(), chil[i].getName(), "", "",
					(byte) 2);
		}

		show(new ItemCollection(items, null, null, 3), false, mode);
	}

	/**
	 * Computes the bounding box of the items.
	 */
	private void computeExtent() {
		// Bounds start at the opposite extremes so the first extent replaces them. Items without
		// an extent are skipped.
		int minX = Integer.MAX_VALUE;
		int maxX = Integer.MIN_VALUE;
		int minY = Integer.MAX_VALUE;
		int maxY = Integer.MIN_VALUE;

		for (int i = 0; i < items.size(); i++) {
			GeoPoint bb = items.get(i).getExtent();
			if (bb != null) {
				minX = Math.min(bb.getLatitude(), minX);
				maxX = Math.max(bb.getLatitude(), maxX);
				minY = Math.min(bb.getLongitude(), minY);
				maxY = Math.max(bb.getLongitude(), maxY);
			}
		}

		extentWidth = maxX - minX;
		extentHeight = maxY - minY;
	}

	/**
	 * Logs event telemetry.
	 */
	private void logShown() {
		Logger.log((short) 56,
				"s", Logger.format(new String[]{"m="
						+ modeLabel(), "c=" + items.size()}));
	}

	/**
	 * Gets the mode label.
	 *
	 * @return the mode label
	 */
	private String modeLabel() {
		return isSingleMode() ? "s" : "w";
	}

	/**
	 * Builds the menu for the location memory display
	 */
	private ListMenu buildMenuModel() {
		LayerMenu title = null;
		// A header is shown only in active modes, with text for whichever list is shown.
		if (isActiveMode()) {
			String tip = (showingSelf ? ResourceStrings.getString(147)
					: ResourceStrings.getString(146));
			title = new LayerMenu(new MenuItemBuilder().add(ItemKey.createBold(
					tip, StyleConstants.HEADER)).build(), null);
		}

		// Builds menu item list
		Vector subItems = new Vector();
		ItemCollection list = getMemory();
		// With several items there is one entry per visible item, command 100, index i. A blank
		// name falls back to the description.
		if (!hasSingleItem()) {
			for (int i = 0; i < getMemory().size(); i++) {
				Item item = (Item) list.get(i);
				if (!item.isHidden()) {
					String name = item.getName();
					subItems.addElement(buildItem(
							(name == null || "".equals(name) ? item.getDescription()
									: name), 100,
							i));
				}
			}
		} else {
			// An empty single-item list also gets a non-command (-1) entry showing the address
			// text.
			if (list.size() == 0) {
				subItems.addElement(buildItem(TextUtil.format(
						ResourceStrings.getString(739), list.getAddressText()), -1, -1));
			}

			subItems.addElement(buildItem(list.getLocationName(), 100, -1));

			// The expand entry (command 101) names the address and, when there is more than one
			// item, the count.
			if (list.size() == 1) {
				subItems.addElement(buildItem(TextUtil.format(
						ResourceStrings.getString(740), list.getAddressText()), 101, -1));
			} else if (list.size() > 1) {
				subItems.addElement(buildItem(TextUtil.format(
						ResourceStrings.getString(738), list.getAddressText(),
						String.valueOf(list.size())), 101, -1));
			}
		}

		String subTitle = ResourceStrings.getString(145);

		ListMenu menu = new ListMenu(2,
				subTitle, title, subItems, null, null);

		if (isActiveMode()) {
			// Soft key 3 goes with the own list and 4 with the other list.
			menu.softKey = showingSelf ? 3
					: 4;
		}

		return menu;
	}

	/**
	 * Logs result.
	 *
	 * @param cancelled was the layer cancelled or not
	 */
	private void logResult(boolean cancelled) {
		// "b" marks a cancel; otherwise the selected index is logged.
		String result = cancelled ? "b" : String.valueOf(items.getSelectedIndex());
		Logger.log((short) 56,
				"e", Logger.format(new String[]{"m="
						+ modeLabel(), "r=" + result}));
	}

	/**
	 * Returns whether the Layer can be interacted with.
	 */
	@Override
	public boolean isInteractive() {
		return false;
	}

	/**
	 * Gets the current memory.
	 *
	 * @return the current memory
	 */
	public ItemCollection getMemory() {
		return (ItemCollection) items;
	}

	/**
	 * Gets the title for this layer.
	 *
	 * @return the title
	 */
	public String getTitle() {
		return getMemory().getTitle()
				+ (!AppContext.isDebugBuild() ? " " : " loc: ")
				+ getCurrentName();
	}

	public int getMode() {
		return mode;
	}

	/**
	 * Gets whether we are in single item mode.
	 *
	 * @return whether we are in single item mode.
	 */
	public boolean isSingleMode() {
		return mode == 0;
	}

	/**
	 * Gets the name of the current item.
	 *
	 * @return the name
	 */
	public String getCurrentName() {
		String name;
		if (hasSingleItem()) {
			name = getMemory().getLocationName();
		} else {
			// Otherwise the name comes from the item at the selected index.
			int current = items.getSelectedIndex();
			name = ((Item) items.get(current)).getName();
		}
		return name;
	}

	/**
	 * Gets the source of data
	 */
	public LocationData getSource() {
		return currentItem;
	}

	/**
	 * Maps a key to a character.
	 */
	@Override
	protected char pickChar(boolean inSelection, byte charCode, int shift) {
		return KeyMapper.map(pickerState, inSelection, -1, layerKind,
				charCode);
	}

	@Override
	public int getIndexOf(Feature o) {
		return 0;
	}

	/**
	 * Builds a menu item
	 */
	protected RenderedItem buildItem(String title, int buttonCode, int maxStayDays) {
		return new MenuItemBuilder().add(
				ItemKey.createBold(title, StyleConstants.LIST_ITEM))
				.setCommand(buttonCode).setIndex(maxStayDays).setSelectable(true).build();
	}

	/**
	 * Sets the current item data.
	 *
	 * @param data the data to set as current.
	 */
	@Override
	protected void setCurrent(ItemSet data) {
		// The items are always replaced, but a reload happens only for a collection whose items
		// are all type 2. An empty collection counts.
		items = data;

		// Reloads only if every item is of type 2.
		if (data instanceof ItemCollection) {
			for (int i = 0; i < data.size(); i++) {
				if (data.get(i).getType() != 2) {
					return;
				}
			}
			reload();
		}
	}

	/**
	 * Sets the location data and mode.
	 *
	 * @param request the data to set as current.
	 * @param newMode the mode
	 */
	public void setSource(LocationData request, int newMode) {
		this.currentItem = request;
		this.mode = newMode;

		// Picks from an earlier source are cleared.
		selectedA = selectedB = null;
		showingSelf = newMode == 2;

		// Mode 1 starts on the own list when it exists, and mode 2 always shows the own list.
		if (newMode == 1) {
			boolean selfA = request.getOwnPlaces() != null;
			boolean selfB = request.getOtherPlaces() != null;

			showingSelf = selfA;
			hasAlternate = !(selfA && selfB);
		} else {
			hasAlternate = true;
		}

		reloadItems();
	}

	/**
	 * Shows a collection with a callback for the selection.
	 *
	 * @param newCurrent Location data to be shown
	 * @param cb         the callback
	 * @param newMode    the mode
	 */
	public void showWithCallback(ItemCollection newCurrent, ItemCallback cb, int newMode) {
		// The callback is set after show() because show() clears it.
		show(newCurrent, false, newMode);
		this.callback = cb;
	}

	/**
	 * Shows a collection of location items.
	 *
	 * @param coll        The collection of location items to be shown
	 * @param addressOnly if true, the view is fitted to the items
	 * @param selectMode  the mode
	 */
	public void show(ItemCollection coll, boolean addressOnly, int selectMode) {
		this.mode = selectMode;

		// A null collection only changes the mode.
		if (coll != null) {
			setItemSet(coll);
			logShown();
			setMode(0);

			if (addressOnly) {
				// Computes extent
				computeExtent();

				session.resetZoom();

				mapView.fitBounds(getCurrentItem().getExtent());

				// Adjusts the view port.
				mapView.setExtentSize(extentWidth, extentHeight);
			}
			callback = null;

			reset();
			onCancel();
		}
	}

	/**
	 * Handles any commands.
	 *
	 * @param command    the command to execute.
	 * @param newPartIdx info about the command, if applicable.
	 * @param ref        the command data, if applicable.
	 * @return true if the command was handled.
	 */
	@Override
	public boolean onCommand(int command, int newPartIdx, Object ref) {
		// Commands are ignored unless the item state is 3.
		if (items.getState() != 3) {
			return false;
		}

		switch (command) {
			case 100: {
				if (!hasSingleItem()) {
					if (items.getState() == 3) {
						setMode(newPartIdx);
					}
				}

				// In active modes the entry index selects from whichever place list is shown.
				if (isActiveMode()) {
					Place location;
					if (showingSelf) {
						location = currentItem.getOwnPlaces()[newPartIdx];
						selectedA = location;
					} else {
						location = currentItem.getOtherPlaces()[newPartIdx];
						selectedB = location;
					}

					// Only non-null, storable places are kept in the store.
					if ((location != null) && location.isStorable()) {
						memoryKey.add(location);
					}

					// Switches to the other list before finishing.
					if (!hasAlternate && showingSelf) {
						logResult(false);
						showingSelf = false;
						reloadItems();
						return true;
					}

					// Only the picks actually made are written before the commit.
					if (selectedA != null) {
						currentItem.setOwnPlace(selectedA);
					}
					if (selectedB != null) {
						currentItem.setOtherPlace(selectedB);
					}
					currentItem.commit();
				}

				logResult(false);

				try {
					session.selectLocation(this);
				} catch (ProtocolException ex) {
					return false;
				}

				// The callback fires only in mode 4.
				if (callback != null && mode == 4) {
					callback.onItem((Item) items.getSelected());
				}

				session.closeLayer((Layer) this);

				return true;
			}

			case 101: {
				// The memory is marked expanded before expansion is requested and the layer
				// closed.
				getMemory().setExpanded(true);

				try {
					session.expandLocation(this);
				} catch (ProtocolException ex) {
					getMemory().setExpanded(false);
					return false;
				}
				session.closeLayer((Layer) this);
			}
			return true;

			default:
				return false;
		}
	}

	@Override
	protected boolean onKey(KeyPress e) {
		// Key code 8 acts as a reset, and '*' is consumed with no effect. Other keys are left
		// unhandled.
		if (e.getKeyCode() == 8) {
			onReset();
			return true;
		} else if (e.asChar() == '*') {
			return true;
		}

		return false;
	}

	/**
	 * Refreshes layer data, ignored for this layer
	 */
	@Override
	protected void refreshLayer() {
	}

	/**
	 * Gets the layer type
	 */
	@Override
	public int getLayerType() {
		return 5;
	}

	/**
	 * Gets the item index
	 */
	@Override
	public int getFeatureIndex(Feature feature) {
		return 0;
	}

	@Override
	protected void drawNothing(MapViewport viewport) {
	}

	@Override
	public void onReset() {
		logResult(true);

		// Backing out of the other list returns to the own list when both exist; otherwise the
		// pick is cancelled and the layer closed.
		if (isActiveMode() && !hasAlternate && !showingSelf) {
			showingSelf = true;

			reloadItems();
		} else {
			try {
				session.cancelLocation(this);
			} catch (ProtocolException ex) {
			}
			session.closeLayer((Layer) this);
		}
	}

	@Override
	protected void onMove() {
		int index = findIndex(
				mapView.getCenter());
		// A hit at the map centre selects that item. A miss sets state 0, which also blocks
		// onCommand.
		if (index != -1) {
			items.select(index);
			showSelected();
		} else {
			// Clears selection.
			items.setState((byte) 0);
			reload();
		}
	}

	@Override
	protected LayerState createLayerState() {
		return null;
	}

	/**
	 * Is single item or not
	 */
	public boolean hasSingleItem() {
		ItemCollection list = getMemory();
		// A single item means a position with no addresses.
		return ((!list.hasAddresses()) && list.hasPosition());
	}

	/**
	 * Loads layer data
	 */
	@Override
	protected void loadLayerData() {
		dialog = ComponentFactory.getInstance().open(
				buildMenuModel(), this);
	}

	/**
	 * Whether one of the selection modes is active
	 */
	public boolean isActiveMode() {
		return (mode == 1)
				|| (mode == 2)
				|| (mode == 3);
	}
}
