/*
 * Reporting-mode request posted by BackgroundFriendService. After the base class parses the server
 * reply, it clears requestPending, records the current app-clock time as the last privacy check,
 * and asks the service to stop if the location report is also done.
 */
package com.google.googlenav.friend.android;

import app.core.AppContext;
import app.locationhistory.ReportingModeRequest;
import app.locationhistory.SyncListener;
import callbacks.MapCallbacks;

import java.io.DataInput;
import java.io.IOException;

final class BackgroundUpdateTask extends ReportingModeRequest {

  final BackgroundFriendService service;

  BackgroundUpdateTask(BackgroundFriendService service, SyncListener listener,
      MapCallbacks mapCallbacks, boolean background) {
    super(listener, mapCallbacks, background);
    this.service = service;
  }

  @Override
  public boolean read(DataInput input) throws IOException {
    boolean ret = super.read(input);
    service.requestPending = false;
    long currentTime = AppContext.getInstance().getClock().now();
    // The check time is stored even if super.read returned false. That still resets the one-hour
    // wait used by isPrivacyCheckDue.
    FriendServiceHelper.setPrivacyCheckTime(service, currentTime);
    service.stopIfIdle(false);
    return ret;
  }

}
