/*
 * Response callback for the background service's location report. It applies the shared handling
 * in LocationUpdateCallback, clears the service's locationPending flag, and lets the service stop
 * if the reporting-mode request has also finished.
 */
package com.google.googlenav.friend.android;

import android.content.Context;
import android.location.Location;

import app.tags.ProtoMessage;

final class BackgroundLocationCallback extends LocationUpdateCallback {

  final BackgroundFriendService service;

  BackgroundLocationCallback(BackgroundFriendService service, Context context,
      Location location) {
    super(context, location);
    this.service = service;
  }

  @Override
  public void onResponse(boolean fromCache, ProtoMessage response) {
    // The superclass call comes first, so the saved location and update time are stored before the
    // service can be stopped.
    super.onResponse(fromCache, response);
    service.locationPending = false;
    service.stopIfIdle(false);
  }

}
