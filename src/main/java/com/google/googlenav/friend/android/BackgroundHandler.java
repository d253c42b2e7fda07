/*
 * Timeout handler for BackgroundFriendService: any message it receives forces the service to
 * release its wake lock and stop, even with requests still pending.
 */
package com.google.googlenav.friend.android;

import android.os.Handler;
import android.os.Message;

final class BackgroundHandler extends Handler {

  final BackgroundFriendService service;

  BackgroundHandler(BackgroundFriendService service) {
    this.service = service;
  }

  @Override
  public void handleMessage(Message msg) {
    service.stopIfIdle(true);
  }
}
