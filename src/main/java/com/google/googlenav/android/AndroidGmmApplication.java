package com.google.googlenav.android;

import android.app.Application;
import android.content.res.Configuration;

import startup.StartupHooks;

/**
 * An Android application for Google Maps.
 * <p>
 * This application handles the sharing of the object graph between the active
 * activities.
 */
public class AndroidGmmApplication extends Application {

  /**
   * Null until AndroidGmmDelegate.create registers itself. Every callback below skips the delegate
   * while it is null.
   */
  private ConfigChangeListener delegate;

  public ConfigChangeListener getDelegate() {
    return delegate;
  }

  public void setDelegate(ConfigChangeListener listener) {
    delegate = listener;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if (delegate != null) {
      delegate.onConfigChanged(newConfig);
    }
  }

  @Override
  public void onCreate() {
    super.onCreate();
    StartupHooks.initialize();
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();
    if (delegate != null) {
      // The delegate saves the persistent store.
      delegate.onLowMemory();
    }
  }

  @Override
  public void onTerminate() {
    super.onTerminate();
    if (delegate != null) {
      // The delegate tears down the controller, session and location
      // manager.
      delegate.onTerminate();
    }
  }

}
