/*
 * Map layer that lists update channels around the map center and shows details for the selected
 * update. loadLayerData opens a page and submits an ItemRequest at the map center; pages that
 * arrive through onDataLoaded fill featureStore and rebuild whichever form is open. The selected
 * update comes from featureStore when isMemoryMode holds, and otherwise is parsed from the current
 * item's tag data into selectionBuffer. Form commands drive new requests, sharing, the search
 * query and opening items. A handle created on activation lets onTap refresh the channels, and
 * drawLayer fades a translucent overlay in or out by one step per frame.
 */
package app.browser.layer;

import app.core.AppContext;
import app.factory.ComponentFactory;
import app.input.KeyPress;
import app.input.MenuItem2;
import callbacks.MapCallbacks;

import app.core.ProtocolException;


import app.text.Canvas2;
import app.text.Image;

import app.handlers.AccountSetting;
import app.handlers.ChannelController;
import app.handlers.ItemViewFactory;
import app.handlers.ViewCache;


import app.prefs.Preferences;

import app.proto.Tag;

import app.protocol.Attribute;
import app.protocol.Context;
import app.protocol.EventSink;
import app.protocol.RequestInfo;

import app.registry.ResourceRef;

import app.render.KeyRequest;
import app.render.RenderStyle;
import app.render.SelectionState;

import app.services.LocalStore;
import app.services.MapServices;

import app.strings.ChannelItem;
import app.strings.Feature;
import app.strings.FeatureKey;
import app.strings.Item;
import app.strings.ItemData;
import app.strings.ItemRequest;
import app.strings.LayerListener;
import app.strings.PageListener;
import app.strings.ResourceStrings;
import app.strings.ResultInfo;
import app.strings.Settings;
import app.strings.ShareRequest;
import app.strings.Values;

import html.TextUtil;

import dialog.ViewFactory;
import app.widgets.Form;
import app.widgets.ItemList;
import dialog.ViewHandle;
import app.widgets.SelectionDialog;
import app.widgets.TapEvent;

import java.util.Vector;

import app.mapview.ItemKey;
import app.mapview.MapViewport;
import app.mapview.MenuItemBuilder;
import app.mapview.MenuItems;
import app.mapview.NavigationPanel;
import app.mapview.Palette;
import app.mapview.Renderable;
import app.mapview.RenderedItem;
import app.mapview.StyleConstants;
import app.mapview.StyleResolver;
import app.mapview.ViewContext;

/**
 * Layer showing public location updates.
 */
public class PublicUpdatesLayer
		extends BaseLayer
		implements PageListener, LayerListener {

	private static final MenuItem2[] SUPPORTED_TYPES_A = {MenuItems.menuEntry19};

	private static final MenuItem2[] SUPPORTED_TYPES_B = {MenuItems.menuEntry16};

	/**
	 * Holds the selection parsed from the current item by fillSelection; read only when
	 * isMemoryMode is false.
	 */
	private final ItemList selectionBuffer;
	/**
	 * Receives loaded pages in onDataLoaded and is shared with the ChannelController, so both read
	 * the same list.
	 */
	private final ItemList featureStore;

	private final EventSink requestSink;
	private final RenderStyle drawStyle;
	private final StyleResolver iconRenderer;

	private final ViewContext viewContext;
	private final SelectionState layerState;
	private final ItemViewFactory itemViews;
	private final ChannelController channels;

	/**
	 * Set by command 400 and cleared on deactivate or a full reset; while true, isMemoryMode reads
	 * selections from featureStore.
	 */
	private boolean syncRequested;

	private String shareTitle;

	private ViewHandle dialogs;

	/**
	 * Set by onReset when the next updater mode value is 3; getOffset consumes it once to restore
	 * the selected index.
	 */
	private boolean pendingReset = false;

	private Form primaryForm;
	private Form secondaryForm;

	private Image updatesIcon;
	private int iconOffsetX;
	private int iconOffsetY;

	/**
	 * Overlay strength from 0.0 to 1.0, changed by 0.17 per drawn frame in drawLayer.
	 */
	private double fadeAlpha;
	/**
	 * Search text set by command 409, passed to the page builders and to sharing, and reset to
	 * empty after a successful result.
	 */
	private String query;


	/**
	 * Constructs a new {@link PublicUpdatesLayer}.
	 *
	 * @param ctx            The context of this browser
	 * @param l              The locator
	 * @param panel          The navigation panel
	 * @param rf             The resource reference
	 * @param itemSet        The local store
	 * @param requestSink    A dispatcher for item callback
	 * @param loaderSink     A sink of data loader for item callback
	 */
	public PublicUpdatesLayer(ViewContext ctx, MapServices l, NavigationPanel panel, ResourceRef rf, LocalStore itemSet,
	                       EventSink requestSink, Context loaderSink) {
		super(ctx, l, panel, rf, itemSet, loaderSink, requestSink);

		// Settings are loaded only when not already loaded; the constructor without a resource
		// reference skips this step.
		if (!Settings.getInstance().isLoaded()) {
			Settings.getInstance().load();
		}

		selectionBuffer = new ItemList();
		featureStore = new ItemList();

		this.requestSink = requestSink;
		this.drawStyle = new RenderStyle(requestSink, null, Palette.PUBLIC_UPDATES);
		this.iconRenderer = new StyleResolver(loaderSink);
		this.viewContext = ctx;

		layerState = new SelectionState();
		itemViews = new ItemViewFactory(null, requestSink, loaderSink, layerState,
				ctx.getAccount());
		channels = new ChannelController(ctx, ctx.getScreens(), featureStore);

		// Runs last because it uses the inherited iconCache, which must exist once the base
		// constructor has finished.
		loadIcons();
	}

	/**
	 * Constructs a new {@link PublicUpdatesLayer} without a resource reference.
	 *
	 * @param ctx            The context of this browser
	 * @param l              Locator for result
	 * @param panel          The navigation panel
	 * @param itemSet        The local store
	 * @param requestSink    A dispatcher for item callback
	 * @param loaderSink     A sink of data loader for item callback
	 */
	public PublicUpdatesLayer(ViewContext ctx, MapServices l, NavigationPanel panel, LocalStore itemSet,
	                          EventSink requestSink, Context loaderSink) {
		super(ctx, l, panel, itemSet, loaderSink, requestSink);

		selectionBuffer = new ItemList();
		featureStore = new ItemList();

		this.requestSink = requestSink;
		this.drawStyle = new RenderStyle(requestSink, null, Palette.PUBLIC_UPDATES);
		this.iconRenderer = new StyleResolver(loaderSink);
		this.viewContext = ctx;

		layerState = new SelectionState();

		itemViews = new ItemViewFactory(null, requestSink, loaderSink, layerState,
				ctx.getAccount());

		channels = new ChannelController(ctx, ctx.getScreens(), featureStore);

		loadIcons();
	}

	/**
	 * Sends the channel key and then the account id as a Long, and only when the sink does not yet
	 * know the channel, so a repeated call for the same key sends nothing.
	 */
	public static void sendPublicUpdate(KeyRequest channel, EventSink requestSink, RequestInfo callback,
	                                    MapCallbacks account) {
		if (!requestSink.isKnown(channel)) {
			Vector attrs = new Vector(2);
			attrs.addElement(new Attribute(null, channel.getKey()));
			attrs.addElement(new Attribute(null, new Long(AccountSetting.loadGaiaId(account))));
			requestSink.send(attrs, callback);
		}
	}

	/**
	 * Reads field 145 of the item's tag data: field 1 becomes the single list entry, and each
	 * occurrence of field 2 becomes one detail. With no field 2 entries the details are null, and
	 * the first entry's title is then selected.
	 */
	static void fillSelection(Item item, ItemList list) {
		if (hasFlag145(item)) {
			Tag tag = (item).getData().getTag(145);
			if (hasFlag1(tag)) {
				Vector chil = new Vector(1);
				Tag tagA = tag.getTag(1);
				chil.addElement(Values.readItem(tagA));

				Vector des;
				if (getCountAttr(tag) > 0) {
					int count = getCountAttr(tag);
					des = new Vector(count);
					for (int i = 0; i < count; i++) {
						des.addElement(Values.readDetail(tag.getTagAt(2, i)));
					}
				} else {
					des = null;
				}

				list.setItems(chil, des);

				list.select(((ItemData) chil.elementAt(0)).getTitle());
			}
		}
	}

	/**
	 * Appends the account id and sends the request.
	 */
	private void sendLocationRequest(Vector attrs) {
		// The account id is appended after whatever attributes the caller supplied, so it is
		// always the last element sent.
		attrs.addElement(new Attribute(null, new Long(AccountSetting.loadGaiaId(session.getAccount()))));
		requestSink.send(attrs, detailListener);
	}

	/**
	 * Fills the viewport with the given color.
	 */
	private void drawWithAlpha(MapViewport viewport, int alpha) {
		Canvas2 g = viewport.getGraphics();
		int oldAlpha = g.getColor();
		g.setColor(alpha);
		int w = viewport.getWidth();
		int h = viewport.getHeight();
		// Covers the whole viewport from its center, for example center 120 and width 240 gives a
		// left edge of 0. The previous color is restored afterwards so later drawing is
		// unaffected.
		g.fillRect(viewport.getCenterX() - w / 2, viewport.getCenterY() - h / 2, w, h);
		g.setColor(oldAlpha);
	}

	/**
	 * Loads icons for updates.
	 */
	private void loadIcons() {
		updatesIcon = iconCache.loadImage("icon_updates");

		// Initialize the update icon offset values.
		iconOffsetX = updatesIcon.getWidth() / 2;
		// Half the icon size, so drawFeature centers the icon; a 24 by 24 image gives offsets of
		// 12.
		iconOffsetY = updatesIcon.getHeight() / 2;
	}

	/**
	 * Whether the selection comes from the loaded updates rather than the current item.
	 */
	private boolean isMemoryMode() {
		// True when any of three conditions holds: the updater's current mode value is 3, the
		// items state is 3, or a sync was requested. onCancel forces the state to 3, so it also
		// turns this on.
		return (session.getUpdater().getCurrentMode().getValue() == 3) || (items.getState() == 3) || syncRequested;
	}

	/**
	 * Gets the name of the selected update.
	 */
	private String getSelectedName() {
		ItemData feature = getSelectedFeature();
		return (feature != null) ? feature.getName() : null;
	}

	/**
	 * Gets the link of the selected update.
	 */
	private String getSelectedUrl() {
		return getSelectedFeature().getUrl();
	}

	/**
	 * Gets the selected feature item.
	 */
	private ItemData getSelectedFeature() {
		if (isMemoryMode()) {
			return featureStore.getSelected();
		}

		Item item = (Item) getCurrentItem();
		if (!hasExtendedInfo(item)) {
			return null;
		}

		if (!item.hasDetails()) {
			return null;
		}

		// Returns null unless the current item has extended info and details; otherwise it parses
		// the item into selectionBuffer and reads the selection back.
		fillSelection(item, selectionBuffer);
		return selectionBuffer.getSelected();
	}

	private void refreshView() {
		showMessage(3, null);
	}


	/**
	 * Starts the timer.
	 */
	private void startTimer() {
		// onTap matches taps against this handle to refresh the channels; stopTimer disposes it
		// and clears the reference.
		dialogs = ViewFactory.getInstance().createTouchscreenButton(0, 0, 11, this);
	}

	/**
	 * Stops the timer.
	 */
	private void stopTimer() {
		if (dialogs != null) {
			dialogs.dispose();
			dialogs = null;
		}
	}

	/**
	 * Selects a channel by name
	 */
	private void selectByName(String name) {
		// A null name selects nothing. Otherwise only the first channel with an equal name is
		// selected, and every item is cast to ChannelItem.
		if (name == null) {
			return;
		}

		// Search channel by the given name
		for (int i = 0; i < items.size(); i++) {
			ChannelItem channel = (ChannelItem) items.get(i);
			if (channel.getChannelName().equals(name)) {
				channel.setSelected(true);
				return;
			}
		}
	}

	/**
	 * Whether the tag has field 1.
	 */
	private static boolean hasFlag1(Tag tag) {
		return tag.has(0x1);
	}

	/**
	 * Gets the number of entries in field 2.
	 */
	private static int getCountAttr(Tag tag) {
		return tag.count(0x2);
	}

	/**
	 * Whether the item has field 145.
	 */
	private static boolean hasFlag145(Item item) {
		// 0x91 is the same field 145 that fillSelection reads.
		return item.getData().has(0x91);
	}

	@Override
	protected boolean supportsRotation() {
		return false;
	}

	/**
	 * Activates this layer.
	 */
	@Override
	public boolean onActivate() {
		startTimer();
		return super.onActivate();
	}

	@Override
	public void onDeactivate() {
		super.onDeactivate();
		syncRequested = false;
		startTimer();

		// Raises the fade to at least 0.1, because drawLayer animates only while fadeAlpha is
		// above zero.
		fadeAlpha = Math.max(0.1, fadeAlpha);
	}

	/**
	 * Is clickable
	 */
	@Override
	public boolean isClickable() {
		return true;
	}

	/**
	 * Gets required types
	 */
	@Override
	public MenuItem2[] getRequiredTypes() {
		return null;
	}

	/**
	 * Creates an item to display
	 */
	@Override
	protected RenderedItem createRenderable(Item item, String key) {
		ChannelItem channel = (ChannelItem) item;

		// Generates a key from the channel ID
		KeyRequest request = new KeyRequest(channel.getChannelId(), Palette.PUBLIC_UPDATES);
		// Requests the channel's data before the renderable is built; sendPublicUpdate skips
		// channels the sink already knows.
		sendPublicUpdate(request, requestSink, updateListener, session.getAccount());

		// Constructs menu keys
		Vector keys = new Vector(4);
		keys.addElement(ItemKey.createBold(channel.getTitle(),
				StyleConstants.TITLE));
		keys.addElement(ItemKey.create(channel.getSubtitle(),
				StyleConstants.DETAIL));
		// The age line is the clock's current time minus the channel time; the address line
		// follows only when the address is non-empty.
		keys.addElement(ItemKey.createBold(Values.formatAge(
				AppContext.getInstance().getClock().now() - channel.getTime()),
				StyleConstants.DETAIL));

		// Adds the address line if there is one.
		if (!TextUtil.isEmpty(channel.getFullAddress())) {
			keys.addElement(ItemKey.createBold(channel.getFullAddress(),
					StyleConstants.DETAIL));
		}

		MenuItemBuilder builder = new MenuItemBuilder()
				.setLabel(keys).setLayout(0);


		// Render icon
		builder.setIcon(Renderable.create(request, drawStyle));
		// The badge is optional: when createIcon returns null, the item keeps only the keyed icon.
		Renderable renderable = createIcon(channel, iconRenderer);
		if (renderable != null) {
			builder.setBadge(renderable);
		}

		return builder.build();

	}

	/**
	 * Dispose this layer
	 */
	@Override
	public void dispose() {
		super.dispose();
		stopTimer();
	}

	/**
	 * Called when a page of data was loaded.
	 */
	@Override
	public void onDataLoaded(Vector children, Vector attrs, boolean hasMore) {
		// Only a page reported with hasMore triggers work here: the next request is sent, the
		// first page is loaded, and featureStore is replaced.
		if (hasMore) {
			requestSink.send(Values.toRequest(attrs), itemListener);
			dataLoader.load(Values.firstPage(children, ItemViewFactory.PAGE_SIZE), itemListener);

			featureStore.setItems(children, attrs);

			// Update the open page.
			if (dialog != null && primaryForm != null) {
				try {
					// With state 3 the primary page is rebuilt, otherwise the secondary one if it
					// exists. A ProtocolException leaves the old content and skips the refresh.
					if (items.getState() == 3) {
						primaryForm.setContent(itemViews.buildPage(
								true, featureStore, false, null, query)
								.content);
					} else if (secondaryForm != null) {
						secondaryForm.setContent(itemViews.buildListPage(
								true, featureStore, query).content);
					}

					dialog.refresh();
				} catch (ProtocolException ex) {
				}
			}
		}
	}

	/**
	 * Draws the item.
	 */
	@Override
	protected void drawFeature(MapViewport viewport, Feature feature, int selection, int prevSelection, int prevSelectionType) {
		if (viewport == null) {
			return;
		}

		// With animations on, an item that has an update is drawn as the icon centered on the two
		// given coordinates; every other item uses the base drawing.
		if (Preferences.animations.isEnabled() && ((Item) feature).hasUpdate()) {
			viewport.getGraphics().drawImage(updatesIcon, selection - iconOffsetX,
					prevSelection - iconOffsetY);
		} else {
			super.drawFeature(viewport, feature, selection, prevSelection, prevSelectionType);
		}
	}

	/**
	 * Shows new selection
	 */
	@Override
	public void onResult(boolean ok, ResultInfo data, String selRes) {
		// Clears the selection state and the progress indicator before the outcome is checked, so
		// both happen on success and on failure.
		layerState.clear();

		session.hideProgress();

		if (ok) {
			selectByName(selRes);

			// In memory mode the channels are requested again at the map center; otherwise the
			// detail view for the current item is rebuilt.
			if (isMemoryMode()) {
				channels.submit(new ItemRequest(mapView.getLatitude(),
						mapView.getLongitude(), this));
			} else {
				refreshLayer();
			}

			query = "";

			session.showToast(ResourceStrings.getString(237));
		} else {
			session.showToast(ResourceStrings.getString(234));
		}
	}

	/**
	 * Overrides to handle mode-specific commands
	 */
	@Override
	public boolean onCommand(int command, int oldIndex, Object data) {
		switch (command) {
			case 400: {
				syncRequested = true;
				// 0xFFFFFFFF is -1 as an int, so index -1 skips local selection, but
				// channels.select still receives it.
				if (oldIndex != 0xFFFFFFFF) {
					items.select(oldIndex);
				}

				channels.select(oldIndex, data);
				refreshView();
				return true;
			}

			case 1: {
				// The updater is reset before the selection is read, so isMemoryMode sees the mode
				// as it is after the reset.
				session.getUpdater().reset();

				ItemData item = getSelectedFeature();
				if (item != null) {
					FeatureKey key = featureStore != null ? featureStore.findKey(item.getFeatureId()) : null;

					viewContext.getController().openItem(item.getCategory().getId(),
							item.getPosition(), item, key);
				}

				return super.onCommand(command, oldIndex, data);
			}

			case 403: {
				// Uses the title saved by refreshLayer, which is null after onReset.
				channels.submit(new ShareRequest(query, shareTitle,
						this));
				return true;
			}

			case 413: {
				String name = getSelectedName();
				if (name != null) {
					channels.open(name, getSelectedUrl());
				}

				return true;
			}

			case 407: {
				layerState.setEnabled(true);
				return true;
			}

			case 408: {
				layerState.setEnabled(false);
				return true;
			}

			case 401: {
				channels.submit(new ItemRequest(mapView.getLatitude(),
						mapView.getLongitude(), this));
				return true;
			}

			case 409: {
				// data must be a String here, otherwise the cast throws.
				query = (String) data;
				return true;
			}

			default:
				return super.onCommand(command, oldIndex, data);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean onKey(KeyPress e) {
		// The '#' key is always consumed: with state 3 it shows the selection, otherwise onCancel
		// sets state 3 and reloads.
		if (e.asChar() == '#') {
			if (items.getState() == 3) {
				showSelected();
			} else {
				onCancel();
			}

			return true;
		} else {
			return super.onKey(e);
		}
	}

	@Override
	public boolean onTap(TapEvent dialog) {
		// Refreshes the channels when the timer fires.
		if ((dialogs != null) && (dialog == dialogs)) {
			// Only taps from the handle made by startTimer refresh the channels; other taps go to
			// the base class.
			channels.refresh();
			return true;
		}

		return super.onTap(dialog);
	}

	@Override
	protected boolean onLongPress(SelectionDialog dialog) {
		return false;
	}

	@Override
	protected void refreshLayer() {
		ItemData chil = getSelectedFeature();
		if (chil == null) {
			return;
		}

		if (isMemoryMode()) {
			showDetails(chil);
			shareTitle = chil.getTitle();
			// Both branches show details and store the share title. Only the non-memory branch
			// sends a location request, because it is built from selectionBuffer instead of
			// featureStore.
			secondaryForm = (Form) itemViews.buildListPage(
					false, featureStore, query);
		} else {
			showDetails(chil);
			sendLocationRequest(selectionBuffer.getAttributes());
			shareTitle = chil.getTitle();
			secondaryForm = (Form) itemViews.buildListPage(
					false, selectionBuffer, query);
		}
		// Opening the form replaces the dialog, which onDataLoaded then refreshes.
		dialog = ComponentFactory.getInstance().open(secondaryForm, this);
	}

	/**
	 * Gets the layer type.
	 */
	@Override
	public int getLayerType() {
		return 14;
	}

	/**
	 * Draws the layer.
	 */
	@Override
	public void drawLayer(MapViewport viewport) {
		if (Preferences.animations.isEnabled() && (fadeAlpha > 0)) {
			// The alpha goes into the top byte, for example fadeAlpha 0.5 gives (int)(0.5 * 0xB2)
			// = 89, shifted left by 24.
			drawWithAlpha(viewport, (int) (fadeAlpha * 0xB2) << 24);
			double oldValue = fadeAlpha;
			if (isMovingIn()) {
				// From 0.1 it takes six steps to reach the 1.0 cap, since 0.1 + 6 * 0.17 is about
				// 1.12; fading out clamps at 0.0.
				fadeAlpha = Math.min(1.0, fadeAlpha + 0.17);
			} else {
				fadeAlpha = Math.max(0.0, fadeAlpha - 0.17);
			}

			// Requests next frame update if needed.
			if (fadeAlpha != oldValue) {
				// Repaints only while the value still changes, so the animation stops by itself at
				// either limit.
				session.repaint();
			}
		}

		super.drawLayer(viewport);
	}

	@Override
	public void onReset() {
		getDisplay().select(-1);
		shareTitle = null;

		// When the next updater mode value is 3, the reset becomes a cancel that keeps
		// syncRequested and marks the offset for restoring.
		if (session.getUpdater().getNextMode().getValue() == 3) {
			pendingReset = true;
			onCancel();
		} else {
			syncRequested = false;
			super.onReset();
		}
	}

	/**
	 * Pauses.
	 */
	@Override
	public void onPause() {
		super.onPause();

		// Caps the fade at 0.9 so the next frame after a pause still has room to change.
		fadeAlpha = Math.min(0.9, fadeAlpha);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean canHandle() {
		return true;
	}

	@Override
	protected void onCancel() {
		super.onCancel();
		// Set after the base cancel, so the state ends at 3 whatever the base class did, and
		// isMemoryMode becomes true.
		items.setState((byte) 3);
		reload();
	}

	/**
	 * Loads the layer data
	 */
	@Override
	protected void loadLayerData() {
		// The view cache is cleared before the primary page is built, then the request at the map
		// center fills it through onDataLoaded.
		ViewCache.clear();
		primaryForm = (Form) itemViews.buildPage(true, featureStore, false, null, query);
		dialog = ComponentFactory.getInstance().open(primaryForm, this);

		channels.submit(new ItemRequest(mapView.getLatitude(),
				mapView.getLongitude(), this));
	}

	/**
	 * Gets the initial translation offset
	 */
	@Override
	protected int getOffset() {
		if (!pendingReset) {
			return 0;
		}

		pendingReset = false;

		int offset = featureStore.getSelectedIndex();
		// Returns a non-zero value at most once after a pending reset; a selected index of -1 maps
		// to 0.
		return (offset == -1) ? 0 : offset;
	}
}
