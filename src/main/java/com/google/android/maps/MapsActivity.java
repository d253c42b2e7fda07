/*
 * Hosts the main map screen and ties the app's shared state to the Android lifecycle. onCreate
 * starts a cold or after-back startup timer and asks the state to set the locale with a
 * StartupCallback, which runs initialize, refreshView, recordStartupDuration and logStartup;
 * initialize also runs at once when the state is loaded and needs no login. onResume and onPause
 * pair the dock receiver registration with resuming and pausing the map engine, view and sensor
 * source. The options menu uses each item's index as its id and keeps a snapshot in menuItems, so
 * it is rebuilt only when the list changes. Searches are recorded through a content provider and
 * carry the map center, spans and zoom in their search data.
 */
package com.google.android.maps;

import timing.SystemClock;
import logging.Logger;

import perf.PerfTimer;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import app.browser2.FriendsLayer;
import app.browser2.AbstractItemPanel;
import app.browser2.LayerManager;
import app.browser2.PublicUpdatesLayer;
import app.factory.ComponentFactory;
import app.input.MenuItem2;
import app.map.MapView;
import app.model.NavSettings;
import app.orientation.SensorSource;
import app.ui4.DistanceMeasurer;
import app.ui4.MapController;
import app.ui4.SettingsKeys;
import syvavel.AndroidComponentFactory;
import app.geo.GeoPoint;
import html.TextUtil;
import dialog.ViewFactory;

import com.google.android.apps.maps.R;
import com.google.googlenav.android.ActivityResultDispatcher;
import com.google.googlenav.android.AndroidGmmApplication;
import com.google.googlenav.android.AndroidGmmDelegate;
import com.google.googlenav.android.AndroidState;
import com.google.googlenav.android.BaseMapsActivity;
import com.google.googlenav.android.IntentHandler;
import com.google.googlenav.android.MapsActivityHost;
import com.google.googlenav.android.MultiTouchController;
import com.google.googlenav.android.SearchActions;
import com.google.googlenav.android.VoiceSearchResultHandler;
import com.google.googlenav.android.provider.SearchHistoryProvider;
import com.google.googlenav.suggest.android.SuggestProvider;
import com.google.googlenav.ui.android.AndroidView;
import com.google.googlenav.ui.view.android.AndroidViewFactory;
import com.google.googlenav.ui.view.android.ProgressDialogView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Main map screen. It times each kind of startup, builds the options menu from the menu items,
 * records queries in search history and adds the map view state to search requests.
 */
public class MapsActivity extends BaseMapsActivity implements MapsActivityHost, SearchActions
{
	/**
	 * Shared by all instances; onResume registers dockReceiver with it and onPause unregisters it.
	 */
	private static final IntentFilter dockFilter = new IntentFilter(Intent.ACTION_DOCK_EVENT);
	/**
	 * These timers are static, so they outlive any one instance: onCreate starts the cold or
	 * after-back timer, onRestart starts the hot one, and logStartup stops the one that matches
	 * startupType.
	 */
	private static final PerfTimer coldStartupTimer = new PerfTimer(new SystemClock(), "startup cold", "guif");
	private static final PerfTimer afterBackStartupTimer = new PerfTimer(new SystemClock(), "startup after back", "guir");
	private static final PerfTimer hotStartupTimer = new PerfTimer(new SystemClock(), "startup hot", "guis");
	/**
	 * Replaced on each onCreate; onPrepareOptionsMenu starts it and onMenuOpened stops it, timing
	 * how long the menu takes to open.
	 */
	private static PerfTimer menuOpenTimer;

	private static int instanceCount = 0;

	/**
	 * Set only in initialize, and true only when there was no saved instance state;
	 * recordStartupDuration processes the start intent only in that case.
	 */
	private boolean firstLaunch = false;
	private final BroadcastReceiver dockReceiver = new DockStateReceiver(this);
	/**
	 * Stays null until initialize runs, and onNewIntent ignores intents until then.
	 */
	private IntentHandler mapController;
	private AndroidView mapView;
	/**
	 * Snapshot of the state's menu items at the last build; null means the menu must be rebuilt on
	 * the next prepare.
	 */
	private List menuItems;
	private VoiceSearchResultHandler viewFactory;
	private SensorSource mapState;
	/**
	 * Set in onCreate and onRestart, and reset to NONE by onPause and logStartup, so a later
	 * logStartup stops no timer.
	 */
	private StartupType startupType = StartupType.STARTUP_TYPE_NONE;

	/**
	 * Runs either at once from onCreate or from StartupCallback once the locale is set. setupViews
	 * must come first so mapView and the view factory exist before the engine is initialized and
	 * the handlers are created.
	 */
	void initialize(Bundle savedInstanceState) {
		setDefaultKeyMode(Activity.DEFAULT_KEYS_SEARCH_LOCAL);
		setupViews();
		getMapEngine().init();
		viewFactory = new VoiceSearchResultHandler(this);
		firstLaunch = savedInstanceState == null;
		mapController = new IntentHandler(this, getMapEngine());
	}

	/**
	 * Each item id is its index in the menu items, and onOptionsItemSelected maps the id back to
	 * that position. menuItems keeps a snapshot so onPrepareOptionsMenu can tell when the list has
	 * changed.
	 */
	private void populateOptionsMenu(Menu menu) {

		// Clearing first keeps a rebuild from adding a second copy of each item under ids that are
		// already in use.
		menu.clear();
		// A new list is copied so that later changes to the state's list show up as differences
		// from this snapshot.
		menuItems = new ArrayList();
		for (Iterator it = getState().getMenuItems().iterator(); it.hasNext();) {
			menuItems.add((MenuItem2) it.next());
		}

		for (int i = 0; i < menuItems.size(); i++) {
			MenuItem2 c = (MenuItem2) menuItems.get(i);
			// Id i lets onOptionsItemSelected find the item again, and order is shifted by one;
			// for example, the item at index 3 with order 0 gets id 3 and order 1.
			MenuItem menuItem = menu.add(Menu.NONE, i, c.getOrder() + 1, c.getTitle());
			// Only the items matched below get an icon or a shortcut; any other item is shown with
			// just its title.
			if (c.equals(SettingsKeys.setting28)) {
				menuItem.setIcon(android.R.drawable.ic_menu_search);
				menuItem.setAlphabeticShortcut('s');
			} else if (c.equals(SettingsKeys.setting30)) {
				menuItem.setIcon(android.R.drawable.ic_menu_directions);
				menuItem.setAlphabeticShortcut('d');
			} else if (c.equals(SettingsKeys.setting38)) {
				// Enabled only while the map display has layers to restore; onPrepareOptionsMenu
				// refreshes this flag on each open.
				menuItem.setEnabled(getMapEngine().getMapDisplay().hasRestorableLayers());
				menuItem.setIcon(android.R.drawable.ic_menu_revert);
				menuItem.setAlphabeticShortcut('c');
			} else if (c.equals(SettingsKeys.setting29)) {
				menuItem.setIcon(2130837776);
			} else if (c.equals(SettingsKeys.setting37)) {
				menuItem.setIcon(android.R.drawable.ic_menu_mylocation);
				menuItem.setAlphabeticShortcut('0');
			} else if (c.equals(SettingsKeys.setting31) || c.equals(SettingsKeys.setting32)) {
				menuItem.setIcon(2130837775);
				menuItem.setAlphabeticShortcut('l');
			} else if (c.equals(SettingsKeys.setting40)) {
				menuItem.setIcon(2130837781);
				menuItem.setAlphabeticShortcut('m');
			}
		}
	}

	public static void onFocusGained(int value) {}

	private void clearOptionsMenu(Menu menu) {}

	/**
	 * Checks whether the given query is already in the search history.
	 *
	 * @param query the user's query
     */
	private boolean hasSearchHistory(String query)
	{
		Cursor cursor = null;

		// The finally block closes the cursor on both return paths.
		try
		{
      cursor =  getContentResolver().query(SearchHistoryProvider.SUGGESTIONS_URI,
          null,
				  "data1=?",
				  new String[] {query},
					"");
			// A null cursor counts as no history, so addToSearchHistory then only inserts.
			if (cursor != null && cursor.getCount() > 0) {
				return true;
			}
			else {
				return false;
			}
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
	}

	private void setupViews() {
		getWindow().setBackgroundDrawable(null);
		getWindow().getDecorView().setBackgroundDrawable(null);
		setContentView(R.layout.map_view);
		mapView = (AndroidView) findViewById(R.id.map_view);
		ComponentFactory.setInstance(new AndroidComponentFactory(this));
		mapView.setState(getState());
		mapState = SensorSource.getInstance();
		MapController mapEngine = getMapEngine();
		ViewFactory.setViewFactory(new AndroidViewFactory((ViewGroup) findViewById(R.id.gl_root_view), mapView));
		mapEngine.getOverlayController().updateIndicator();
		mapEngine.getScrollController().reset();
		mapEngine.getMapDisplay().restoreLayers();
		DistanceMeasurer.getInstance().setMapScreen(mapEngine);
		mapEngine.flushCache();
	}

	private AndroidGmmApplication getGmmApplication()
	{
		return (AndroidGmmApplication) getApplication();
	}

	/**
	 * Called from onResume, StartupCallback and ResumeCallback. The null checks cover the case
	 * where initialize has not run yet, so there is no view to attach or start.
	 */
	final void refreshView() {
		if (getMapView() != null) {
			getState().getAndroidView().attachView(getMapView());
		}

		getMapEngine().resumeMap();
		if (mapView != null) {
			mapView.requestFocus();
			mapView.startView();
		}

		getMapEngine().clearRoute();
	}

	private MapController getMapEngine()
	{
		return getState().getMapController();
	}

	/**
	 * Only acts when the action controller is waiting: it reattaches this activity to the state
	 * and brings the engine to the foreground.
	 */
	private void handlePendingSearch() {
		MapController mapEngine = getMapEngine();
		if (mapEngine.getActionController().isWaiting()) {
			getState().attachActivity(this);
			mapEngine.bringToForeground();
		}
	}

	@Override
	public MapsActivity getActivity()
	{
		return this;
	}

	@Override
	public String getIntentType(Intent intent)
	{
		return intent.resolveType(getContentResolver());
	}

	@Override
	public void cancelNotification(int code) {
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(code);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addToSearchHistory(String query) {
		// Null becomes an empty string; ASCII-only queries keep their case and others are
		// lowercased, then the result is trimmed. For example, " Café " becomes "café".
		query = query == null ? "" : TextUtil.isAsciiOnly(query) ? query : query.toLowerCase();
		query = query.trim();

		// Deleting any match before inserting leaves exactly one row for the query, freshly
		// inserted.
		if (hasSearchHistory(query))
		{
		  // Delete the existing entry before the query is inserted again.
		  getContentResolver().delete(SearchHistoryProvider.SUGGESTIONS_URI,
		      "data1=?",
		      new String[] {query});
		}

		// Add query to search history.
    ContentValues values = new ContentValues();
    values.put("data1", query);
    getContentResolver().insert(SearchHistoryProvider.SUGGESTIONS_URI, values);
	}

	@Override
	public void showFriendsLayer(LayerManager layerManager) {
		// With no transit layer, falls back to showFriends. Otherwise the layer is moved to the top
		// only if it isn't there already.
		FriendsLayer layer = layerManager.getFirstTransitLayer();
		if (layer == null) {
			showFriends();
		} else if (layer != layerManager.getTopLayer()) {
			layerManager.setTopLayer((AbstractItemPanel) layer);
		}
	}

	@Override
	public void displayViewWith(LayerManager layerManager, ProgressDialogView progressView) {
		layerManager.onResult(7, -1, progressView);
	}

	@Override
	public void showFriends() {
		getMapEngine().setVisible(true);
	}

	@Override
	public void performSearch(String query) {
		getMapEngine().search(query, 2, 7, -1, getState().getMapView().getViewState(), "100", null, 5, null, null);
	}

	@Override
	public void showPublicUpdatesLayer(LayerManager layerManager) {
		// With no search layer, the engine opens one. Otherwise the layer is moved to the top only
		// if it isn't there already.
		PublicUpdatesLayer layer = layerManager.getFirstSearchLayer();
		if (layer == null) {
			getMapEngine().cancel();
		} else if (layer != layerManager.getTopLayer()) {
			layerManager.setTopLayer(layer);
		}
	}

	/**
	 * Returns the global application state object.
	 *
	 * @return the global application state
	 */
	@Override
	public AndroidState getState()
	{
		// Assumes the application is an AndroidGmmApplication whose delegate is an
		// AndroidGmmDelegate; otherwise the casts throw ClassCastException.
		return ((AndroidGmmDelegate) getGmmApplication().getDelegate()).getState();
	}

	@Override
	public boolean isLocalQuery(String query) {
		// A true result means the query was handled by selecting a matching name in the first
		// transit layer; false means there is no such layer.
		FriendsLayer layer = getMapEngine().getMapDisplay().getFirstTransitLayer();
		if (layer != null) {
			layer.selectByName(query);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reports the result of processing the start intent; 0 when there was none or it failed.
	 */
	public void recordStartupDuration() {
		// firstLaunch is set only by initialize, so mapController is never null when it is used
		// below.
		int code = 0;
		if (firstLaunch) {
			code = mapController.processStartIntent();
			if (code == -1 || code == -2) {
				code = 0;
			}
		}
		NavSettings.getInstance().sendIntMessage(code);
	}

	public void clearMenuCache() {
		menuItems = null;
	}

	@Override
	public AndroidView getMapView() {
		return mapView;
	}

	/**
	 * Returns the current map center, span and zoom level in a bundle.
	 */
	public Bundle saveMapState()
	{
		Bundle viewStateBundle = new Bundle();
		MapView mapView = getState().getMapView();
		GeoPoint center = mapView.getCenter();
		viewStateBundle.putInt("centerLatitude", center.getLatitude());
		viewStateBundle.putInt("centerLongitude", center.getLongitude());
		viewStateBundle.putInt("latitudeSpan", mapView.getTileSpan());
		viewStateBundle.putInt("longitudeSpan", mapView.getRotationAngle());
		viewStateBundle.putInt("zoomLevel", mapView.getZoom().getLevel());
		return viewStateBundle;
	}

	public void logStartup() {
		// Stops only the timer for the current startup kind; for NONE, as after a pause, nothing
		// is stopped.
		switch (startupType)
		{
		case STARTUP_TYPE_COLD:
			coldStartupTimer.stop();
			break;
		case STARTUP_TYPE_AFTER_BACK:
			afterBackStartupTimer.stop();
			break;
		case STARTUP_TYPE_HOT:
			hotStartupTimer.stop();
			break;
		default:
			break;
		}
		startupType = StartupType.STARTUP_TYPE_NONE;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// The dispatcher sees each result before the superclass handles it.
		ActivityResultDispatcher.getInstance().onActivityResult(requestCode, resultCode, intent);
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Handle a configuration change
	 *
	 * @param newConfig the config change information
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		if (mapView != null)
		{
			mapView.resumeView();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// isCreated is checked before AndroidGmmDelegate.create below. Checking after create would
		// make every startup count as after-back.
		startupType =
				AndroidGmmDelegate.isCreated() ? StartupType.STARTUP_TYPE_AFTER_BACK : StartupType.STARTUP_TYPE_COLD;
		switch (startupType) {
			case STARTUP_TYPE_COLD:
				coldStartupTimer.start();
				break;
			case STARTUP_TYPE_AFTER_BACK:
				afterBackStartupTimer.start();
				break;
			default:
				break;
		}
		super.onCreate(savedInstanceState);

		AndroidGmmDelegate.create(getApplication());

		// The activity is attached before the locale is set, so the startup callback runs against
		// state that already knows this activity.
		getState().attachActivity(this);
		getState().initProviders();

		MultiTouchController.getInstance().checkPackageFeatures(getPackageManager());

		// Set up the application state; the callback finishes initializing the activity.
		StartupCallback startupCallback = new StartupCallback(this, savedInstanceState);
		getState().setLocale(getResources().getConfiguration().locale, startupCallback);

		ActivityResultDispatcher.initialize(this);
		menuOpenTimer = new PerfTimer("menu open", "mo");

		// Same guard as in onResume and onPause; while login is needed or the state is not loaded,
		// initialization is left to StartupCallback.
		if (!getState().needsLogin() && getState().isLoaded()) {
			initialize(savedInstanceState);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		populateOptionsMenu(menu);
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// The map view stays stopped while the menu is open, and onPanelClosed refreshes it.
		if (mapView != null) {
			mapView.stopView();
		}
		boolean opened = super.onMenuOpened(featureId, menu);
		menuOpenTimer.stop();
		clearOptionsMenu(menu);
		return opened;
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		if (mapController != null) {
			getState().attachActivity(this);

			String action = intent.getAction();
			int flags = intent.getFlags();
			if (!Intent.ACTION_MAIN.equals(action) && ((0x100000 & flags) == 0)) {

				// Handle the Intent unless it is a main intent or was launched from history.
				super.onNewIntent(intent);
				// setIntent makes getIntent return the new intent before processStartIntent is
				// called to handle it.
				setIntent(intent);
				mapController.processStartIntent();
			} else {
				// For a main intent or one from history, the current intent is kept: layers are
				// reset and any pending search is resumed.
				getMapEngine().getMapDisplay().resetLayers();
				handlePendingSearch();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		int commandCount = getState().getMenuItems().size();
		// If the menu items changed since the menu was built, the id can be out of range. It is
		// logged and ignored, and the item still counts as handled.
		if (id >= 0 && id < commandCount) {
			MenuItem2 command = (MenuItem2) getState().getMenuItems().get(id);
			MapController mapEngine = getMapEngine();
			mapEngine.handleMenuItem(command, getState().getAndroidView());
		} else {
			Logger.log(
					"onOptionsItemSelected",
					new IllegalStateException("item: " + id + item.getTitle() + " command count: " + commandCount));
		}
		// Returns true even for an out-of-range id, so the selection never falls through to
		// default handling.
		return true;
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		super.onOptionsMenuClosed(menu);
		clearOptionsMenu(null);
	}

	@Override
	public void onPanelClosed(int featureId, Menu menu) {
		if (mapView != null) {
			mapView.refreshView();
		}
		super.onPanelClosed(featureId, menu);
		// Undoes the setNavigating(true) made in onPrepareOptionsMenu.
		getMapEngine().setNavigating(false);
	}

	@Override
	public void onPause() {
		// Resetting here means a pause in the middle of startup keeps the pending startup timer
		// from being stopped later.
		startupType = StartupType.STARTUP_TYPE_NONE;
		super.onPause();

		// Done before the loaded check, so every registration made in onResume is undone whatever
		// the state.
		unregisterReceiver(dockReceiver);

		if (!getState().needsLogin() && getState().isLoaded()) {
			if (getMapEngine() != null) {
				getMapEngine().pause();
				// isFinishing tells save whether the activity is going away for good or only
				// pausing.
				getMapEngine().save(isFinishing());
				getMapEngine().onResumeCheck();
			}

			if (mapView != null) {
				mapView.pauseView();
			}

			if (mapState != null) {
				mapState.pause();
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menuOpenTimer.start();
		getMapEngine().setNavigating(true);
		List menuItemList = getState().getMenuItems();
		if ((menuItems == null) || (menuItemList.size() != menuItems.size()) || (menu.size() != menuItems.size())) {
			populateOptionsMenu(menu);
		} else {
			int itemCount = menuItemList.size();
			for (int i = 0; i < itemCount; i++) {
				MenuItem2 c = (MenuItem2) menuItemList.get(i);
				if (!c.equals(menuItems.get(i))) {
					populateOptionsMenu(menu);
					break;
				} else if (SettingsKeys.setting38.equals(c)) {
					MenuItem item = menu.findItem(i);
					if (item == null) {
						populateOptionsMenu(menu);
						break;
					}
					item.setEnabled(getMapEngine().getMapDisplay().hasRestorableLayers());
				}
			}
		}
		return true;
	}

	@Override
	protected void onRestart() {
		// onRestart runs only for an activity that was stopped, so its startup is timed as hot.
		startupType = StartupType.STARTUP_TYPE_HOT;
		hotStartupTimer.start();
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();

		registerReceiver(dockReceiver, dockFilter);

		// After a locale change, ResumeCallback refreshes the view once the new locale is applied.
		if (getState().isLocaleChanged()) {
			ResumeCallback resumeCallback = new ResumeCallback(this);
			getState().setLocale(getResources().getConfiguration().locale, resumeCallback);
		}
		if (!getState().needsLogin() && getState().isLoaded()) {
			refreshView();
			if (mapState != null) {
				mapState.resume();
			}
		}
	}

	/**
	 * Updates the map engine when the window gains or loses focus.
	 */
	@Override
	public final void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The engine is marked as navigating while the window has no focus, as when a dialog or
		// menu covers it.
		getMapEngine().setNavigating(!hasFocus);
		if (hasFocus) {
			onFocusGained(1);
		}
	}

	@Override
	public void startSearch(String initialQuery, boolean selectInitialQuery, Bundle appSearchData,
			boolean globalSearch)
	{
		SuggestProvider.setQueryReady();
		// Save the map location, span and zoom level.
		Bundle viewStateBundle = saveMapState();
		// putAll runs after the map state is saved, so caller keys with the same names replace the
		// map values.
		if (appSearchData != null)
		{
			viewStateBundle.putAll(appSearchData);
		}
		super.startSearch(initialQuery, selectInitialQuery, viewStateBundle, globalSearch);
	}
}
