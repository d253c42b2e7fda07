/*
 * Session listener that startSession registers only when it creates a new session. Its start event
 * starts LocationFriendService, and its resume event stops the service it wraps; every other
 * callback does nothing. It always reports itself as not idle.
 */
package com.google.googlenav.friend.android;

import android.app.Service;
import android.content.Intent;

import app.model.LifecycleListener;
import app.model.StateListener;

public class LocationServiceCallback implements StateListener {

  private final Service service;

  public LocationServiceCallback(Service service) {
    this.service = service;
  }

  @Override
  public void onStart() {
    Intent intent = new Intent(service, LocationFriendService.class);
    // Passed the running service as the context, which may be either background service.
    service.startService(intent);
  }

  @Override
  public void onStop() {
  }

  @Override
  public void onPause() {
    // Do nothing.
  }

  @Override
  public void promptSignIn() {
    // Do nothing.
  }

  @Override
  public void onResume() {
    // Stops whichever service was passed in, even if its requests are still pending.
    service.stopSelf();
  }

  @Override
  public void onDestroy() {
  }

  @Override
  public boolean isIdle() {
    return false;
  }

  @Override
  public void attach(LifecycleListener listener) {
  }

}
