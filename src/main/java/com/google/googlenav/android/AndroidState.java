package com.google.googlenav.android;

import app.core.AppContext;
import logging.Logger;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;

import com.google.android.apps.maps.DrawableIdMap;
import com.google.android.maps.MapsActivity;
import com.google.googlenav.android.layer.LayerInfoUpdater;
import com.google.googlenav.ui.android.AndroidRemoteStrings;
import com.google.googlenav.ui.android.DialogHelper;
import com.google.googlenav.ui.android.StyledTextBuilder;
import com.google.googlenav.ui.android.ViewHostAdapter;

import app.net.EventBus;
import app.location2.CellId;
import app.location2.TelephonyCellSource;
import experiment.Experiment;
import experiment.Experiment1300003;
import experiment.Experiment1300008;
import experiment.Experiment1300009;
import experiment.Experiment1300010;
import experiment.ExperimentRegistry;
import experiment.VersionControlExperiment;
import graphics.GraphicsFactory;
import labs.CompassLab;
import labs.MyLocationLab;
import labs.TrafficLabelsLab;
import app.labs.BubbleButtonsLab;
import app.labs.CategoryLab;
import app.labs.DistanceHeadingLab;
import app.labs.Lab;
import app.labs.LabManager;
import app.labs.LayerButtonLab;
import app.labs.MeasureLab;
import app.labs.ScaleLab;
import app.labs.TerrainLab;
import layers.LayerChangeListener;
import app.settings.LocationManager2;
import app.map.MapView;
import app.model.NavSettings;
import app.model.StateManager;
import app.model.TaskDispatcher;
import app.orientation.OrientationProvider;
import app.orientation.SensorSource;
import platform.LocaleProvider;
import html.TextUtil;
import app.ui4.MapController;
import app.ui4.UiHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Manages a bridged gmm state for android.
 * 
 * <p>
 * We keep a static list of live instances to detect leaks (NOTE: that leaks
 * can still occur down the object graph so we shouldn't just check for one
 * active instance.).
 */
public class AndroidState {
  /**
   * Holds weak references to every instance ever built. Entries are only added, and cleared
   * references are skipped by checkLeaks.
   */
  private static final ArrayList instances = new ArrayList();

  private Locale currentLocale;

  private Menu optionsMenu = null;

  // Set once the strings for the current locale are in place.
  boolean loaded;

  // Tracks whether the locale setting has changed, and activity needs to change
  // the state.
  private boolean localeChanged;

  MapsActivity mapsActivity;

  final LayerChangeListener layerInfoUpdater;

  final EventBus session;

  final ViewHostAdapter androidView;

  final MapController mapRunner;

  final MapView mapView;

  final IntentLauncher intentLauncher;

  private final AndroidGmmApplication application;

  private final Lab[] providers = createProviders();

  private final Experiment primarySource = new VersionControlExperiment(
      1300007, AppContext.getInstance().getServerUrl());

  private final Experiment[] sources = { primarySource, Experiment1300003.INSTANCE,
      Experiment1300008.INSTANCE, Experiment1300009.INSTANCE, Experiment1300010.INSTANCE, };

  /**
   * Without an attached activity (the wallpaper service) the dialog is built on the application,
   * where showSafely only logs that it cannot show. The back key is routed to BackKeyListener
   * together with the task.
   */
  private ProgressDialog createProgressDialog(final AndroidRemoteStrings task) {
    Context context = mapsActivity != null ? mapsActivity : application;
    ProgressDialog dialog = new ProgressDialog(context);
    dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    dialog.setIndeterminate(true);
    dialog.setMessage(context.getResources().getText(2131296394));
    dialog.setOnKeyListener(new BackKeyListener(this, task));
    return dialog;
  }

  /**
   * The completion runs on whichever thread owns the handler, not on the caller's thread.
   */
  final void postResult(Handler handler, ActionCallback callback,
                        ProgressDialog dialog, boolean resumeSession) {
    handler.post(new ProgressCompletion(this, dialog, resumeSession, callback));
  }

  private void initServices(String server) {
    LocationManager2.setInstance(new LocationManager2(true, null, server));
    CellId.setSource(new TelephonyCellSource());
  }

  /**
   * The thread is passed whether the session was running before the pause, so that it resumes it
   * once the strings are loaded.
   */
  private void loadRemoteStrings(String localeAndTheme,
                                 final ActionCallback callback) {
    final AndroidRemoteStrings stringLoader = new AndroidRemoteStrings(localeAndTheme);
    boolean refreshing = stringLoader.isStale();
    if (refreshing) {
      ProgressDialog loadingDialog = createProgressDialog(stringLoader);
      DialogHelper.showSafely(loadingDialog);
      boolean running = session.isRunning();
      if (running) {
        session.pause();
      }
      session.register(stringLoader);
      // Binds to the calling thread's looper, so the calling thread must have one to receive the
      // completion.
      Handler handler = new Handler();
      final RemoteStringsThread thread = new RemoteStringsThread(this,
          "RemoteStrings", stringLoader, handler, callback, loadingDialog, running);
      thread.start();
    } else {
      // No remote load is required, so the strings are taken synchronously.
      AppContext.getInstance().setLocaleOverrides(stringLoader.loadStrings(refreshing));
      refreshView();
      loaded = true;
    }
  }

  /**
   * Creates Android-specific lab providers. Different instances are needed by
   * each UI platform because they provide UI elements.
   * 
   * @return A concrete list of lab providers for use by an android UI client.
   */
  private static Lab[] createProviders() {
    List list = new ArrayList(10);
    list.add(ScaleLab.instance);
    list.add(TerrainLab.instance);
    list.add(CategoryLab.instance);
    list.add(LayerButtonLab.instance);
    list.add(CompassLab.INSTANCE);
    list.add(TrafficLabelsLab.INSTANCE);
    list.add(MyLocationLab.INSTANCE);
    list.add(BubbleButtonsLab.instance);
    list.add(DistanceHeadingLab.instance);
    list.add(MeasureLab.instance);
    return (Lab[]) list.toArray(new Lab[list.size()]);
  }

  /**
   * Constructs a new AndroidState with a bridge to the generic gmm state.
   */
  public AndroidState(AndroidGmmApplication app) {
    // Registers this instance before counting, so a warning means at least one earlier instance is
    // still reachable.
    instances.add(new WeakReference(this));
    checkLeaks();
    application = app;
    AppContext context = AppContext.getInstance();
    // configure taskDispatcher to manage the connection to the server
    TaskDispatcher dispatcher = new TaskDispatcher(context);

    MapsAndroidConfig cfg = new MapsAndroidConfig();
    // The isLoginEnabled check further down reads this same instance.
    NavSettings.setInstance(cfg);

    intentLauncher = new IntentLauncher(this);
    String server = context.getServerUrl();
    session = dispatcher.getRequest(server);
    session.setLoggingId(Settings.Secure.getString(app
      .getContentResolver(), "logging_id2"));
    session.setSource("SYSTEM");
    session.setProtocolVersion(1);
    session.init();
    session.open();

    Logger.configure(false, null);
    Logger.setLevel((short) 11);

    // Must precede MapController and OrientationProvider, which both read
    // LocationManager2.getInstance().
    initServices(server);

    int cache_size = 1048576;
    int L = 1;

    // Above density 200 the first cache size doubles, from 1048576 to 2097152.
    if (context.getDensity() > 200) {
      L = 2;
    }

    mapView = new MapView(cache_size * L, -1, 1048576, cfg.getDefaultLocation(),
      cfg.getDefaultZoom(), 400);

    androidView = new ViewHostAdapter(app);
    mapView.setListener(androidView);

    layerInfoUpdater = new LayerInfoUpdater(this);

    initTextBuilder();

    // StateManager is replaced only when login is enabled. AndroidLoginActivity casts it to
    // AndroidAuthHelper.
    if (NavSettings.getInstance().isLoginEnabled()) {
      StateManager.setInstance(new AndroidAuthHelper(app));
    }

    // Android implementations of the platform factories used by the map.
    AndroidAppContext platformServices = new AndroidAppContext(this, app);
    // AndroidAppContext reads intentLauncher, mapView, androidView and layerInfoUpdater from this
    // object, and all of them are assigned by this point.
    mapRunner = new MapController(platformServices, mapView, LocationManager2
      .getInstance());

    ExperimentRegistry.initialize(session, sources);

    SensorSource.setInstance(new OrientationProvider(LocationManager2
      .getInstance(), context.getClock()));
  }

  private void initTextBuilder() {
    UiHelper.setInstance(new StyledTextBuilder());
    ((GraphicsFactory) AppContext.getInstance().getImageFactory())
      .setDrawableIds(new DrawableIdMap());
  }

  final void refreshView() {
    mapRunner.checkSettingsChange();
    if (mapsActivity != null) {
      mapsActivity.clearMenuCache();
    }
  }

  /**
   * Shows an error dialog that finishes the activity when dismissed.
   */
  final void showErrorDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(mapsActivity);
    builder.setTitle(2131296400);
    builder.setMessage(2131296399);
    builder.setNegativeButton(2131296387, new FinishOnClickListener(this));
    builder.setOnCancelListener(new FinishOnCancelListener(this));
    builder.create().show();
  }

  /** Sets up labs with Android-specific provider modules. */
  public void initProviders() {
    // Only the first instance initializes labs. Later instances do not pass their own providers.
    if (LabManager.getInstance() == null) {
      LabManager.init(mapRunner, providers);
    }
  }

  /**
   * Acts only after setLocale has recorded a locale. localeChanged stays set until the next
   * setLocale.
   */
  public void onConfigChanged(Configuration newConfig) {
    if (currentLocale != null) {
      // We need to make sure language setting has changed first before taking
      // any action.
      if (!currentLocale.equals(newConfig.locale)) {
        AppContext.getInstance().setLocaleOverrides((String[]) null);
        localeChanged = true;
      }
    } else {
      Logger.log("Android onConfigurationChanged",
        new IllegalStateException("currentLocale should not be null"));
    }
  }

  public void attachActivity(MapsActivity act) {
    mapsActivity = act;
    // Android specific reference for the Styled Text Builder
    StyledTextBuilder builder = (StyledTextBuilder) StyledTextBuilder
      .getInstance();
    builder.setContext(mapsActivity);
    // Android specific reference for the Orientation provider
    OrientationProvider orientation = (OrientationProvider) SensorSource
      .getInstance();
    orientation.setContext(mapsActivity);
  }

  /**
   * A null locale falls back to the device default. When login is needed, loaded stays false
   * until the strings are in place.
   */
  public void setLocale(Locale aLocale, ActionCallback cb) {
    Locale locale = aLocale;
    if (locale == null) {
      locale = Locale.getDefault();
    }
    currentLocale = locale;
    // Reset the value for next round checking
    localeChanged = false;
    String localeAndTheme = LocaleProvider.resolveLocale(locale.toString(),
      TextUtil.split("en cs da de el es es_MX fr it ja ko nl no pl pt_BR pt_PT ru sv tr zh_CN zh_TW", " "));
    AppContext.getInstance().setLocale(localeAndTheme);
    if (needsLogin()) {
      loaded = false;
      loadRemoteStrings(localeAndTheme, cb);
    } else {
      refreshView();
      loaded = true;
    }
  }

  public AndroidGmmApplication getApplication() {
    return application;
  }

  public IntentLauncher getIntentLauncher() {
    return intentLauncher;
  }

  public MapsActivity getActivity() {
    return mapsActivity;
  }

  public MapView getMapView() {
    return mapView;
  }

  public MapController getMapController() {
    return mapRunner;
  }

  public EventBus getSession() {
    return session;
  }

  public List getMenuItems() {
    return getAndroidView().getMenuItems();
  }

  public ViewHostAdapter getAndroidView() {
    return androidView;
  }

  public boolean needsLogin() {
    return !AppContext.getInstance().isReady();
  }

  public boolean isLoaded() {
    return loaded;
  }

  public boolean isLocaleChanged() {
    return localeChanged;
  }

  /**
   * Check if the instance if properly GC-ed.
   */
  private void checkLeaks() {
    // Counts only referents that are still alive. The exception is created just to log the current
    // stack trace.
    int count = 0;
    for (Iterator iter = instances.iterator(); iter.hasNext();) {
      WeakReference ref = (WeakReference) iter.next();
      if (ref.get() != null) {
        count++;
      }
    }
    if (count > 1) {
      Throwable t = new Exception();
      Log.e("AndroidState", "******************** WARNING **** "
          + "=====>  Memory leak detected: " + count
          + " AndroidState instances !!! <==== **** WARNING ********************",
        t);
    }
  }

}
