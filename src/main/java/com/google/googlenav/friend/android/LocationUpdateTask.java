/*
 * Reporting-mode request posted by LocationFriendService. After the base class parses the reply,
 * it clears requestPending, stores the current app-clock time as the last privacy check, and lets
 * the service finish if the location report has also been answered.
 */
package com.google.googlenav.friend.android;

import app.core.AppContext;
import app.locationhistory.ReportingModeRequest;
import app.locationhistory.SyncListener;
import callbacks.MapCallbacks;

import java.io.DataInput;
import java.io.IOException;

final class LocationUpdateTask extends ReportingModeRequest {

  final LocationFriendService service;

  LocationUpdateTask(LocationFriendService service, SyncListener listener, MapCallbacks mapCallbacks,
      boolean background) {
    super(listener, mapCallbacks, background);
    this.service = service;
  }

  @Override
  public boolean read(DataInput input) throws IOException {
    boolean ret = super.read(input);
    service.requestPending = false;
    long currentTime = AppContext.getInstance().getClock().now();
    // The time is stored before the finish call, which may stop the service; it is stored even
    // when super.read returned false.
    FriendServiceHelper.setPrivacyCheckTime(service, currentTime);
    service.finishWithStatus(FriendServiceHelper.RESULT_SUCCESS, false);
    return ret;
  }
}
