/*
 * Lifecycle listener whose start event enables the friend service. Every other lifecycle event is
 * a no-op.
 */
package com.google.googlenav.friend.android;

import android.content.Context;

import app.model.LifecycleListener;

/**
 * Performs any actions necessary at startup that require an Android context.
 */
public class StartupListener implements LifecycleListener {

  private final Context context;

  public StartupListener(Context context) {
    this.context = context;
  }

  @Override
  public void onDestroy() {
  }

  @Override
  public void onPause() {
  }

  @Override
  public void onResume() {
  }

  @Override
  public void onStart() {
    // Safe to call on every start. After the first successful enable it returns at once, and until
    // terms are ready it only stores the disabled flag.
    FriendServiceHelper.startFriendService(context);
  }

  @Override
  public void onStop() {
  }

}
