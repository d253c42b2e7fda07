/*
 * Shared server-response handling for both services' location reports. Subclasses call it first
 * and then clear their own pending flag.
 */
package com.google.googlenav.friend.android;

import app.core.AppContext;
import android.content.Context;
import android.location.Location;

import app.locationhistory.ReportingInterval;
import app.locationhistory.ResponseCallback;
import app.tags.ProtoMessage;
import app.tags.TagIo;

/**
 * Applies the server's response to a location update and records the
 * update time.
 */
public class LocationUpdateCallback implements ResponseCallback {

  private final Context context;
  private final Location location;

  public LocationUpdateCallback(Context context, Location location) {
    this.context = context;
    this.location = location;
  }

  private void handleResult(ProtoMessage result) {
    // Only a status of 0 loads the returned interval settings and saves this fix as the last
    // reported location. Any other value leaves both unchanged, so the next move test still
    // compares against the older fix.
    switch (TagIo.getIntOr(result, 1, 1)) {
    case 0:
      ReportingInterval.loadSettings(result);
      FriendServiceHelper.saveLastLocation(context, location);
      break;
    default:
      // Do nothing if the request failed.
      break;
    }
  }

  @Override
  public void onResponse(boolean fromCache, ProtoMessage response) {
    handleResult(response);
    long currentTime = AppContext.getInstance().getClock().now();
    // The update time is stored whatever the status was, so a failed report also restarts the
    // minimum and update-due intervals.
    FriendServiceHelper.setUpdateTime(context, currentTime);
  }

}
