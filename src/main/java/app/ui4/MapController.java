package app.ui4;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import app.browser2.AbstractItemPanel;
import app.browser2.DetailView;
import app.browser2.LayerManager;
import app.browser2.LayerView;
import app.browser2.QuizScreen;
import app.layers.LayerModel;
import app.core.AppContext;
import app.geo.CameraUpdate;
import app.geo.GeoPoint;
import app.input.CanvasHost;
import app.input.KeyPress;
import app.input.MenuItem2;
import app.input.MotionSample;
import app.io.Storage;
import app.handlers.TermsManager;
import app.locationhistory.BuzzTermsSetting;
import app.locationhistory.LocationUpdater;
import app.locationhistory.SyncManager;
import app.map.LocationCodec;
import app.map.MapSession;
import app.map.MapView;
import app.map.TrafficService;
import app.net.BaseRequest;
import app.net.EventBus;
import app.model.ExternalServices;
import app.model.DirectionsRoute;
import app.model.EndpointPair;
import app.model.EventQueue;
import app.model.LifecycleListener;
import app.model.PlaceRouteHandler;
import app.model.RestrictionManager;
import app.model.Route;
import app.model.RouteDirections;
import app.model.RouteLeg;
import app.model.RouteListener;
import app.model.RouteListListener;
import app.suggest.SuggestManager;
import app.model.RouteListRequest;
import app.model.RouteStore;
import app.model.StateManager;
import app.model.TaskDispatcher;
import app.model.Waypoint;
import app.overlay.Overlay;
import app.provider.DataProvider;
import app.settings.LocationManager2;
import app.settings.TaskListener;
import app.tags.ProtoMessage;
import app.tasks2.DelayedTask;
import app.tasks2.TaskRunner;
import app.ui3.BackStack;
import app.ui3.BaseNavState;
import app.ui3.MainController;
import app.ui3.Result;
import app.ui3.ValueListener;
import app.voicesearch.ServerControlledParameters;
import callbacks.MapCallbacks;
import com.google.googlenav.ui.android.ViewHostAdapter;
import model.Item;
import photocache.ImageLoader;
import photocache.PhotoManager;
import routes.RoutePath;
import store.StarManager;
import store.StarringService;
import store.SyncService;
import ui.ProgressStyle;

/**
 * The controller of the map screen. It owns the map's collaborators, which the platform's
 * ScreenFactory supplies, keeps the screen state (visibility, navigation, status text, the
 * overlay message, the screen stack and the back stack of Result actions) and hands requests on
 * to the navigator, the layer display and the location overlay. Model classes see it as their
 * app.model.MainController.
 */
public class MapController implements app.model.MainController, TaskListener {

  /** Storage record of the start time of the last session, 8 bytes. */
  private static final String SESSION_KEY = "session_start";

  /** Storage record set once the terms of service were accepted. */
  private static final String TERMS_KEY = "terms_accepted";

  /** Photo cache entries of the navigator's screens. */
  private static final int PHOTO_CACHE_SIZE = 32;

  private final ScreenFactory factory;
  private final MapView mapView;
  private final LocationManager2 locationManager;
  private final MapCallbacks callbacks;
  private final TaskRunner taskRunner;

  /** UI events of the model classes, run on the UI thread. */
  public final EventQueue eventBus;

  /** Layer stack shown on the map; set when the layers are wired. */
  public LayerManager mapDisplay;

  /** Screens and dialogs over the map. */
  public final MainController navigator;

  /** Loader of the friends overlay, started with the screen; null without one. */
  public LifecycleListener overlayLoader;

  private final LocationOverlay overlayController;
  private final PanController scrollController;
  private final NavigationView2 scrollable;
  private final ExternalServices sharing;
  private final PlaceRouteHandler actionController;
  private final StarringService starService;
  private final MapOverlay zoomControls;
  /** Where routing and the place features are offered; the lists load at init(). */
  private final RestrictionManager restrictions = new RestrictionManager();
  /** The request startTask showed progress for, until it is cancelled or ends. */
  private BaseRequest runningTask;
  private final BackStack backStack = new BackStack();

  /** DetailViews shown over the map; the last is the active one. */
  private final Vector screens = new Vector();

  /** Routes opened in this session, with the index of the current one. */
  private final Vector routes = new Vector();
  private int position;

  /** Keys (layer ids) shown on the map. */
  private final Vector keys = new Vector();

  /** Points recorded while tracking, in arrival order. */
  private final Vector trackPoints = new Vector();

  private final long sessionStart;
  private long previousSessionStart;

  private String statusText;
  private String overlayLabel;
  private Overlay overlay;
  private long overlayStart;
  private boolean overlayVisible;

  private boolean initialized;
  private boolean visible;
  private boolean paused;
  private boolean navigating;
  private boolean layersActive;
  private boolean searchUsed;
  private boolean settingsChanged;
  private boolean loading;
  private int routeMode;
  private int hint;
  private RouteStore route;
  private final Hashtable softKeys = new Hashtable();
  private DelayedTask overlayTimer;
  /** The map screen's soft keys and commands (OptionsMenu); made at the first init. */
  private SelectionTracker menu;

  public MapController(ScreenFactory factory, MapView mapView, LocationManager2 locationManager) {
    this.factory = factory;
    this.mapView = mapView;
    this.locationManager = locationManager;
    this.sessionStart = System.currentTimeMillis();
    this.previousSessionStart = readSessionStart();
    this.callbacks = factory.createMapCallbacks();
    this.taskRunner = factory.createTaskRunner();
    this.eventBus = new EventQueue(this, callbacks);
    this.overlayController = new LocationOverlay(locationManager, this, mapView);
    locationManager.addListener(this);
    this.scrollController = factory.createController(mapView);
    this.scrollable = factory.createNavigationView();
    scrollable.setRouteListener(new TrafficService(60000L, taskRunner));
    // The zoom in/out touch targets over the map; createOverlays() shows them.
    this.zoomControls = factory.createMapOverlay(mapView, this);
    // The overlay tiles (traffic and registered rows) are drawn over the map tiles, and the view
    // is redrawn when a tile image arrives.
    mapView.addTileFilter(scrollable);
    if (callbacks instanceof CanvasHost) {
      mapView.addRenderer((CanvasHost) callbacks);
    }
    this.sharing = factory.createExternalServices();
    PhotoManager photos = new PhotoManager(callbacks, taskRunner, false, PHOTO_CACHE_SIZE);
    this.navigator = factory.getOrCreateScreen(mapView, locationManager, false, backStack, this,
        eventBus, overlayController, photos);
    this.actionController = new PlaceRouteHandler(locationManager, mapView, overlayController,
        this);
    // The starred places, kept in sync with the server through the navigator.
    this.starService = new StarManager(navigator, new SyncService(navigator));
    SuggestManager.initialize(mapView, locationManager, starService, taskRunner);
    // The layer stack over the map, wired last: it reads the collaborators above.
    SyncManager sync = new SyncManager(callbacks, taskRunner);
    // The friends' terms, asked once the user signs in to show the friends: accepted, they start
    // the friends updater, whose results the map shows as a search's.
    TermsManager terms = TermsManager.getInstance(callbacks, navigator, this);
    LocationUpdater friends = new LocationUpdater(mapView, sync, taskRunner, new SearchListener());
    StateManager.getInstance().registerState(terms);
    terms.attach(friends);
    this.mapDisplay = new LayerManager(this, mapView, scrollable, locationManager, sync,
        friends, callbacks, overlayController, photos,
        new PhotoManager(callbacks, taskRunner, false, PHOTO_CACHE_SIZE),
        new ImageLoader(PHOTO_CACHE_SIZE, callbacks), navigator, new MapSession(),
        terms, BuzzTermsSetting.create(callbacks, navigator, this), factory.createLayerChangeListener(),
        taskRunner);
  }

  /**
   * The start of the session before this one, from storage; 0 for the first session.
   */
  private static long readSessionStart() {
    byte[] data = AppContext.getInstance().getStorage().get(SESSION_KEY);
    long value = 0;
    if (data != null && data.length == 8) {
      for (int i = 0; i < 8; i++) {
        value = (value << 8) | (data[i] & 0xFF);
      }
    }
    return value;
  }

  private void writeSessionStart() {
    byte[] data = new byte[8];
    long value = sessionStart;
    for (int i = 7; i >= 0; i--) {
      data[i] = (byte) value;
      value >>>= 8;
    }
    getStorage().put(SESSION_KEY, data);
  }

  /**
   * Records that the user accepted the terms of service.
   */
  public static void acceptTerms() {
    Storage storage = AppContext.getInstance().getStorage();
    storage.put(TERMS_KEY, new byte[] {1});
    storage.save();
  }

  /**
   * Starts the session: records its start, starts the location overlay and the navigator.
   */
  public void init() {
    if (initialized) {
      return;
    }
    initialized = true;
    writeSessionStart();
    // Loads the stored region lists of the three restriction categories and asks for fresh ones.
    restrictions.apply(new int[] {0, 1, 2});
    if (overlayLoader != null) {
      overlayLoader.onStart();
    }
    // The map screen's own listener of the sign-in's start, stop and resume.
    StateManager.getInstance().setFallback(new ScreenListener(this));
    navigator.start();
    // Start-up is over: the queued background tasks (the first location start among them) run.
    TaskDispatcher.startTaskThread();
    if (menu == null) {
      // The server's capabilities (the layers commands) rebuild the commands when they change.
      OptionsMenu commands = new OptionsMenu(AppContext.getInstance().isCompactMode(), false);
      ServerControlledParameters.setListener(commands);
      menu = new SelectionTracker(this, callbacks, commands);
    }
    // The menu soft key lists every command.
    menu.update(null, SettingsKeys.setting06, menu.getBehavior(), null);
  }

  /** Restarts the map runner once the strings are loaded; the activity's initialize runs init. */
  public void start() {
    resumeMap();
  }

  // ---- collaborators

  public MapView getMapView() {
    return mapView;
  }

  public LayerManager getMapDisplay() {
    return mapDisplay;
  }

  public MainController getNavigator() {
    return navigator;
  }

  public LocationOverlay getOverlayController() {
    return overlayController;
  }

  public PanController getScrollController() {
    return scrollController;
  }

  public MapOverlay getZoomControls() {
    return zoomControls;
  }

  public NavigationView2 getScrollable() {
    return scrollable;
  }

  public ExternalServices getSharing() {
    return sharing;
  }

  /** The platform callbacks the map runs its work and messages through. */
  public MapCallbacks getConnection() {
    return callbacks;
  }

  public RestrictionManager getPointerDispatcher() {
    return restrictions;
  }

  public PlaceRouteHandler getActionController() {
    return actionController;
  }

  public StarringService getStarService() {
    return starService;
  }

  public Storage getStorage() {
    return AppContext.getInstance().getStorage();
  }

  public LocationManager2 getLocationSource() {
    return locationManager;
  }

  /**
   * The back stack of Result actions that screens push and the map screen runs.
   */
  public BackStack getDialogHolder() {
    return backStack;
  }

  /**
   * The current map view, encoded as the scope of a route request.
   */
  public ProtoMessage getRouteScope() {
    return LocationCodec.encodeLocated(mapView.getCenter(), mapView.getTileSpan(),
        mapView.getRotationAngle(), mapView.getZoom().getLevel());
  }

  public long getSessionStart() {
    return sessionStart;
  }

  public long getPreviousSessionStart() {
    return previousSessionStart;
  }

  // ---- life cycle

  /** Period of the location overlay's animation tick, in milliseconds. */
  private static final long TICK_MILLIS = 100L;

  public void resumeMap() {
    paused = false;
    mapView.resumeUpdates();
    callbacks.resume();
    locationManager.startAll();
    if (overlayTimer == null) {
      overlayTimer = new DelayedTask(taskRunner, new OverlayUpdateTask(this));
      overlayTimer.setDelay(TICK_MILLIS);
      overlayTimer.setPeriod(TICK_MILLIS);
      overlayTimer.submit();
    }
    invalidate();
  }

  public void pause() {
    paused = true;
    mapView.suspendUpdates();
    callbacks.pause();
    locationManager.stopAll();
    cancelTimer();
  }

  /**
   * Stops what the map screen runs: following the location and the pending actions.
   */
  public void stop() {
    if (runningTask != null) {
      runningTask.setCancelled();
      runningTask = null;
    }
    cancelFollow();
    loading = false;
    backStack.clear();
  }

  /**
   * Saves the map view; a finishing activity also saves the layers and flushes storage.
   */
  public void save(boolean finishing) {
    mapView.saveViewState();
    writeSessionStart();
    if (finishing) {
      if (mapDisplay != null) {
        mapDisplay.saveAllLayers();
      }
      getStorage().save();
    }
  }

  /**
   * Marks the settings for a check when the screen comes back.
   */
  public void onResumeCheck() {
    settingsChanged = true;
  }

  /**
   * Applies changed settings (such as a new locale) to the screen.
   */
  public void checkSettingsChange() {
    settingsChanged = false;
    if (mapDisplay != null) {
      mapDisplay.reloadLayers();
    }
    refreshMenu();
    invalidate();
  }

  /**
   * The '*' key over the map's layers: opens the starred list, as the starred places item does.
   */
  public void dispose() {
    navigator.showAbout(starService, mapDisplay);
  }

  /**
   * Drops the screen's state: screens, routes, keys, messages and cached tiles. The application's
   * end calls it with false; the flag is not read.
   */
  public void destroy(boolean finishing) {
    stop();
    screens.removeAllElements();
    routes.removeAllElements();
    keys.removeAllElements();
    overlay = null;
    statusText = null;
    mapView.flushTiles();
    cancelTimer();
    initialized = false;
  }

  /**
   * Starts a new session, as after the user signed in again.
   */
  public void resetSession() {
    previousSessionStart = 0;
    backStack.clear();
    trackPoints.removeAllElements();
    writeSessionStart();
  }

  /**
   * Frees what the open screens hold before a request from outside (an intent) takes over.
   */
  public void releaseResources() {
    clearBackStack();
    overlay = null;
    overlayVisible = false;
    statusText = null;
  }

  public void flushCache() {
    mapView.flushTiles();
  }

  public void endSession() {
    save(true);
  }

  /**
   * Shows the public updates, as the layers panel and a public updates link ask when none are
   * shown: the public updates layer opens on the map.
   */
  public void cancel() {
    if (mapDisplay != null) {
      mapDisplay.addSearchResultsLayer();
    }
  }

  // ---- drawing

  public void post(Runnable runnable) {
    callbacks.post(runnable);
  }

  public boolean canPaint() {
    return visible && !paused && initialized;
  }

  /**
   * Asks for the map to be drawn again, unless it cannot be drawn now.
   */
  public void invalidate() {
    if (canPaint()) {
      callbacks.clear();
    }
  }

  public void refresh() {
    if (mapDisplay != null) {
      mapDisplay.reloadLayers();
    }
    invalidate();
  }

  /**
   * Shows or hides the friends on the map: shown, a friends search is posted, whose result opens
   * the friends layer and runs its pending action; hidden, the friends layer closes.
   */
  public void setVisible(boolean shown) {
    if (mapDisplay != null) {
      mapDisplay.setOverlayActive(shown);
      if (shown) {
        search("", 7, 0, -1, null, "100", null, 0, null, null);
      } else if (mapDisplay.getFirstTransitLayer() != null) {
        mapDisplay.removeAndHideLayer(mapDisplay.getFirstTransitLayer());
      }
    }
  }

  /**
   * True while navigation (or another activity) covers the map.
   */
  public void setNavigating(boolean navigating) {
    this.navigating = navigating;
    if (!navigating) {
      invalidate();
    }
  }

  public boolean isNavigating() {
    return navigating;
  }

  /**
   * Shows the map type: 0 map, 1 satellite, 2 terrain; the tile stores load the tiles of its type.
   * False for any other type, which leaves the map as it is.
   */
  public boolean setMapType(int type) {
    if (type < 0 || type > 2) {
      return false;
    }
    CameraUpdate view = mapView.getViewState();
    if (view.getMode() != type) {
      mapView.setViewState(new CameraUpdate(view.getCenter(), view.getZoom(), type));
      invalidate();
    }
    return true;
  }

  /** The map type shown: 0 map, 1 satellite, 2 terrain. */
  public int getMapType() {
    return mapView.getViewState().getMode();
  }

  public boolean isPlatformReady() {
    return initialized && !paused;
  }

  // ---- map view

  /**
   * Puts the map at the center, as a link or a layer asks: no later fix moves it.
   */
  public void setCenter(GeoPoint center) {
    cancelFollow();
    mapView.centerOn(center);
    markSearchUsed();
    invalidate();
  }

  public void setZoom(int level) {
    mapView.setZoomLevel(level);
    invalidate();
  }

  /**
   * Zooms so that the span, in microdegrees, fits the map.
   */
  public void setViewport(int latitudeSpan, int longitudeSpan) {
    mapView.zoomAt(latitudeSpan, longitudeSpan);
    invalidate();
  }

  /**
   * Moves the map to the target; follow keeps it on the location as it moves, else the location
   * overlay stops following it.
   */
  public void animateTo(GeoPoint target, boolean follow) {
    if (!follow) {
      cancelFollow();
    }
    mapView.centerOn(target);
    invalidate();
  }

  /**
   * Shows points first to last of the given points: centres on their middle and zooms to their
   * span plus margin percent.
   */
  public void animateRange(GeoPoint[] points, int first, int last, int margin) {
    if (points == null || points.length == 0) {
      return;
    }
    last = Math.min(last, points.length - 1);
    int minLat = Integer.MAX_VALUE;
    int maxLat = Integer.MIN_VALUE;
    int minLng = Integer.MAX_VALUE;
    int maxLng = Integer.MIN_VALUE;
    for (int i = Math.max(first, 0); i <= last; i++) {
      minLat = Math.min(minLat, points[i].getLatitude());
      maxLat = Math.max(maxLat, points[i].getLatitude());
      minLng = Math.min(minLng, points[i].getLongitude());
      maxLng = Math.max(maxLng, points[i].getLongitude());
    }
    if (minLat > maxLat) {
      return;
    }
    mapView.centerOn(new GeoPoint((minLat + maxLat) / 2, (minLng + maxLng) / 2));
    mapView.zoomAt((int) ((long) (maxLat - minLat) * (100 + margin) / 100),
        (int) ((long) (maxLng - minLng) * (100 + margin) / 100));
    invalidate();
  }

  public void selectNode(GeoPoint point) {
    setCenter(point);
  }

  /**
   * Shows the point and its lines as the map's selection.
   */
  public void showLocation(GeoPoint point, String[] lines) {
    setCenter(point);
    setStatusText(lines == null || lines.length == 0 ? null : lines[0]);
  }

  public void selectEntryWith(GeoPoint point, ValueListener listener) {
    selectNode(point);
  }

  /**
   * The map moves away from the location: the location overlay no longer keeps it there.
   */
  public void cancelFollow() {
    overlayController.stopAlerts();
  }

  /**
   * Centres on the location again after the user moved the map away.
   */
  public void rewind() {
    GeoPoint location = locationManager.getBestLocation();
    if (location != null) {
      animateTo(location, true);
    }
  }

  public void addGeoPoint(GeoPoint point) {
    trackPoints.addElement(point);
    invalidate();
  }

  public void setRouteMode(int mode) {
    routeMode = mode;
  }

  public boolean isRouting() {
    return routeMode != 0;
  }

  public void onRouteEnd() {
    routeMode = 0;
    invalidate();
  }

  public void markSearchUsed() {
    searchUsed = true;
  }

  /**
   * Nothing put the map anywhere yet (no search ran, no link or layer centred it, no layers were
   * restored), so the first fix may move the map to the location.
   */
  public boolean canShowLayers() {
    return !searchUsed && !layersActive;
  }

  // ---- layers

  public void setLayersActive(boolean active) {
    layersActive = active;
  }

  /** Shows or hides the traffic drawn over the map tiles. */
  public void setTrafficShown(boolean shown) {
    scrollable.setNightMode(shown);
    invalidate();
  }

  /** True while traffic is shown. */
  public boolean isTrafficShown() {
    return scrollable.isActive();
  }

  public void updateMapState() {
    refreshMenu();
    invalidate();
  }

  public void updateGpsState() {
    overlayController.updateIndicator();
  }

  public void updateLocationState() {
    overlayController.updatePosition();
  }

  /**
   * A fix of the map's location providers: while the map screen runs, the location overlay
   * centres the map on the first one and keeps it on the later ones while it follows.
   */
  public void onLocationResult(GeoPoint old, LocationManager2 source) {
    if (isPlatformReady()) {
      updateLocationState();
    }
  }

  /**
   * A provider's status leaves the map as it is.
   */
  public void onCodeResult(int code, LocationManager2 source) {
  }

  public void attach(AbstractItemPanel layer) {
    if (mapDisplay != null) {
      mapDisplay.addAndShowLayer(layer, false);
    }
  }

  public void collapse() {
    overlayVisible = false;
    invalidate();
  }

  public boolean isOverlayVisible() {
    return overlayVisible;
  }

  public void openItem(RouteListRequest request, int ttl) {
    if (mapDisplay != null) {
      mapDisplay.showLayerItem(request, ttl);
    }
  }

  public QuizScreen openView(RouteListRequest request, boolean interrupt) {
    return mapDisplay == null ? null : mapDisplay.addRouteLayer(request, interrupt);
  }

  public LayerView openProvider(DataProvider provider, boolean delay) {
    return mapDisplay == null ? null : mapDisplay.addPlaceLayer((LayerModel) provider, delay);
  }

  /**
   * Opens the feature of a layer at the point, as a link from outside asks: the feature shows
   * collapsed in a view of its layer, which fetches its details.
   */
  public void showLayerItem(String layerId, String featureId, GeoPoint point, String title) {
    addKey(layerId);
    setCenter(point);
    setStatusText(title);
    if (mapDisplay != null) {
      mapDisplay.addPhotoLayer(new RouteLeg(layerId, title, point, featureId), false);
    }
  }

  private void addKey(String key) {
    if (key != null && !keys.contains(key)) {
      keys.addElement(key);
    }
  }

  public boolean hasKey(String key) {
    return keys.contains(key);
  }

  public void removeKey(String key) {
    keys.removeElement(key);
    invalidate();
  }

  /**
   * Moves the key to the top of the shown keys.
   */
  public void renameKey(String key) {
    keys.removeElement(key);
    addKey(key);
  }

  public void openKey(String key) {
    addKey(key);
    setStatusText(key);
  }

  // ---- screens and routes

  public void pushScreen(DetailView screen) {
    screens.addElement(screen);
  }

  public Vector getScreens() {
    return screens;
  }

  /**
   * The navigator's active screen, null when none is.
   */
  public BaseNavState getActiveScreen() {
    return navigator.getActiveScreen();
  }

  public void closeScreen() {
    if (!screens.isEmpty()) {
      screens.removeElementAt(screens.size() - 1);
    }
    invalidate();
  }

  public void clearBackStack() {
    backStack.clear();
  }

  /**
   * Forgets the screens below the active one.
   */
  public void clearHistory() {
    DetailView active = screens.isEmpty() ? null : (DetailView) screens.lastElement();
    screens.removeAllElements();
    if (active != null) {
      screens.addElement(active);
    }
  }

  /** The map is shown, no longer covered: it is drawn again. */
  public void bringToForeground() {
    visible = true;
    setNavigating(false);
  }

  public void addItem(RouteDirections item) {
    if (!routes.contains(item)) {
      routes.addElement(item);
    }
  }

  public void updateItem(RouteDirections item) {
    int i = routes.indexOf(item);
    if (i == -1) {
      addItem(item);
    } else {
      routes.setElementAt(item, i);
    }
  }

  public void removeItem(RouteDirections item) {
    int i = routes.indexOf(item);
    if (i != -1) {
      routes.removeElementAt(i);
      if (i < position) {
        position--;
      }
      if (position >= routes.size()) {
        position = Math.max(0, routes.size() - 1);
      }
    }
  }

  public boolean hasNext() {
    return position + 1 < routes.size();
  }

  /**
   * Makes the route the current one and opens it. A route that the server has not answered yet
   * is first sent, and shown once its reply is read. One without an end, or with my location (the
   * empty waypoint) for one, as a link gives it, goes through the directions form first.
   */
  public void focusItem(RouteDirections item) {
    Waypoint here = Waypoint.getEmpty();
    if (item.getStage() == -1 && (item.getHead() == null || item.getHead() == here
        || item.getTail() == null || item.getTail() == here)) {
      navigator.getControllers().getTablePanel().acceptRequest(item);
      return;
    }
    addItem(item);
    position = routes.indexOf(item);
    if (item.getStage() == -1) {
      EventBus.getInstance().post(new DirectionsTask(item));
    } else {
      openItem(item);
    }
  }

  /**
   * A route with trips is opened; otherwise its status shows, and the directions form takes the
   * route back so its places can be changed.
   */
  void showDirections(RouteDirections item) {
    if (item.getLegCount() > 0) {
      openItem(item);
    } else {
      openKey(item.getStatusText());
      navigator.playItem(item);
    }
  }

  /**
   * Bus task of a directions request: every call is handed on to the route, and the route is
   * shown on the UI thread once its reply is read.
   */
  private final class DirectionsTask extends BaseRequest {
    private final RouteDirections route;

    DirectionsTask(RouteDirections route) {
      this.route = route;
    }

    public int getMessageType() {
      return route.getMessageType();
    }

    public void write(DataOutput out) throws IOException {
      route.write(out);
    }

    public boolean read(DataInput in) throws IOException {
      return route.read(in);
    }

    public void onComplete() {
      route.onComplete();
      post(new Runnable() {
        public void run() {
          showDirections(route);
        }
      });
    }

    public boolean isForeground() {
      return route.isForeground();
    }

    public boolean isCancelled() {
      return route.isCancelled();
    }

    public void setCancelled() {
      route.setCancelled();
    }
  }

  public void openItem(RouteDirections item) {
    navigator.openRoute(item);
  }

  public void playItem(RouteDirections item) {
    focusItem(item);
  }

  public boolean isLoading() {
    return loading;
  }

  public void showAlternatives(RouteDirections item) {
    navigator.setFooterRoute(item);
  }

  public void showVariants(RouteDirections item) {
    navigator.showTableRoute(item);
  }

  public DetailView getInfo(RouteDirections item) {
    return mapDisplay == null ? null : mapDisplay.addNavigationLayer(item);
  }

  public void setRoute(RouteStore route) {
    this.route = route;
    actionController.route(route);
  }

  public void openRoute(Route route) {
    navigator.showRouteDetail(route);
  }

  public void applyLeg(DirectionsRoute leg) {
    routeMode = 1;
    invalidate();
  }

  /**
   * Opens the directions form from origin (null: the current location) to the destination, in the
   * scope of a map view.
   */
  public void showRoute(String origin, Waypoint destination, ProtoMessage scope) {
    actionController.clearPending();
    navigator.addEndpoint(new EndpointPair(origin == null ? null : Waypoint.ofQuery(origin),
        destination, scope));
  }

  public void showWaypoint(Waypoint waypoint, int action) {
    hint = action;
    setStatusText(waypoint.toString());
  }

  public void showOnMap(String id, String label) {
    addKey(id);
    setStatusText(label);
  }

  public void openPromo(String text, GeoPoint location) {
    setCenter(location);
    setStatusText(text);
  }

  public void openPage(String source, String url) {
    navigator.openUrl(url);
  }

  public void openUrl(String url) {
    navigator.openUrl(url);
  }

  public void select(String id) {
    if (id == null) {
      overlayVisible = false;
    } else {
      addKey(id);
    }
    invalidate();
  }

  // ---- search

  public void search(String query, int origin, int domain, String source, RouteListener listener,
      int count, String label, boolean wide) {
    search(query, origin, domain, -1, null, source, listener, count, label, null, wide);
  }

  public void search(String query, int origin, int domain, int span, CameraUpdate view,
      String source, RouteListener listener, int count, String label, RoutePath path) {
    search(query, origin, domain, span, view, source, listener, count, label, path, false);
  }

  /**
   * Searches for the query in the given view (null: the current one) over the span in
   * microdegrees (-1: the map's), showing label (null: the query) while it runs. The request is
   * posted with origin as its kind and domain as its priority; source is its protocol version
   * ("13": a category search).
   */
  public void search(String query, int origin, int domain, int span, CameraUpdate view,
      String source, RouteListener listener, int count, String label, RoutePath path,
      boolean wide) {
    if (view != null) {
      mapView.setViewState(view);
    }
    markSearchUsed();
    loading = true;
    setStatusText(label != null ? label : query);
    RouteListRequest request = new RouteListRequest(query, mapView.getViewState(), mapView, span, origin,
        domain, listener, null);
    request.setProtocolVersion(source);
    request.setAuthorizer(path);
    request.setListener(new SearchListener());
    EventBus.getInstance().post(request);
  }

  /**
   * Hears a search request: on the UI thread the loading ends, and the places open in a layer, or
   * the message of a search without places shows.
   */
  private final class SearchListener implements RouteListListener {
    public void onLoaded(final RouteListRequest request, final boolean aborted) {
      post(new Runnable() {
        public void run() {
          finishAction(!aborted);
          if (request.hasFailed()) {
            openKey(request.getSessionId());
          } else if (mapDisplay != null) {
            mapDisplay.openLayerItem(request, actionController, false);
          }
        }
      });
    }

    public void onCancelled() {
      finishAction(false);
    }
  }

  // ---- messages

  public void setStatusText(String text) {
    statusText = text;
    invalidate();
  }

  public void showMessage(String text) {
    callbacks.showMessage(null, text, false, null, null);
  }

  public void showMessage(String title, String text, boolean important) {
    callbacks.showMessage(title, text, important, null, null);
  }

  public void showHint(int hint) {
    this.hint = hint;
    invalidate();
  }

  /**
   * Shows label with the overlay over the map; back is the action the back key then runs, and
   * start the time the message counts from.
   */
  public void showOverlay(String label, Overlay overlay, Result back, long start) {
    overlayLabel = label;
    this.overlay = overlay;
    overlayStart = start;
    overlayVisible = true;
    backStack.push(back);
    setStatusText(label);
  }

  /**
   * A request was just posted for the active layer: its label shows as the status while it
   * loads, until stop() or finishAction() ends it; stop() also cancels the request.
   */
  public void startTask(String label, BaseRequest task, ProgressStyle style, long start) {
    runningTask = task;
    loading = true;
    overlayStart = start;
    setStatusText(label);
  }

  public void showRouteOptions() {
    navigator.showDialog();
  }

  public void finishAction(boolean success) {
    loading = false;
    if (!success) {
      backStack.clear();
    }
    invalidate();
  }

  // ---- input

  /**
   * An item shown on the map changed: the map is drawn again.
   */
  public void handleItem(Item item) {
    invalidate();
  }

  /**
   * The key of the item at index, given to the active screen. Without a key, code 1 tells that
   * the active screen is done (its dialog was closed): the screen closes.
   */
  public void handleKey(int index, KeyPress key) {
    if (index >= 0 && index < routes.size()) {
      position = index;
    }
    if (key != null) {
      addFavorite(key);
    } else if (index == 1) {
      navigator.handleBack();
    }
  }

  /**
   * The soft key menu item whose id is the key's code, or null.
   */
  public MenuItem2 keyToAction(KeyPress key) {
    return (MenuItem2) softKeys.get(new Integer(key.getKeyCode()));
  }

  /**
   * The key code of a soft key menu item, its id; 0 for an item that is no soft key.
   */
  public int keyCodeFor(MenuItem2 item) {
    return softKeys.get(new Integer(item.getId())) == item ? item.getId() : 0;
  }

  /**
   * Hands a key to the active screen, or without one to the map's layers and then to the location
   * overlay.
   */
  public void addFavorite(KeyPress key) {
    if (navigator.getActiveScreen() != null) {
      navigator.handleKey(key);
    } else if (mapDisplay.handleKeyEvent(key) == -1) {
      overlayController.handleKey(key);
    }
  }

  /**
   * Runs a soft key's menu item; the item stays bound to the key code of its id.
   */
  public void handleSoftKey(MenuItem2 item) {
    softKeys.put(new Integer(item.getId()), item);
    navigator.handleMenuAction(item, null);
  }

  public boolean handleMenuItem(MenuItem2 item, ViewHostAdapter host) {
    // The starred places item (OptionsMenu, key '*') opens the starred list over this map's layers.
    if (item.equals(SettingsKeys.setting40)) {
      dispose();
      host.refresh();
      return true;
    }
    // My location centres on the fix, as the '0' key does; Layers opens the layers panel, as the
    // '2' key does, over the running map, which loads what a row picked there shows.
    if (item.equals(SettingsKeys.setting37)) {
      overlayController.refreshPosition(true);
      host.refresh();
      return true;
    }
    if (item.equals(SettingsKeys.setting29)) {
      navigator.showLayerEntry(mapDisplay, false);
      host.refresh();
      return true;
    }
    // The friends item, while their layer is closed: a user who has accepted the friends' terms
    // sees the friends, at the own place as the layers panel shows them; any other user signs in
    // and accepts the terms first, and sees them once the friends' updater, which the accepted
    // terms start, has their first search. While their layer is open, it hides it.
    if (item.equals(SettingsKeys.setting31) || item.equals(SettingsKeys.setting32)) {
      if (item.equals(SettingsKeys.setting32)) {
        setVisible(false);
      } else if (TermsManager.isReady()) {
        mapDisplay.setPendingAction(1);
        setVisible(true);
      } else {
        mapDisplay.setPendingAction(1);
        mapDisplay.setOverlayActive(true);
        TermsManager.getInstance(callbacks, navigator, this).promptSignIn();
      }
      host.refresh();
      return true;
    }
    boolean handled = mapDisplay != null && mapDisplay.handleMenuAction(item);
    if (!handled) {
      handled = navigator.handleMenuAction(item, null) != 0;
    }
    host.refresh();
    return handled;
  }

  public void refreshMenu() {
    if (menu != null) {
      ((OptionsMenu) menu.getBehavior()).setSecondary(mapDisplay.getFirstTransitLayer() != null);
    }
    callbacks.refresh();
  }

  /**
   * Redraws the buttons over the map.
   */
  public void updateButtons() {
    scrollable.refresh();
  }

  /**
   * Two pointers moved: the map zooms and pans with them.
   */
  public void onPointerEvent(MotionSample first, MotionSample second) {
    scrollController.onPointerEvent(first, second);
    invalidate();
  }

  public void reset() {
    destroy(false);
    init();
  }

  public void clearAlerts() {
    overlayController.stopAlerts();
  }

  /**
   * Stops the location overlay's animation tick.
   */
  public void cancelTimer() {
    if (overlayTimer != null) {
      overlayTimer.cancel();
      overlayTimer = null;
    }
  }

  public void clearRoute() {
    route = null;
    routeMode = 0;
  }
}
