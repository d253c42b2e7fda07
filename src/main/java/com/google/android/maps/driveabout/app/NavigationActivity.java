/*
 * Runs the driving-navigation screen. onCreate first shows either a disclaimer dialog through
 * DialogController or a LoadingView. When loading finishes, onLoadingComplete registers the
 * activity with NavigationApplicationDelegate, starts NavigationService and calls
 * resumeNavigation, the same gate onResume uses. That gate stops while the disclaimer or loading
 * screen is up and asks for GPS when it is off; otherwise it takes the wake lock, creates the map
 * view once, binds the service and resumes the map. onPause releases and unbinds what
 * resumeNavigation took, and key, menu, search and configuration events are forwarded to the bound
 * service's activity bridge.
 */
package com.google.android.maps.driveabout.app;

import com.google.android.apps.maps.R;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import app.maps.util.MapsUtils;
import app.geo.proj.BoundingRect;
import app.geo.proj.Quad;
import com.google.android.maps.driveabout.vector.VectorMapState;

/**
 * Driving directions activity
 *
 */
public class NavigationActivity extends Activity {

  /**
   * Set once when the class is loaded, so getStartTime reports the class-load moment in
   * elapsed-realtime milliseconds, not the start of any one activity instance.
   */
  static long startTime = SystemClock.elapsedRealtime();
  /**
   * True while the disclaimer still has to be handled; it is read from the "Show Disclaimer"
   * preference in onCreate, and resumeNavigation does nothing while it is set.
   */
  boolean disclaimerShown;
  /**
   * When true, resumeNavigation skips the GPS check, and onPause treats a pause without a service
   * as one that may set exitPending.
   */
  private boolean locationPromptShown;
  /**
   * Non-null exactly while the loading screen is showing; resumeNavigation returns early until
   * onLoadingComplete clears it.
   */
  private LoadingView loadingView;
  /**
   * Tracks the binding so unbindService runs at most once per bind, whichever of exit or onPause
   * comes first.
   */
  private boolean serviceBound;
  /**
   * Set when a back press starts in this window, so onKeyUp only acts on a back release whose
   * key-down it saw.
   */
  private boolean backKeyDown = false;

  private PowerManager.WakeLock wakeLock;

  DialogController dataLoader;
  /**
   * Set when back is released or the activity pauses before the service is connected.
   */
  boolean exitPending;
  /**
   * Starts true and becomes false only at the end of a resumeNavigation that got past all of its
   * early returns.
   */
  boolean paused = true;

  private final ServiceConnection serviceConnection =
      new NavigationServiceConnection(this);
  /**
   * Null until the service connection supplies it, so most users check it first.
   */
  NavigationService navigationService;
  private NavigationMapView mapView;
  NavigationView navigationView;
  private DockEventMonitor lifecycleHelper;

  /**
   * The listener holds the intent this screen was started with, so the same intent can be handed
   * on once loading finishes.
   */
  void showLoadingScreen(Intent intent) {
    loadingView = new LoadingView(this);
    loadingView.setListener(new IntentAction(this, intent));
    setContentView(loadingView);
  }

  /** Save a boolean preference to our applications SharedPreferences. */
  final void saveBooleanPreference(String key, boolean value) {
    // Uses the private "DriveAbout" preferences file, the same one shouldShowDisclaimer reads;
    // commit writes the change synchronously.
    SharedPreferences sharedPreferences =
        getSharedPreferences(
            "DriveAbout",
            Activity.MODE_PRIVATE);

    SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
    sharedPreferencesEditor.putBoolean(key, value);
    sharedPreferencesEditor.commit();
  }

  /**
   * Starts a search through the default Activity implementation.
   */
  final void startSearchInternal(
      String initialQuery, boolean selectInitialQuery,
      Bundle appSearchData, boolean globalSearch) {
    // Calls the base implementation directly, because startSearch in this class is overridden to
    // go through the navigation service instead.
    super.startSearch(initialQuery, selectInitialQuery,
        appSearchData, globalSearch);
  }

  public static long getStartTime() {
    return startTime;
  }

  /**
   * Clearing loadingView first is what lets resumeNavigation pass its guard; the service is
   * started before resumeNavigation binds to it.
   */
  final void onLoadingComplete(Intent intent) {
    loadingView = null;
    registerWithApplication();
    startNavigationService(intent);
    resumeNavigation();
  }

  private void startNavigationService(Intent intent) {
    // Start the service in the background
    Intent startIntent = new Intent(intent);
    startIntent.setClass(this, NavigationService.class);
    startService(startIntent);
  }

  private void registerWithApplication() {
    // Register with the application
    NavigationApplicationDelegate.install(getApplication());
    // install runs just before get, so the registry is used here without the null check that
    // onDestroy needs.
    NavigationApplicationDelegate registry =
        NavigationApplicationDelegate.get(getApplication());
    registry.setNavigationActivity(this);    
  }

  private void keepScreenOn() {
    // The window flag keeps the display on while this window is visible, in addition to the wake
    // lock taken in resumeNavigation.
    WindowManager.LayoutParams params = getWindow().getAttributes();
    params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
    getWindow().setAttributes(params);    
  }

  private void onMapReady() {
  }

  private void loadNavigationData() {
    // The moment the disclaimer is shown is passed to its click listener.
    long now = SystemClock.elapsedRealtime();
    dataLoader.showCheckBoxAlert(new DisclaimerClickListener(this, now),
                    new ExitOnCancelListener(this));
  }

  private boolean isGpsEnabled() {
    ContentResolver resolver = getContentResolver();
    // The setting is a comma-separated list of allowed providers; a null value, or a list without
    // the GPS provider name, gives false.
    String list = Settings.System.getString(resolver,
        Settings.System.LOCATION_PROVIDERS_ALLOWED);
    return list != null && list.contains(LocationManager.GPS_PROVIDER);
  }

  final void openLocationSettings() {
    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
  }

  private void showLocationPrompt() {
    // resumeNavigation returns right after showing this dialog, so navigation resumes only on a
    // later call.
    dataLoader.showConfirm(new SettingsOkCallback(this),
                          new ExitOnCancelListenerAlt(this),
                          null);
  }

  private void resumeNavigation() {
    // Nothing to resume while the disclaimer is pending or the loading
    // screen is still up.
    if (disclaimerShown || loadingView != null) {
      return;
    }

    // The check runs on every resume until locationPromptShown is set, so coming back from the
    // settings screen checks again.
    if (!locationPromptShown && !isGpsEnabled()) {
      showLocationPrompt();
      return;
    }

    // Acquired only after all early returns, which is why onPause checks isHeld before releasing.
    wakeLock.acquire();

    // Created once and kept across pause and resume; onDestroy destroys it.
    if (mapView == null) {
      mapView = new NavigationMapView(this);
      onMapReady();
    }

    Intent intent = new Intent(this, NavigationService.class);
    // BIND_AUTO_CREATE creates the service if needed; serviceBound records the binding so onPause
    // or exit can undo it.
    bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    serviceBound = true;

    // Logs ")" on resume, paired with "(" logged in onPause.
    DebugLog.log(")");

    mapView.resume();
    paused = false;
  }

  private boolean shouldShowDisclaimer() {
    SharedPreferences sharedPreferences =
        getSharedPreferences("DriveAbout",
                             MODE_PRIVATE);

    // Defaults to true, so the disclaimer is shown until a false value is saved under this key.
    return sharedPreferences.getBoolean(
        "Show Disclaimer",
        true);
  }

  /**
   * Needs mapView to be non-null, so it can only run after resumeNavigation has created the map
   * view; the map view is made visible here because its constructor hides it.
   */
  final void createNavigationView() {
    LayoutInflater inflater = getLayoutInflater();
    navigationView =
        (NavigationView) inflater.inflate(R.layout.navigation_activity, null);

    navigationView.setPanelController(dataLoader);
    navigationView.setMapView(mapView);
    mapView.setVisibility(View.VISIBLE);
    mapView.resetLocationOverlay();
  }

  public NavigationView getNavigationView() {
    return navigationView;
  }

  void changeVolume(int amount) {
    // amount is +1 or -1 when it comes from the volume keys in onKeyDown; it is ignored while no
    // service is connected.
    if (navigationService != null) {
      navigationService.getActivityBridge().changeVolume(amount);
    }
  }

  /**
   * Asks to install the missing text-to-speech voice data; navigation ends either way.
   */
  void refresh() {
    dataLoader.showAlert(
        R.string.exit_dialog_title,
        R.string.exit_dialog_message,
        R.string.exit_dialog_stop_button,
        new TtsInstallClickListener(this),
        new ExitOnCancelListenerTts(this));
  }

  /**
   * Stops the service and also unbinds, then finishes the activity.
   */
  public void exit() {

    // Stop the navigation service too
    Intent serviceIntent = new Intent();
    serviceIntent.setClass(this, NavigationService.class);
    MapsUtils.logMessage("NavigationActivity", "Stopping service.");
    stopService(serviceIntent);

    if (serviceBound) {
      unbindService(serviceConnection);
      serviceBound = false;
    }

    finish();
  }


  // EXTERNAL EVENTS

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    // Before the navigation view exists (disclaimer or loading still shown) there is nothing to
    // rebuild.
    if (navigationView == null) {
      return;
    }

    // Recreate the navigation view for the new configuration.
    navigationView.removeMapView();
    createNavigationView();

    if (navigationService != null) {
      // Let the service know about the updated view hierarchy.
      navigationService.getActivityBridge().attachView(navigationView);
    }

    setContentView(navigationView);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Registered here and again in onResume, unregistered in onPause and onDestroy.
    lifecycleHelper = new DockEventMonitor(this);
    lifecycleHelper.register();

    keepScreenOn();

    // requestWindowFeature must come before any setContentView, which happens later in
    // showLoadingScreen or onConfigurationChanged.
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);
    Window window = getWindow();
    // No window background drawable is set, so nothing is drawn behind the screen content.
    window.setBackgroundDrawable(null);

    // Keeps the screen bright while navigating; acquired in resumeNavigation()
    // and released in onPause().
    PowerManager powerManager = (PowerManager)getSystemService(Activity.POWER_SERVICE);
    // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness while held.
    wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "NavigationActivity");

    disclaimerShown = shouldShowDisclaimer();
    dataLoader = new DialogController(this);

    // With the disclaimer required, the loading screen waits for the dialog; otherwise loading
    // starts right away with the launching intent.
    if (disclaimerShown) {
      loadNavigationData();
    } else {
      showLoadingScreen(getIntent());
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.os_menu, menu);
    return true;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    lifecycleHelper.unregister();

    if (mapView != null) {
      mapView.destroy();
    }

    if (navigationService != null) {
      navigationService.onActivityDestroy();
    }

    // The registry lookup can come back null, and only then is the activity reference left alone.
    NavigationApplicationDelegate registry =
      NavigationApplicationDelegate.get(getApplication());
    if (registry != null) {
      registry.setNavigationActivity(null);
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean retValue = false;

    // Back is consumed on key-down and handled on key-up; volume keys change the navigation volume
    // only while a service is connected, and every other key falls through to the default
    // handling.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      backKeyDown = true;
      retValue = true;
    } else if (navigationService != null) {
      navigationService.getActivityBridge();
      switch (keyCode) {
        case KeyEvent.KEYCODE_VOLUME_UP:
          changeVolume(1);
          retValue = true;
          break;
        case KeyEvent.KEYCODE_VOLUME_DOWN:
          changeVolume(-1);
          retValue = true;
          break;
      }
    }

    if (!retValue) {
      retValue = super.onKeyDown(keyCode, event);
    }

    return retValue;
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    boolean retValue = false;

    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
        // A back release without a matching key-down returns false and gets the default handling.
        if (backKeyDown) {
          backKeyDown = false;
          if (navigationService != null) {
            // With a service connected, back only asks the bridge to check its state and does not
            // finish the activity here.
            navigationService.getActivityBridge().ensureStateValid();
          } else {
            exitPending = true;
          }
          retValue = true;
        }
        break;
      case KeyEvent.KEYCODE_VOLUME_UP:
      // Volume releases are consumed even without a service, while their key-downs then went to
      // the default handling.
      case KeyEvent.KEYCODE_VOLUME_DOWN:
        // handled in onKeyDown().
        retValue = true;
    }

    return retValue;
  }

  @Override
  public void onLowMemory() {
    // Memory is trimmed only once a map view has been created.
    if (mapView != null) {
      VectorMapState.trimMemory();
    }
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Each new intent goes to the service with the same copy-and-retarget step used at first
    // start.
    startNavigationService(intent);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Most items forward to the service's activity bridge, the support items open web pages at
    // URLs from MapsUtils, and the method returns false for every item.
    switch (item.getItemId()) {
      case R.id.options_menu_stop_button:
        exit();
        break;
      case R.id.options_step_button:
        navigationService.getActivityBridge().requestList();
        break;
      case R.id.options_overview_button:
        navigationService.getActivityBridge().requestOverviewRoute();
        break;
      case R.id.options_header_button:
        navigationService.getActivityBridge().setFollowHeading(true);
        break;
      case R.id.options_heading_south_button:
        navigationService.getActivityBridge().setFollowHeading(false);
        break;
      case R.id.options_location_button:
        navigationService.getActivityBridge().requestBackToLocation();
        break;
      case R.id.options_view_as_route:
        navigationService.getActivityBridge().selectTravelMode(2);
        break;
      case R.id.options_view_as_navigation:
        navigationService.getActivityBridge().selectTravelMode(0);
        break;
      case R.id.options_support_help:
        Intent supportIntent = new Intent("android.intent.action.VIEW",
            Uri.parse(MapsUtils.getSupportUrl()));
        startActivity(supportIntent);
        break;
      case R.id.options_support_terms:
        Intent termsIntent = new Intent("android.intent.action.VIEW",
            Uri.parse(MapsUtils.getTermsUrl()));
        startActivity(termsIntent);
        break;
      case R.id.options_support_privacy:
        Intent privacyIntent = new Intent("android.intent.action.VIEW",
            Uri.parse(MapsUtils.getPrivacyUrl()));
        startActivity(privacyIntent);
        break;
      case R.id.options_support_legal:
        Intent legalIntent = new Intent("android.intent.action.VIEW",
            Uri.parse(MapsUtils.getLegalNoticesUrl()));
        startActivity(legalIntent);
        break;
      case R.id.options_wide:
        navigationView.resetRouteView();
        break;
      case R.id.options_search_button:
        onSearchRequested();
        break;
      case R.id.options_zoom_button:
        // The zoom item passes the bounding rectangle of the map's current view bounds to
        // handleTap.
        Quad camera = navigationView.getMapView().getViewBounds();
        BoundingRect rect = camera.bounds();
        navigationService.getActivityBridge().handleTap(rect);
        break;
      case R.id.options_show_traffic:
        navigationService.getActivityBridge().setTrafficEnabled(true);
        break;
      case R.id.options_turn_off_traffic:
        navigationService.getActivityBridge().setTrafficEnabled(false);
        break;
      case R.id.options_toggle_traffic:
        navigationService.getActivityBridge().toggleTraffic();
        break;
    }
    return false;
  }

  @Override
  public void onPause() {
    super.onPause();

    // Without a connected service, exitPending stays unchanged while the disclaimer is pending, or
    // while GPS is off and no location prompt has been recorded; any other pause sets it.
    if (navigationService != null) {
      navigationService.onActivityPause();
    } else if (!disclaimerShown && (isGpsEnabled() || locationPromptShown)) {
      exitPending = true;
    }

    if (mapView != null) {
      mapView.pause();
    }

    // resumeNavigation may have returned before acquiring, so the lock is released only if held.
    if (wakeLock.isHeld()) {
      wakeLock.release();
    }

    DebugLog.log("(");

    // Every pause unbinds; resumeNavigation binds again on the next resume.
    if (serviceBound) {
      unbindService(serviceConnection);
      serviceBound = false;
    }
    lifecycleHelper.unregister();

    paused = true;
    // The completion callback comes last, after paused is set and the service is unbound.
    if (navigationService != null) {
      navigationService.onActivityPauseCompleted();
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    boolean retValue = false;
    // The service fills the menu each time it is prepared; returning false when there is no
    // service keeps the menu from showing.
    if (navigationService != null) {
      MenuHelper adapter = new MenuHelper(menu);
      navigationService.getActivityBridge().populateMenu(adapter);
      retValue = true;
    }
    return retValue;
  }

  @Override
  public void onResume() {
    super.onResume();
    resumeNavigation();
    lifecycleHelper.register();
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    if (!hasFocus) {
      // Losing focus drops a half-finished back press, so a back release that arrives later is not
      // handled as one.
      backKeyDown = false;
    }
  }

  @Override
  public void startSearch(
      String initialQuery, boolean selectInitialQuery,
      Bundle appSearchData, boolean globalSearch) {
    // Without both the navigation view and the service, the search request is dropped.
    if (navigationView != null && navigationService != null) {
      if (appSearchData == null) {
        appSearchData = new Bundle();
      }

      Quad camera = navigationView.getMapView().getViewBounds();

      // The callback keeps the original search arguments, and the service gets them together with
      // the current view bounds and the search bundle.
      NavigationResumeCallback searchRequest =
        new NavigationResumeCallback(this, initialQuery,
                               selectInitialQuery, globalSearch);
      navigationService.getActivityBridge().restoreState(
          appSearchData, camera, searchRequest);
    }
  }
}
