package com.google.android.maps.driveabout.app;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.IBinder;

import alerts.ResourceAlertProvider;
import alerts.TtsAlertProvider;
import alerts.VibrationAlertProvider;
import com.google.android.maps.driveabout.vector.VectorMapState;
import app.dataservice.DataRequestDispatcher;
import app.eventlog.EventLogParser;
import app.eventlog.RecentHistory;
import app.location.LocationEngine;
import navigation2.NavigationThread;
import navigation2.StopInfo;
import tilecache.MemoryTileStore;
import tilecache.TileStoreRegistry;
import app.maps.util.MapsUtils;

import java.io.File;

/**
 * Owns the navigation components for the life of the process. It stores the active destination in
 * preferences so it can be resumed after the process dies. The process exits only once the service
 * is destroyed and the activity has paused, whichever of the two happens last.
 */
public class NavigationService extends Service {

  private static final String LOG_TAG = "NavigationService";

  private static final String NAV_PREFS_NAME = "DriveAbout";
  /**
   * Preference key holding the destination URI string. It is written whenever onStart applies a
   * new route, removed in onDestroy, and read in onCreate when no activity exists.
   */
  private static final String INTERRUPTED_DESTINATION = "InterruptedDestination";

  /**
   * Local binder for the service
   */
  private final IBinder binder = new LocalBinder(this);

  NavigationController guidance;
  private NavigationModel sessionManager;
  /**
   * Manage the user's destination history data.
   */
  private DestinationHistory settings;

  /*
   * Components of the Navigator
   */
  private DataRequestDispatcher engine;
  private LocationEngine replayManager;
  private TtsAlertProvider locationUpdater;
  private ResourceAlertProvider sensorManager;
  private VibrationAlertProvider orientationTracker;
  private ForegroundNotifier storage;
  private UiEventHandler activityBridge;
  private TilePrefetchThread mapLoader;

  private RecentHistory routeListener;

  /**
   * Starts true so that a destroy arriving before any real activity has resumed exits the process
   * at once. Only onActivityResume with a non-null activity sets it to false.
   */
  private boolean activityPaused = true;

  /**
   * True if {@link #onCreate()} has been called and the service has not yet
   * been destroyed.
   */
  private boolean serviceAlive;

  /**
   * Watches for changes in Android's connectivity.
   */
  private final BroadcastReceiver connectivityReceiver =
      new ConnectivityReceiver(this);

  // Last requested destination and route mode
  private String lastDestination;
  /**
   * Starts at 0, so a first request with mode 0 is told apart from earlier ones only by its URI.
   */
  private int lastRouteIndex;

  /**
   * Start replaying a log file, given the path to that file.
   */
  private Intent replayLog(String logFile) {
    MapsUtils.logMessage(LOG_TAG, "Got REPLAY_LOG intent: " + logFile);
    // The returned intent is ACTION_VIEW carrying the log's URI, so onStart handles a replay
    // exactly like a navigation request.
    DebugLog.setEnabled(false);

    eventLog = new EventLogParser(this, new File(logFile));
    replayManager.startReplay(eventLog);
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setClass(this, NavigationService.class);
    intent.setData(eventLog.getUri());
    return intent;
  }

  /**
   * Clears the interrupted destination from the Android preferences file.
   *
   * @param context the Activity context.
   */
  public static void clearInterruptedDestination(Context context) {
    SharedPreferences prefs =
        context.getSharedPreferences(NAV_PREFS_NAME, MODE_PRIVATE);
    SharedPreferences.Editor ed = prefs.edit();
    ed.remove(INTERRUPTED_DESTINATION);
    ed.commit();
  }

  /**
   * Writes the given destination URI to the Android preferences file.
   *
   * @param uri the destination URI to store.
   */
  private void saveInterruptedDestination(Uri uri) {
    SharedPreferences prefs =
        getSharedPreferences(NAV_PREFS_NAME, MODE_PRIVATE);
    SharedPreferences.Editor ed = prefs.edit();
    ed.putString(INTERRUPTED_DESTINATION, uri.toString());
    ed.commit();
  }

  /**
   * Log being replayed, if any.
   */
  private EventLogParser eventLog;

  /**
   * Apply a route.
   *
   * @param routes the route waypoints.
   * @param type the route mode.
   */
  private void applyRoute(StopInfo[] routes, int type) {
    guidance.setWaypoints(routes, type);
    if (routeListener != null) {
      routeListener.setRoute(routes, type);
    }
  }

  /**
   * Causes the Activity (if any) to update itself from the Service's current
   * state.
   */
  final void refreshActivity() {
    NavigationActivity activity = NavigationApplicationDelegate
        .get(getApplication()).getNavigationActivity();
    if (activity != null) {
      activity.refresh();
    }
  }

  /**
   * Resume any interrupted navigation if possible.
   */
  private void restoreInterruptedDestination() {
    // Get interrupted destination if any:
    SharedPreferences prefs =
        getSharedPreferences(NAV_PREFS_NAME, MODE_PRIVATE);
    // Null means nothing was interrupted.
    String uriString = prefs.getString(INTERRUPTED_DESTINATION, null);
    storage.cancel();
    if (uriString != null) {
      Intent i = new Intent(Intent.ACTION_VIEW);
      Uri uri = Uri.parse(uriString);
      i.setData(uri);
      // Forces onStart to reapply the route even when the URI and mode match the last request.
      i.putExtra("UserRequestedReroute", true);
      onStart(i, 0);
    } else {
      // Nothing to resume, so the service stops itself.
      stopSelf();
    }
  }

  /**
   * Prepares the service for shut down and exits the process.
   */
  private void exitProcess() {
    storage.cancel();
    VectorMapState.destroy();
    // Terminates the process; nothing after this call runs.
    System.exit(0);
  }

  /**
   * Determines if the associated activity is paused or not. If there is no
   * activity, returns true.
   */
  public boolean isActivityPaused() {
    return activityPaused;
  }

  /**
   * Forward onPause() from the Activity to the Service.
   */
  public void onActivityPause() {
    // Repeated pause calls are forwarded to the bridge only once.
    if (!activityPaused) {
      MapsUtils.logMessage(LOG_TAG, "onActivityPause");
      activityBridge.handlePause();
      activityPaused = true;
    }
  }

  /**
   * Forward onResume() from the Activity to the Service.
   */
  public void onActivityResume() {
    if (activityPaused) {
      NavigationActivity activity = NavigationApplicationDelegate
          .get(getApplication()).getNavigationActivity();
      String msg = activity == null ? "no activity" : "real activity";
      MapsUtils.logMessage(LOG_TAG, "onActivityResume: " + msg);
      // The bridge is attached even when no activity exists. The paused flag then stays true, so a
      // later resume from a real activity attaches again.
      activityBridge.attachActivity(activity);
      // if this is an active Activity, unset its paused state. Don't try that
      // for an inactive one.
      if (activity != null) {
        activityPaused = false;
      }
    }
  }

  /**
   * Called when the activity has finished pausing. Exits the process if the
   * service is no longer alive.
   */
  public void onActivityPauseCompleted() {
    MapsUtils.logMessage(LOG_TAG, "onActivityPauseCompleted");
    // If onDestroy already ran while the activity was visible, this is the point where the
    // deferred exit happens.
    if (!serviceAlive) {
      MapsUtils
          .logMessage(LOG_TAG, "Activity paused, no service. Exiting.");
      exitProcess();
     }
  }

  /**
   * Disconnect the Service from the current (old) Activity.
   */
  public void onActivityDestroy() {
    MapsUtils.logMessage(LOG_TAG, "onActivityDestroy");
    activityBridge.detach();
  }

  /**
   * Finishes navigation whether the service is being watched by an Activity
   * or not.
   */
  public void finishNavigation() {
    NavigationActivity activity =
        NavigationApplicationDelegate.get(getApplication())
            .getNavigationActivity();
    if (activity != null) {
      activity.exit();
    } else {
      stopSelf();
    }
  }

  public UiEventHandler getActivityBridge() {
    return activityBridge;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }

  @Override
  public void onCreate() {
    // Installed first so that the get(getApplication()) lookups made later in this method find the
    // delegate.
    NavigationApplicationDelegate.install(getApplication());
    super.onCreate();
    MapsUtils.logMessage(LOG_TAG, "onCreate");

    settings = new DestinationHistory();

    // The dispatcher that install made (through VectorMapState.init) is shared.
    engine = (DataRequestDispatcher) DataRequestDispatcher.getInstance();
    DebugLog.setEnabled(true);
    DebugLog.logFlag(false);
    NavigationThread txm = new NavigationThread(engine);
    replayManager = new LocationEngine(this);
    locationUpdater = new TtsAlertProvider(this);
    locationUpdater.init(new ServiceStateListener(this));
    sensorManager = new ResourceAlertProvider(this);
    orientationTracker = new VibrationAlertProvider(this);
    VolumeController volumeController =
        new VolumeController(this, locationUpdater, sensorManager, orientationTracker);
    LayerManager layerManager = new LayerManager(this, engine);

    storage = new ForegroundNotifier(this);

    // Prepare the activity bridge.
    activityBridge = new UiEventHandler();

    // Create the single NavigationController.
    guidance = new NavigationController();

    sessionManager = new NavigationModel(this, volumeController,
        layerManager, storage);

    settings = new DestinationHistory();
    guidance.initialize(this, activityBridge, txm, replayManager, settings);
    activityBridge.initialize(this, sessionManager, txm, guidance, routeListener);

    MemoryTileStore mapStore = (MemoryTileStore) TileStoreRegistry
        .get("map");
    mapLoader = new TilePrefetchThread(mapStore);
    txm.setRouteListener(mapLoader);
    mapLoader.runSafely();

    registerReceiver(
        connectivityReceiver,
        new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

    settings.setPreferences(getSharedPreferences(NAV_PREFS_NAME,
        MODE_PRIVATE));

    // If the activity is gone, restore destination if any:
    if (NavigationApplicationDelegate.get(getApplication())
        .getNavigationActivity() == null) {
        restoreInterruptedDestination();
    }

    // Set only after a possible restore, which may itself call stopSelf.
    serviceAlive = true;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Clearing here means a normal stop is not resumed the next time the service is created.
    clearInterruptedDestination(this);

    unregisterReceiver(connectivityReceiver);
    mapLoader.quit();
    guidance.stopTracking();
    locationUpdater.shutdown();
    sensorManager.release();
    engine.shutdown();

    // Activity already paused. Exit process now.
    if (activityPaused) {
      MapsUtils.logMessage(LOG_TAG,
                           "Service destroyed and activity paused. Exiting.");
      exitProcess();
    } else {
      // activity still bound to the service, waiting for the activity:
      MapsUtils.logMessage(LOG_TAG,
                           "Service destroyed. Waiting for activity.");
      storage.cancel();
      serviceAlive = false;
    }
  }

  @Override
  public void onStart(Intent intent, int startId) {
    MapsUtils.logMessage(LOG_TAG, "onStart. Intent: " + intent);
    engine.start();

    Intent subIntent = intent;

    // An event_log extra replaces the incoming intent with the replay intent built from that log.
    String eventLogPath = intent == null ? null : intent.getStringExtra("event_log");
    if (eventLogPath != null) {
      subIntent = replayLog(eventLogPath);
    }

    // Only ACTION_VIEW intents with a navigation scheme change the route. Anything else falls
    // through to the destination check below.
    if (subIntent != null && Intent.ACTION_VIEW.equals(subIntent.getAction()) &&
        subIntent.getData() != null &&
        NavigationIntentUri.isNavigationScheme(subIntent
            .getData().getScheme())) {

      String uriString = subIntent.getDataString();
      NavigationIntentUri navUrl = new NavigationIntentUri(uriString);
      if (navUrl.parse()) {
        if (navUrl.isResume()) {
          sessionManager.getLayerManager().clearLayers();
        } else {
          StopInfo[] newOptions = navUrl.getWaypoints();
          int newSelected = navUrl.getMode();

          // Check if user-requested re-route:
          boolean userRequestedReroute = subIntent.getBooleanExtra(
              "UserRequestedReroute", false);

          // Check if navigation status has changed:
          Intent lastIntent = sessionManager.getForegroundNotifier()
              .getIntent();
          // A route is applied on an explicit reroute, on a mode change, or when the URI differs
          // from both the last request and the notifier's intent. For example, the same URI sent
          // again with the same mode and no extra is ignored.
          if (userRequestedReroute || (newSelected != lastRouteIndex)
              || (!uriString.equals(lastDestination) &&
              !uriString.equals(lastIntent.getDataString()))) {
            lastDestination = uriString;
            lastRouteIndex = newSelected;
            // Saved before the route is applied, so a process death during routing can still be
            // resumed.
            saveInterruptedDestination(subIntent.getData());
            // Add to on device history:
            if (navUrl.isHttpLink()) {
              SearchActivity.saveSearchHistory(this,
                  navUrl.getDestination().getAddress());
            }
            // Set the route according to the given Intent.
            applyRoute(newOptions, newSelected);
          }
        }
      } else {
        MapsUtils.logMessage(LOG_TAG, "Unable to parse URI: " + uriString);
      }
    }

    // Make sure there is a destination, or exit:
    if (guidance.getNextWaypoint() == null) {
      MapsUtils.logNavigation(
          "Unable to get destination from intent: " + subIntent);
      finishNavigation();
    } else {
      guidance.disableUpdates();
      // If there is no activity, resume it:
      if (NavigationApplicationDelegate.get(getApplication())
          .getNavigationActivity() == null) {
        // With no activity, this attaches null to the bridge and leaves activityPaused true.
        onActivityResume();
      }
    }
  }
}
