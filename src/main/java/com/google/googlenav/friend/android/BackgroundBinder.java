/*
 * Binder that BackgroundFriendService.onBind returns; it holds a reference to the bound service.
 */
package com.google.googlenav.friend.android;

import android.os.Binder;

final class BackgroundBinder extends Binder {

  final BackgroundFriendService service;

  BackgroundBinder(BackgroundFriendService service) {
    this.service = service;
  }

}
