/*
 * Response callback for LocationFriendService's location report. It runs the shared
 * LocationUpdateCallback handling, clears locationPending, and asks the service to finish, which
 * happens only if the reporting-mode request has also completed.
 */
package com.google.googlenav.friend.android;

import android.content.Context;
import android.location.Location;

import app.tags.ProtoMessage;

final class LocationFriendCallback extends LocationUpdateCallback {

  final LocationFriendService service;

  LocationFriendCallback(LocationFriendService service, Context context, Location location) {
    super(context, location);
    this.service = service;
  }

  @Override
  public void onResponse(boolean fromCache, ProtoMessage response) {
    super.onResponse(fromCache, response);
    service.locationPending = false;
    // RESULT_SUCCESS is passed even when the server reported a failure. logUpdateStatus logs
    // nothing for it.
    service.finishWithStatus(FriendServiceHelper.RESULT_SUCCESS, false);
  }
}
