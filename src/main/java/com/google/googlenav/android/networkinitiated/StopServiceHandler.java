package com.google.googlenav.android.networkinitiated;

import android.os.Handler;
import android.os.Message;

/**
 * Handler for NetworkInitiatedService.
 * <p>
 * Used to stop service after a certain time out.
 */
final class StopServiceHandler extends Handler {
  final NetworkInitiatedService service;

  StopServiceHandler(NetworkInitiatedService service) {
    this.service = service;
  }

  /**
   * Any message stops the service. The wake lock is released before stopSelf so it is never left
   * held.
   */
  @Override
  public void handleMessage(Message msg) {
    service.releaseWakeLock();
    service.stopSelf();
  }
}
