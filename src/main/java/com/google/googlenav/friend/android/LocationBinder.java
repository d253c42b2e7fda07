/*
 * Binder that LocationFriendService.onBind returns; one instance per service holds a reference
 * back to it.
 */
package com.google.googlenav.friend.android;

import android.os.Binder;

public class LocationBinder extends Binder {

  final LocationFriendService service;

  protected LocationBinder(LocationFriendService service) {
    this.service = service;
  }

}
