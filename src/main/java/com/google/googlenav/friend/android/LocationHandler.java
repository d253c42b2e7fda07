/*
 * Timeout handler for LocationFriendService. Any message it receives finishes the run with
 * RESULT_TIMEOUT and force set, so the wake lock is released even while requests are still
 * pending.
 */
package com.google.googlenav.friend.android;

import android.os.Handler;
import android.os.Message;

final class LocationHandler extends Handler {

  final LocationFriendService service;

  LocationHandler(LocationFriendService service) {
    this.service = service;
  }

  @Override
  public void handleMessage(Message msg) {
    // The request is discarded when the timeout expires.
    service.finishWithStatus(FriendServiceHelper.RESULT_TIMEOUT, true);
  }

}
