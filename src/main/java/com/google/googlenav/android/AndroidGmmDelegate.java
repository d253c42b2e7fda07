/*
 * Builds the process-wide Maps state once and forwards application events to it. create makes the
 * single instance and registers it as the application's config listener. The constructor installs
 * the platform context and event bus when they are missing, then builds AndroidState, which needs
 * both. initServices and createSession set up the context, settings and bus without building a
 * state. onTerminate tears down the controller, then the bus, then the location manager.
 */
package com.google.googlenav.android;

import app.core.AppContext;
import app.core.PersistentStore;
import logging.Logger;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import dalvik.system.VMRuntime;

import app.dataservice.DataRequestDispatcher;
import app.res.AndroidContext;
import app.net.EventBus;
import com.google.android.apps.maps.DrawableIdMap;
import com.google.googlenav.friend.android.FriendServiceHelper;
import com.google.googlenav.friend.android.StartupListener;
import app.settings.LocationManager2;
import app.model.NavSettings;
import app.model.TaskDispatcher;

/**
 * An object that manages the state for an Android instance of Google Maps.
 */
public class AndroidGmmDelegate implements ConfigChangeListener {

  private final AndroidState state;

  static private AndroidGmmDelegate instance;

  private AndroidGmmDelegate(AndroidGmmApplication app) {
    // Asks the runtime for a heap floor of 6 × 1024 × 1024 = 6,291,456 bytes.
    VMRuntime.getRuntime().setMinimumHeapSize(6 * 1024 * 1024);

    Logger.addListener(new AndroidLogger(this));
    Log.i("Maps", "Build: 3413"); //$NON-NLS-1$
    if (AppContext.getInstance() == null) {
      AndroidContext context = new AndroidContext(app);
      context.attach(app);
      context.getImageFactory().setDrawableIds(new DrawableIdMap());
      AppContext.setInstance(context);
    }
    // The process has one bus, which the navigation shares; it posts through a dispatcher.
    if (EventBus.getInstance() == null) {
      DataRequestDispatcher.create(app);
    }
    // AndroidState installs its own NavSettings, so the checks below read that config rather than
    // one set earlier by initServices.
    state = new AndroidState(app);
    if (NavSettings.getInstance().hasLayerB()) {
      state.getMapController().overlayLoader = new StartupListener(app);
      if (NavSettings.getInstance().isLegacyUpgrade()) {
        Log.i("Maps", "Upgrading Term Acceptance preference");
        FriendServiceHelper.clearTermsFlags(app);
        state.getMapController().resetSession();
      }
    }
    NavSettings.getInstance().checkVersionOnce();
  }

  public static AndroidGmmDelegate getInstance() {
    return instance;
  }

  public static AndroidGmmDelegate create(Application app) {
    if (instance == null) {
      // Because of the cast, create must be given an AndroidGmmApplication.
      instance = new AndroidGmmDelegate((AndroidGmmApplication) app);
      ((AndroidGmmApplication) app).setDelegate(instance);
    }
    return instance;
  }

  public static void initServices(Context context) {
    if (AppContext.getInstance() == null) {
      AndroidContext platform = new AndroidContext(context);
      platform.attach(context);
      platform.getImageFactory().setDrawableIds(new DrawableIdMap());
      AppContext.setInstance(platform);
    }
    
    if (NavSettings.getInstance() == null) {
      NavSettings.setInstance(new MapsAndroidConfig());
    }
  }

  public static boolean isCreated() {
    return instance != null;
  }

  /**
   * Expects an AndroidContext to be installed already, as create and initServices do. The returned
   * bus is initialised but not opened here.
   */
  public static EventBus createSession() {
    AppContext context = AppContext.getInstance();
    if (EventBus.getInstance() == null) {
      DataRequestDispatcher.create(((AndroidContext) context).getContext());
    }
    TaskDispatcher dispatcher = new TaskDispatcher(context);
    EventBus session = dispatcher.getRequest(AppContext.getInstance().getServerUrl());
    session.init();
    return session;
  }

  @Override
  public void onConfigChanged(Configuration newConfig) {
    // The platform context is updated first, then the state compares the new locale with its
    // current one.
    AndroidContext platform = (AndroidContext) AppContext.getInstance();
    platform.onConfigChanged(newConfig);
    state.onConfigChanged(newConfig);
  }

  public AndroidState getState() {
    return state;
  }

  @Override
  public void onTerminate() {
    if (state.getMapController() != null) {
      state.getMapController().destroy(false);
    }
    if (EventBus.getInstance() != null) {
      EventBus.getInstance().shutdown();
      // Clearing the instance lets a later create or createSession build a fresh bus, since both
      // build one only when none is set.
      EventBus.clearInstance();
    }
    if (LocationManager2.getInstance() != null) {
      LocationManager2.clearInstance();
    }
  }

  @Override
  public void onLowMemory() {
    PersistentStore.save();
  }

}
