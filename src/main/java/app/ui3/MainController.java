/*
 * Central controller that routes input, menu commands and back presses to the screens held by a
 * ScreenFactory. resolveActiveScreen caches in activeScreen the first active screen that
 * resolveScreen finds in a fixed priority order. The key, pointer and map forwarders and most
 * queries read that cached value. handleBack closes whichever screen is active and returns a
 * numeric state code to the caller. Many other methods configure or begin a particular screen,
 * hand work to the main sink or open URIs through ExternalServices. NavSettings layer flags decide
 * which optional panels take part at all.
 */
package app.ui3;

import logging.Logger;
import app.account.Account;
import app.net.EventBus;
import app.service.Cancelable;
import app.browser2.LayerManager;
import app.catalog.CategoryCatalog;
import app.catalog.CategoryItem;
import app.geo.GeoPoint;
import callbacks.MapCallbacks;
import app.input.KeyPress;
import app.input.MenuItem2;
import app.input.MotionSample;
import app.labs.CategoryLab;
import app.map.MapView;
import app.model.ExternalServices;
import app.model.DriveSegment;
import app.model.EndpointPair;
import app.model.EventQueue;
import app.model.FileEntry;
import app.model.RouteListener;
import app.model.Kind;
import app.model.NavSettings;
import app.model.Route;
import app.model.RouteDirections;
import app.model.StateListener;
import app.model.StateManager;
import app.model.StringTable;
import app.model.WalkSegment;
import app.settings.LocationManager2;
import app.tags.ProtoMessage;
import app.timing.TimedEvent;
import app.ui2.PhoneListener;
import app.ui.ItemsAndResultListener;
import app.ui4.CanvasBounds;
import app.ui4.LocationOverlay;
import app.ui4.SettingsKeys;
import app.ui4.UiHelper;
import html.TextUtil;
import photocache.PhotoManager;
import store.StarringService;
import streetview.PanoramaLink;
import streetview.UrlBuilder;

import java.io.IOException;
import java.util.Vector;

public class MainController {

	// === core components/services ===
	private final app.model.MainController mainSink;
	/**
	 * Back stack of Result entries: search and directions menu actions clear it, handleBack pushes
	 * Result(5) after starting a search, and getNextScreenState pops it.
	 */
	private BackStack viewFactory;
	private final LocationOverlay loader;
	private final MapCallbacks navigator;
	protected final MapView network;

	// === ui/controller coordination ===
	private static final TimedEvent layersOpenEvent =
			new TimedEvent("layers open", "lo");
	/**
	 * Timers bracket the opening of directions and search; search is cancelled instead of stopped
	 * when an external search takes over.
	 */
	private static final TimedEvent directionsOpenEvent =
			new TimedEvent("directions open", "do");
	private static final TimedEvent searchOpenEvent =
			new TimedEvent("search open", "so");

	// === options/flags ===
	private final boolean isLocal;

	// === external services ===
	private final ExternalServices externalSv;
	private final PhotoManager settings;

	// === state managers ===
	final ScreenFactory controllers = new ScreenFactory(this);
	private final LocationManager2 dataSource;
	private final EventQueue listener;
    /**
     * Set only by setActiveScreen and read only by isCurrentNetworkScreen; it is separate from
     * activeScreen.
     */
    private BaseNavState currentScreen;
    /**
     * Cached result of resolveScreen, refreshed only by resolveActiveScreen; handleKey,
     * handlePointerEvent, handleUnhandledKey and dispatchMapEvent dereference it directly, so they
     * need an active screen.
     */
    private BaseNavState activeScreen;

	// === misc helpers ===
	private void flushPending() {
	}


	private void finishPending() {
		// When the what's-new screen is due, the search screen is opened.
		if (WhatsNewScreen.shouldShowWhatsNew()) {
			stopHome();
			return;
		}
	}

	/**
	 * Returns the first screen whose active flag is set, so the order of these checks is the
	 * priority. For example, with both the list and navigator active, the list screen wins.
	 * Returns null when no checked screen is active.
	 */
	private BaseNavState resolveScreen() {
	    if (controllers.isListActive())
	        return controllers.getListScreen();

	    if (controllers.isNavigatorActive())
	        return controllers.getNavigator();

	    if (controllers.isPopupActive())
	        return controllers.getPopupPanel();

	    if (controllers.isSelectionActive())
	        return controllers.getSelectionPanel();

	    if (controllers.isPanelActive())
	        return controllers.getStartScreen();

	    if (controllers.isPasswordActive())
	        return controllers.getPasswordPanel();

	    if (controllers.isDispatcherActive())
	        return controllers.getDispatcher();

	    if (controllers.isTableActive())
	        return controllers.getTablePanel();

	    // The status screen counts only when layer B is enabled.
	    if (NavSettings.getInstance().hasLayerB() && controllers.isStatusActive())
	        return controllers.getStatusScreen();

	    if (controllers.isLoginActive())
	        return controllers.getLoginPanel();

	    if (controllers.isInfoActive())
	        return controllers.getInfoPanel();

	    if (controllers.isToolbarActive())
	        return controllers.getToolbar();

	    if (controllers.isInputActive())
	        return controllers.getInputPanel();

	    if (controllers.isFooterActive())
	        return controllers.getFooter();

	    if (controllers.isHeaderActive())
	        return controllers.getHeader();

	    // These five panels are considered only when layers A and B are both enabled.
	    if (NavSettings.getInstance().hasLayerB()
	            && NavSettings.getInstance().hasLayerA()) {

	        if (controllers.isFilterActive())
	            return controllers.getFilterPanel();

	        if (controllers.isAlertActive())
	            return controllers.getAlertPanel();

	        if (controllers.isDebugActive())
	            return controllers.getDebugPanel();

	        if (controllers.isLogActive())
	            return controllers.getLogPanel();

	        if (controllers.isStatusBarActive())
	            return controllers.getStatusBar();
	    }

	    // The settings screen needs layer C.
	    if (NavSettings.getInstance().hasLayerC()
	            && controllers.isSettingsActive())
	        return controllers.getSettingsScreen();

	    if (controllers.isHelpActive())
	        return controllers.getHelpScreen();

	    if (controllers.isSearchActive())
	        return controllers.getSearchScreen();

	    if (controllers.isKeyHandlerActive())
	        return controllers.getKeyHandler();

	    if (controllers.isDefaultActive())
	        return controllers.getDefaultPanel();

	    if (controllers.isDetailActive())
	        return controllers.getDetailPanel();

	    if (controllers.isSyncActive())
	        return controllers.getSyncPanel();

	    if (controllers.isMenuActive())
	        return controllers.getMenuScreen();

	    if (controllers.isDialogActive())
	        return controllers.getEditorScreen();

	    if (controllers.isListPanelActive())
	        return controllers.getListPanel();

	    if (controllers.isAboutActive())
	        return controllers.getAboutScreen();

	    return null;
	}

	private void sendStatus() {
		// Logs the password panel's page limit; the back handlers call this when that panel is
		// active.
		Logger.log(
				(short) 2,
				"",
				Logger.format(new String[] {
						"q=",
						"t=",
						"s=" + controllers.getPasswordPanel().getPageLimit(),
						"c=c" }));
	}


	private void openStateScreen(String url, StateListener l) {
		// Opens the URL in the list screen first, then starts a state session that reports to the
		// listener.
		openUrl(url);
		StateManager.getInstance().startSession(null, null, null, null, l);
	}

	void sendExternal(String url) {
		// A failure to open is logged and not rethrown.
		try {
			externalSv.viewUri(url);
		} catch (IOException e) {
			Logger.log("ExternalSV", e);
		}
	}

	// === getters / queries ===
	public boolean isCurrentNetworkScreen() {
		// Checks currentScreen, not the resolved activeScreen.
		return currentScreen instanceof DirectionsWizard;
	}

	public void handleLayersOpen() {
		controllers.getInputPanel().stopDialog();
	}

	public void requestPrevious() {
		// Does nothing when no screen is active.
		BaseNavState s = getActiveScreen();
		if (s != null) {
			s.onPause3();
		}
	}

	public void requestNext() {
		BaseNavState s = getActiveScreen();
		if (s != null) {
			s.onResume2();
		}
	}

	public BackStack getViewFactory() {
		return viewFactory;
	}

	public MapCallbacks getNavigator() {
		return navigator;
	}

	public LocationManager2 getDataSource() {
		return dataSource;
	}

	public LocationOverlay getLoader() {
		return loader;
	}

	public MapView getNetwork() {
		return network;
	}

	public ExternalServices getListenerSettings() {
		return externalSv;
	}

	public app.model.MainController getMainSink() {
		return mainSink;
	}

	public PhotoManager getSettings() {
		return settings;
	}

	// === listener helpers ===
	public void continueMainPlayback() {
		// Replays the table panel's current request through the main sink.
		RouteDirections r = controllers.getTablePanel().getRequest();
		mainSink.playItem(r);
	}

	public void continueLocalPlayback() {
		RouteDirections items = controllers.getInfoPanel().getCurrentRoute();
		mainSink.playItem(items);
	}

	public void continueNext() {
		// Updates the info panel's trip time from the toolbar result before replaying its route.
		controllers.getInfoPanel().updateTripTime(controllers.getToolbar().getResult());
		continueLocalPlayback();
	}

	// === simple accessors ===
	public ScreenFactory getControllers() {
		return controllers;
	}

	// === actions / commands ===

	public boolean hasDataSource() {
		// Requires an available location provider with a valid cost.
		return dataSource.hasBestProvider() && dataSource.hasBestCost();
	}

	/**
	 * Returns 3 when this method handled the item and 4 when no branch matched; with an active
	 * screen, the screen's own transition decides.
	 */
	public int handleMenuAction(MenuItem2 item, ProtoMessage data) {
		// Help opens over any screen, such as the first-run what's-new screen or the labs list.
		if (hasActiveScreen() && !item.equals(SettingsKeys.setting45)) {
			return getActiveScreen().getTransition(item);
		}
		if (item.equals(SettingsKeys.setting28)) {
			// Timing is skipped when the category lab is active, because that path opens the
			// editor screen instead of searching.
			if (!CategoryLab.instance.isActive()) {
				searchOpenEvent.start();
			}
			CategoryScreen.setSavedPath("");
			viewFactory.clear();
			if (CategoryLab.instance.isActive()) {
				CategoryCatalog.getInstance().setBusy(true);
				mainSink.stop();
				stopLayers();
			} else {
				// searchText returns true when external services took the search, so the timer is
				// cancelled; otherwise the category screen opened and the timer is stopped.
				boolean searched = searchText("0");
				if (searched) {
					searchOpenEvent.cancel();
				} else {
					searchOpenEvent.stop();
				}
			}
			return 3;
		}
		if (item.equals(SettingsKeys.setting30)) {
			directionsOpenEvent.start();
			viewFactory.clear();
			// The menu payload becomes the table panel's place.
			controllers.getTablePanel().setPlace(data);
			directionsOpenEvent.stop();
			return 3;
		}
		if (item.equals(SettingsKeys.setting45)) {
			try {
				// A failure to open the help topic is logged under the topic URL.
				externalSv.viewUri(HelpPageController.getTopicUrl());
			} catch (IOException e) {
				Logger.log(HelpPageController.getTopicUrl(), e);
			}
			return 3;
		}
		if (item.equals(SettingsKeys.setting41)) {
			controllers.getListPanel().begin();
			return 3;
		}
		if (item.equals(SettingsKeys.setting39)) {
			controllers.getInputPanel().clearInput();
			return 3;
		}
		if (item.equals(SettingsKeys.setting57)) {
			controllers.getDefaultPanel().begin();
			return 3;
		}
		return 4;
	}

	public int handlePointerEvent(MotionSample event) {
		return getActiveScreen().handlePointerEvent(event);
	}

	public void start() {
		// Local mode always refreshes. Otherwise it refreshes unless NavSettings is recalculable,
		// in which case pauseDialog opens the help screen.
		if (!isLocal) {
			if (!NavSettings.getInstance().isRecalculable()) {
				refresh();
			} else {
				pauseDialog();
			}
		} else {
			refresh();
		}
	}

	// === event hooks ===
	public void showSelection(int mode) {
		// The panel is begun before a page is selected on it.
		controllers.getSelectionPanel().begin();
		controllers.getSelectionPanel().showPageById(mode, true);
	}

	public void notifyEventWithKey(int code, KeyPress event) {
		// Queues a TYPE_NINE event with the boxed code and the key event; it is dropped when there
		// is no queue.
		if (listener != null) {
			listener.enqueue(
					new Object[] {
							Kind.TYPE_NINE,
							new Integer(code),
							event });
		}
	}

	public void addDebugEntry(int index, ResultCallback entry) {
		// The debug panel takes entries only with layer A plus either layer B or layer D.
		if (NavSettings.getInstance().hasLayerA()
				&& (NavSettings.getInstance().hasLayerB()
						|| NavSettings.getInstance().hasLayerD())) {
			controllers.getDebugPanel().start(index, entry);
		}
	}

	// === event handlers ===
	public void openPanorama(int mode, PanoramaLink[] items) {
		sendExternal(UrlBuilder.buildUrl(mode, items));
	}

	public void openLocation(GeoPoint point) {
		sendExternal(UrlBuilder.buildUrl(point));
	}

	public void openLink(
			GeoPoint start,
			String endLabel,
			GeoPoint end,
			int state,
			int transportType,
			int refreshInterval) {
		controllers.getLoginPanel().configure(
				start,
				endLabel,
				end,
				state,
				transportType,
				refreshInterval);
	}

	public void setActionSink(PhoneListener sink) {
		// The alert panel exists only when layers A and B are both enabled, so the sink is
		// otherwise ignored.
		if (NavSettings.getInstance().hasLayerA()
				&& NavSettings.getInstance().hasLayerB()) {
			controllers.getAlertPanel().setListener(sink);
		}
	}

	public void setPageListener(ItemsAndResultListener dispatcher) {
		if (NavSettings.getInstance().hasLayerA()
				&& NavSettings.getInstance().hasLayerB()) {
			controllers.getFilterPanel().setListener(dispatcher);
		}
	}

	public void setActiveScreen(BaseNavState controller) {
		// Only currentScreen changes; routing uses activeScreen, which this does not touch.
		currentScreen = controller;
	}

	public void setSelectionCallback(SelectionCallback r) {
		controllers.getLogPanel().setCallback(r);
	}

	public void openRoute(RouteDirections item) {
		// The route is always stored. The info panel opens only for an incomplete or dirty route
		// or travel mode 3, and an active table panel is finished first.
		controllers.getInfoPanel().updateRoute(item);
		if (!item.isCompleted() || item.isDirty() || item.getTravelMode() == 3) {
			if (controllers.isTableActive()) {
				controllers.getTablePanel().finish();
			}
			controllers.getInfoPanel().begin();
		}
	}

	public void addEndpoint(EndpointPair warnings) {
		controllers.getTablePanel().setRouteQuery(warnings);
	}

	public void showRouteDetail(Route route) {
		if (NavSettings.getInstance().hasLayerC()) {
			controllers.getSettingsScreen().setTarget(route);
			controllers.getSettingsScreen().prepare();
			controllers.getSettingsScreen().begin();
		}
	}

	public void dispatchQuietly(String url) {
		try {
			// Unlike sendExternal, a failure here is silently ignored.
			externalSv.viewUri(url);
		} catch (IOException e) {
		}
	}

	/**
	 * Fixed values fill the remaining search parameters.
	 */
	public void addEntryFrom(String q, int n, int edge, RouteListener t) {
		mainSink.search(
				q,
				n,
				edge,
				-1,
				null,
				"100",
				t,
				5,
				null,
				null,
				false);
	}

	public void dispatchRoute(
			String q,
			int n,
			boolean ending,
			GeoPoint item,
			String d,
			ValueListener t,
			int dir,
			String arrivals,
			String buses,
			String start,
			String metro,
			String other,
			String minutes,
			String error,
			byte category) {
		controllers
				.getDispatcher()
				.initialize(
						q,
						n,
						ending,
						item,
						d,
						t,
						dir,
						arrivals,
						buses,
						start,
						metro,
						other,
						minutes,
						error,
						category);
	}

	public void dispatchRoute(
			String q,
			int n,
			boolean ending,
			String d,
			ValueListener t,
			String arrivals,
			String buses,
			String start,
			String metro,
			String other,
			String minutes,
			String error,
			byte category) {
		// Short form for routes without a point: passes a null point and direction 0.
		dispatchRoute(
				q,
				n,
				ending,
				null,
				d,
				t,
				0,
				arrivals,
				buses,
				start,
				metro,
				other,
				minutes,
				error,
				category);
	}

	public void openPano(String m, GeoPoint o) {
		sendExternal(UrlBuilder.buildPanoUrl(m, o));
	}

	public void openState(String url, String label, StateListener l) {
		openState(url, label, l, null);
	}

	public void openState(
			String url,
			String label,
			StateListener l,
			ActivityHost l2) {
		// Does nothing unless layer A is enabled; the label is what openStateScreen opens in the
		// list screen.
		if (NavSettings.getInstance().hasLayerA()) {
			openStateScreen(label, l);
		}
	}

	public void showConfirm(
			String reference,
			String title,
			String message,
			String detail,
			boolean onBack,
			ActionListener l) {
		controllers.getNavigator().configure(
				reference,
				title,
				message,
				detail,
				onBack,
				l);
	}

	public void addFromSource(String o, Cancelable r, Result p, long n) {
		// An active list screen is destroyed before it is reconfigured for the new source.
		pauseIfNeeded();
		controllers.getListScreen().configure(o, r, p, n);
	}

	public void setStatusItems(Vector q, RefreshCallback d) {
		if (NavSettings.getInstance().hasLayerA()
				&& NavSettings.getInstance().hasLayerB()) {
			controllers.getStatusBar().configure(q, d);
		}
	}

	// === ui actions ===
	public void dispatchMapEvent(CanvasBounds event) {
		// Requires an active screen; dispatchMapEventTo is the null-checked variant.
		getActiveScreen().onMapEvent(event);
	}

	public void showAbout(StarringService c, LayerManager item) {
		controllers.getAboutScreen().configure(c, item);
	}

	public void showLayers(LayerManager item) {
		Logger.log(
				(short) 67,
				"b");
		// The catalog is marked busy before the sync panel receives the layer manager.
		CategoryCatalog.getInstance().setBusy(true);
		controllers.getSyncPanel().setListener(item);
	}

	// === component/screen access ===
	public void showLocationMenu(
			LayerManager item,
			GeoPoint n,
			String[] b) {
		controllers.getTitlePanel().setup(item, n, b);
	}

	public void showLayerEntry(
			LayerManager item,
			boolean flag) {
		layersOpenEvent.start();
		Logger.log(
				(short) 67,
				"d");
		// The flag pauses the main sink before the detail panel opens.
		if (flag) {
			mainSink.pause();
		}
		controllers.getDetailPanel().setRoute(item);
		layersOpenEvent.stop();
	}

	// === helper methods ===
	public boolean handlesKey(KeyPress event) {
		BaseNavState s = getActiveScreen();
		// True only for a suspendable active screen when the event has display index 6, key code
		// 42, or repeat count 7 or 8. For example, key code 42 on a screen whose canSuspend is
		// true returns true.
		return s != null
				&& s.canSuspend()
				&& (event.getDisplayIndex() == 6
						|| event.getKeyCode() == 42
						|| event.getRepeatCount() == 7
						|| event.getRepeatCount() == 8);
	}

	public boolean search(String length, String q) {
		// The saved category path is cleared only when a query text is given; the search event is
		// posted either way.
		if (!TextUtil.isEmpty(q)) {
			CategoryScreen.setSavedPath("");
		}
		EventBus.getInstance().post("search");
		
		// Returns true when external services took the search; otherwise the category screen opens
		// and false is returned.
		if (externalSv.startSearch(q)) {
			return true;
		}
		CategoryCatalog.getInstance().setBusy(true);
		mainSink.stop();
		controllers.getPasswordPanel().setPageLimit(length);
		// length must be non-null here; "13" switches the panel into category mode.
		controllers.getPasswordPanel().setCategoryMode(length.equals("13"));
		controllers.getPasswordPanel().setLocationLabel(q);
		controllers.getPasswordPanel().begin();
		return false;
	}

	public int handleKey(KeyPress event) {
		return getActiveScreen().handleKeyEvent(event);
	}

	public MainController(
			MapCallbacks navigator, MapView network, LocationManager2 dataSource,
			ExternalServices listenerSettings, boolean isLocal,
			BackStack viewFactory, app.model.MainController mainSink,
			EventQueue listener, LocationOverlay loader,
			PhotoManager settings) {
		// Stores the collaborators only; screens come from the controllers factory created with
		// this instance.
		this.mainSink = mainSink;
		this.dataSource = dataSource;
		this.navigator = navigator;
		this.network = network;
		externalSv = listenerSettings;
		this.isLocal = isLocal;
		this.viewFactory = viewFactory;
		this.listener = listener;
		this.loader = loader;
		this.settings = settings;
	}

	void pauseDialog() {
		// Logs, then opens the help screen through stopDialog.
		Logger.log((short) 10, "i");
		stopDialog();
	}

	public void setHomeCallback(SelectionCallback r) {
		controllers.getHomeScreen().setCallback(r);
	}

	public void setFooterRoute(RouteDirections route) {
		controllers.getFooter().loadAgencies(route);
	}

	public void dispatchMapEventTo(CanvasBounds event) {
		// Same as dispatchMapEvent but does nothing when no screen is active.
		BaseNavState s = getActiveScreen();
		if (s != null) {
			s.dispatchEvent(event);
		}
	}

	public boolean searchText(String t) {
		// Searches with a page limit and no query text.
		return search(t, null);
	}


	public int handleUnhandledKey(KeyPress event) {
		return getActiveScreen().handleUnhandledKey(event);
	}

	public void showDialog() {
		// Nothing is shown without a current account or when it is not signed in.
		Account prefs = Account.current();
		if (prefs == null) {
			return;
		}
		if (prefs.isSignedIn()) {
			String message =
					TextUtil.format(
							StringTable.getString(883),
							new String[] { prefs.getDisplayName() });
			// The account itself is passed as the confirmation listener; the message contains its
			// display name.
			showConfirm(
					StringTable.getString(886),
					message,
					StringTable.getString(878),
					StringTable.getString(727),
					true,
					prefs);
		}

	}

	public void showTableRoute(RouteDirections warnings) {
		controllers.getTablePanel().setRequest(warnings);
	}

	public void openUrl(String url) {
		// Opens the URL in the list screen with a CloseHandler, an empty result and a zero value.
		addFromSource(
				url,
				new CloseHandler(this),
				BackStack.EMPTY,
				0L);
	}

	public void stopAll() {
		controllers.getStartScreen().begin();
	}

	public void handleAsteriskKey(KeyPress event) {
		// A '*' key clears the input panel unless it is being edited.
		if (event.asChar() == '*'
				&& !controllers.getInputPanel().isEditing()) {
			controllers.getInputPanel().clearInput();
		}
	}

	public void showRouteByType(RouteDirections r) {
		// A FileEntry opens in the info panel directly. Other routes go to the table panel as a
		// snapshot with a mode: 2 for walking, 3 for driving, 0 otherwise. FileEntry is checked
		// first.
		if (r instanceof FileEntry) {
			DirectionsController cp = controllers.getInfoPanel();
			cp.updateRoute(r);
			cp.begin();
		} else if (r instanceof WalkSegment) {
			controllers.getTablePanel().setRequestForMode(r.createSnapshot(), 2);
		} else if (r instanceof DriveSegment) {
			controllers.getTablePanel().setRequestForMode(r.createSnapshot(), 3);
		} else {
			controllers.getTablePanel().setRequestForMode(r.createSnapshot(), 0);
		}
	}

	public boolean handleUrlScheme(String text) {
		// gmm: and data:, URLs are handed to external services without reporting failures; other
		// text returns false.
		if (text.startsWith("gmm:")
				|| text.startsWith("data:,")) {
			dispatchQuietly(text);
			return true;
		}
		return false;
	}

	public void reset() {
	}

	public void playItem(RouteDirections r) {
		// An active info panel or toolbar reverts its route, an active table panel shows options
		// for r, and otherwise r becomes the table request; a complete route then also selects its
		// point.
		if (controllers.isInfoActive()
				|| controllers.isToolbarActive()) {
			controllers.getInfoPanel().revertRoute();
		} else if (controllers.isTableActive()) {
			controllers.getTablePanel().showOptionFor(r);
		} else {
			showTableRoute(r);
		}
		if (r.isComplete()) {
			mainSink.selectNode(r.getPoint());
		}
	}

	void stopDialog() {
		// Opens the help screen.
		controllers.getHelpScreen().begin();
	}

	void stopHome() {
		// Opens the search screen.
		controllers.getSearchScreen().begin();
	}

	public void refresh() {
		flushPending();
		finishPending();
	}

	public void pauseMain() {
		pauseIfNeeded();
	}

	public void stopSearch() {
		// Opens the key handler screen.
		controllers.getKeyHandler().begin();
	}

	public void stopDirectories() {
		// Opens the menu screen.
		controllers.getMenuScreen().begin();
	}

	public void stopLayers() {
		// Opens the editor screen.
		controllers.getEditorScreen().begin();
	}

	public void pauseIfNeeded() {
		// Only an active list screen is destroyed.
		if (controllers.isListActive()) {
			controllers.getListScreen().onDestroy();
		}
	}

	public void clearUserCache() {
		mainSink.dispose();
	}

	public BaseNavState getActiveScreen() {
		return activeScreen;
	}

	protected void resolveActiveScreen() {
		// Must run after screens change for getActiveScreen and every forwarding method to see the
		// new screen.
		activeScreen = resolveScreen();
	}

	protected void resetScreen() {
		mainSink.renameKey(null);
	}

	/**
	 * With an active screen, it finishes that screen and may open a follow-up: the table panel
	 * after a LocationWizard whose dispatcher result is 1, or the info panel after an
	 * AgencyScreen. With no active screen but a DirectionsWizard current, it pops the back stack
	 * and returns the entry only if its code is 6. The popped entry is removed even when it is not
	 * returned.
	 */
	public Result getNextScreenState() {
	    BaseNavState screen = getActiveScreen();

	    if (screen != null) {
	        if (controllers.isPasswordActive()) {
	            sendStatus();
	        }

	        screen.finish();

	        if (screen instanceof LocationWizard
	                && controllers.getDispatcher().getResultCode() == 1) {

	            controllers.getTablePanel().begin();
	        } else if (screen instanceof AgencyScreen) {
	            controllers.getInfoPanel().begin();
	        }

	    } else if (isCurrentNetworkScreen()) {
	        Result r = viewFactory.pop();
	        if (r.getCode() == 6) {
	            return r;
	        }
	    }

	    return BackStack.EMPTY;
	}

	/**
	 * Closes the first matching active screen and returns a state code: mostly 0; 1 or 2 for the
	 * selection and help screens; 7 or 3 for the input panel; and 8 when the dispatcher's result
	 * code is 1.
	 */
	public int handleBack() {
	    int state;

	    if (controllers.isNavigatorActive()) {
	        controllers.getNavigator().finish();
	        state = 0;

	    } else if (controllers.isSelectionActive()) {
	        Boolean selected =
	                controllers.getSelectionPanel().takeConsentAnswer();

	        // When no choice was made, the start screen is opened (takeConsentAnswer has reset the answer).
	        // Otherwise true maps to 1 and false to 2.
	        if (selected == null) {
	            stopAll();
	            state = 0;
	        } else {
	            state = selected.booleanValue() ? 1 : 2;
	        }

	        controllers.getSelectionPanel().finish();

	    } else if (controllers.isHelpActive()) {
	        // The help screen reports 1 while a load is pending, otherwise 2.
	        state = controllers.getHelpScreen().isPendingLoad() ? 1 : 2;
	        controllers.getHelpScreen().finish();

	    } else if (controllers.isPanelActive()) {
	        controllers.getStartScreen().finish();
	        state = 0;

	    } else if (controllers.isPasswordActive()) {
	        CategoryScreen panel = controllers.getPasswordPanel();
	        // A pending load is only logged. Otherwise, when the catalog has no item or no content
	        // for the typed location, the path is saved, a search runs with the panel's values,
	        // and Result(5) is pushed for getNextScreenState. The panel is finished in both cases.
	        if (panel.isPendingLoad()) {
	            sendStatus();
	        } else {
	            CategoryItem entry =
	                    CategoryCatalog.getInstance().findItem(panel.getLocationText());
	            if (entry == null || entry.getContent() == null) {
	                CategoryScreen.setSavedPath(panel.getLocationText());
	                mainSink.search(
	                        panel.getLocationText(),
	                        2,
	                        0,
	                        panel.getDefaultId(),
	                        null,
	                        panel.getPageLimit(),
	                        null,
	                        5,
	                        null,
	                        null,
	                        false);
	                viewFactory.push(new Result(5));
	            }
	        }
	        panel.finish();
	        state = 0;

	    } else if (controllers.isTableActive()) {
	        continueMainPlayback();
	        state = 0;

	    } else if (controllers.isToolbarActive()) {
	        continueNext();
	        state = 0;

	    } else if (NavSettings.getInstance().hasLayerB() && controllers.isStatusActive()) {
	        controllers.getStatusScreen().finish();
	        state = 0;

	    } else {
	        // The info panel check does not end the chain: a finished panel replays its route, and
	        // mode 0 moves its route snapshot to the table panel in mode 1 before the checks below
	        // run.
	        if (controllers.isInfoActive()) {
	            DirectionsController d = controllers.getInfoPanel();
	            int dirState = d.getMode();

	            if (d.isFinished()) {
	                continueLocalPlayback();
	            } else if (dirState == 0) {
	                d.finish();
	                controllers.getTablePanel()
	                        .setRequestForMode(d.getCurrentRoute().createSnapshot(), 1);
	            }
	        }

	        if (controllers.isFooterActive()) {
	            controllers.getFooter().finish();
	            state = 0;
	        } else if (controllers.isHeaderActive()) {
	            controllers.getHeader().finish();
	            state = 0;
	        } else if (controllers.isInputActive()) {
	            InputPanel input = controllers.getInputPanel();
	            input.finish();
	            mainSink.selectNode(input.getLocation());
	            // The selected location is sent to the main sink before the confirmation decides
	            // between 7 and 3.
	            state = input.isConfirmed() ? 7 : 3;
	        } else if (controllers.isAboutActive()) {
	            EntryListPage about = controllers.getAboutScreen();
	            about.finish();
	            if (about.getSelected() == 1) {
	                controllers.getTablePanel().begin();
	            } else if (about.getSelected() == 2) {
	                controllers.getTablePanel().restart();
	            }
	            state = 0;
	        } else if (controllers.isDispatcherActive()) {
	            controllers.getDispatcher().finish();
	            // Result code 1 returns 8; code 2 also refreshes the main sink before returning 0.
	            if (controllers.getDispatcher().getResultCode() == 1) {
	                state = 8;
	            } else {
	                if (controllers.getDispatcher().getResultCode() == 2) {
	                    mainSink.refresh();
	                }
	                state = 0;
	            }
	        } else if (controllers.isTitleActive()) {
	            controllers.getTitlePanel().finish();
	            state = 0;
	        } else if (controllers.isLoginActive()) {
	            controllers.getLoginPanel().finish();
	            state = 0;
	        } else {
	            if (NavSettings.getInstance().hasLayerA()
	                    && NavSettings.getInstance().hasLayerB()) {
	                // Filter, debug, log and status bar panels return 0 at once, but a finished
	                // alert panel falls through to the checks below.
	                if (controllers.isFilterActive()) {
	                    controllers.getFilterPanel().finish();
	                    return 0;
	                }
	                if (controllers.isAlertActive()) {
	                    controllers.getAlertPanel().finish();
	                }
	                if (controllers.isDebugActive()) {
	                    controllers.getDebugPanel().finish();
	                    return 0;
	                }
	                if (controllers.isLogActive()) {
	                    controllers.getLogPanel().finish();
	                    return 0;
	                }
	                if (controllers.isStatusBarActive()) {
	                    controllers.getStatusBar().finish();
	                    return 0;
	                }
	            }
	            if (NavSettings.getInstance().hasLayerC()
	                    && controllers.isSettingsActive()) {
	                // Settings is finished without returning, so the list panel and later checks
	                // still run.
	                controllers.getSettingsScreen().finish();
	            }
	            if (controllers.isListPanelActive()) {
	                controllers.getListPanel().finish();
	                state = 0;
	            } else {
	                if (controllers.isHelpActive()) {
	                    controllers.getHelpScreen().finish();
	                }
	                if (controllers.isSearchActive()) {
	                    controllers.getSearchScreen().finish();
	                }
	                if (controllers.isDefaultActive()) {
	                    controllers.getDefaultPanel().finish();
	                    state = 0;
	                } else if (controllers.isDetailActive()) {
	                    controllers.getDetailPanel().finish();
	                    state = 0;
	                } else if (controllers.isSyncActive()) {
	                    controllers.getSyncPanel().finish();
	                    state = 0;
	                } else if (controllers.isMenuActive()) {
	                    controllers.getMenuScreen().finish();
	                    state = 0;
	                } else if (controllers.isDialogActive()) {
	                    controllers.getEditorScreen().finish();
	                    state = 0;
	                } else if (controllers.isAboutActive()) {
	                    controllers.getAboutScreen().finish();
	                    state = 0;
	                } else {
	                    // With nothing else active, only an active list screen is destroyed.
	                    pauseIfNeeded();
	                    state = 0;
	                }
	            }
	        }
	    }

	    return state;
	}

	public void checkPendingTrack() {
		RouteDirections routeSnapshot =
				DirectionsController.loadSavedRoute(
						UiHelper.getInstance().getSearchCards());
		// The saved route is focused only when it exists and has via points.
		if (routeSnapshot != null && routeSnapshot.hasVias()) {
			mainSink.focusItem(routeSnapshot);
		}
	}

	public void onResume() {
	}

	public boolean hasActiveScreen() {
		return getActiveScreen() != null;
	}

	public boolean isActiveNetwork() {
		BaseNavState sc = getActiveScreen();
		return sc != null && sc.canSuspend();
	}

	public boolean isActiveSearch() {
		BaseNavState sc = getActiveScreen();
		return sc != null && sc.isScreenReady();
	}

	/**
	 * 0 without a screen, 1 for a suspendable screen, otherwise that screen's priority.
	 */
	public int getActiveState() {
		BaseNavState sc = getActiveScreen();
		if (sc == null) {
			return 0;
		}
		return sc.canSuspend() ? 1 : sc.getPriority();
	}

	public void cancelActive() {
		if (hasActiveScreen()) {
			// Calls onInit on the active screen, if any.
			getActiveScreen().onInit();
		}
	}

}
