/*
 * Performs one-time process setup for navigation and registers a single shared delegate with the
 * application. install runs initialize only while the static flag is unset. initialize tunes the
 * VM heap, sets a crash handler, runs the build upgrade check, then initializes map state,
 * parameters and the route text formatter, and sets the flag last. install then creates the shared
 * instance once and attaches it only to an application that has no delegate yet. get returns that
 * instance whatever application it is given, and the instance forwards configuration, termination
 * and low-memory callbacks and holds the current navigation activity.
 */
package com.google.android.maps.driveabout.app;

import app.core.AppContext;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Environment;

import com.google.android.maps.driveabout.vector.VectorMapState;
import com.google.googlenav.android.AndroidGmmApplication;
import com.google.googlenav.android.ConfigChangeListener;

import app.dataservice.DefaultCrashHandler;
import app.dataservice.ParameterManager;
import app.net.EventBus;
import app.res.AndroidContext;
import app.maps.util.MapsUtils;

import dalvik.system.VMRuntime;

import java.io.File;

public class NavigationApplicationDelegate implements ConfigChangeListener {
  private static boolean shown;

  /** The one registry per process, also when another delegate serves the application. */
  private static NavigationApplicationDelegate instance;
  
  private NavigationApplicationDelegate() {
  }
  
  /**
   * Deletes the old directory only when the old build is below 4000 and the new one is at least
   * 4000. A downgrade, or a change that stays on one side of 4000, leaves it in place.
   */
  private static void migrateStorage(int oldVersion, int newVersion) {
    if (oldVersion < 4000 && newVersion >= 4000) {
      // Remove the old storage directory when upgrading past build 4000.
      MapsUtils.deleteRecursively(
          new File(Environment.getExternalStorageDirectory().getPath(), "google_maps_navigation"));
    }
  }

  public static void install(Application application) {
    // The flag is set only at the end of initialize, so if initialize throws, a later install runs
    // it again.
    if (!shown) {
      initialize(application);
    }
    
    // The cast throws ClassCastException if the application is not an AndroidGmmApplication.
    AndroidGmmApplication gmmApplication = (AndroidGmmApplication) application;
    if (instance == null) {
      instance = new NavigationApplicationDelegate();
    }
    // A delegate that is already set is kept, but the shared instance still exists so that get can
    // return it.
    if (gmmApplication.getDelegate() == null) {
      gmmApplication.setDelegate(instance);
    }
  }

  private static void initialize(Context context) {
    VMRuntime.getRuntime().setMinimumHeapSize(6 * 1024 * 1024);
    VMRuntime.getRuntime().setTargetHeapUtilization(0.60f);

    // The handler is set only on the thread that calls install, not as the default for every
    // thread.
    Thread.currentThread().setUncaughtExceptionHandler(new DefaultCrashHandler());

    // The upgrade check runs before map state and parameters are initialized, so any storage
    // migration is finished before they start.
    checkUpgrade(context);
    
    VectorMapState.init(context);
    ParameterManager.initialize(context, EventBus.getInstance());
    RouteTextFormatter.init(context);
    
    shown = true;
  }

  public static NavigationApplicationDelegate get(Application application) {
    // The map screen's delegate may serve the application; the registry is the one install made.
    return instance;
  }

  private static void checkUpgrade(Context context) {
    SharedPreferences preferences = context.getSharedPreferences(
        "DriveAbout", Context.MODE_PRIVATE);

    final int MAP_TILE_CACHE_VERSION = 3300;
    // A missing stored value defaults to 3300, so a first run counts as an upgrade from 3300 to
    // 3413. That change does not cross 4000, so nothing is deleted.
    final int lastRunVersion = preferences.getInt("LastRunVersion",
        MAP_TILE_CACHE_VERSION);
    final int currentVersion = Integer.parseInt("3413");
    if (lastRunVersion != currentVersion) {
      MapsUtils.logMessage("NavigationApplicationDelegate", "Upgrading build " + lastRunVersion
          + " to build " + currentVersion);
      migrateStorage(lastRunVersion, currentVersion);
      // commit writes synchronously, and the stored build makes later starts skip this block until
      // the build number changes.
      preferences.edit().putInt("LastRunVersion", currentVersion).commit();
    }
  }
  
  /**
   * Stays null until setNavigationActivity is called.
   */
  private NavigationActivity navigationActivity;
  
  public NavigationActivity getNavigationActivity() {
    return navigationActivity;
  }

  /**
   * Casts the shared app context to AndroidContext before forwarding the configuration; any other
   * context type would throw ClassCastException.
   */
  @Override
  public void onConfigChanged(Configuration configuration) {
    ((AndroidContext) AppContext.getInstance())
        .onConfigChanged(configuration);
  }
  
  public void setNavigationActivity(NavigationActivity navigationActivity) {
    this.navigationActivity = navigationActivity;
  }

  @Override
  public void onTerminate() {
    VectorMapState.destroy();
  }

  @Override
  public void onLowMemory() {
    MapsUtils.logMessage("NavigationApplicationDelegate", "onLowMemory");
    VectorMapState.trimMemory();
  }
}
