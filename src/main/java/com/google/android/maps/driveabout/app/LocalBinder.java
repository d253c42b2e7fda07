/*
 * Binder that holds a NavigationService and returns it to callers through getService.
 */
package com.google.android.maps.driveabout.app;

import android.os.Binder;

public class LocalBinder extends Binder {
  final NavigationService service;

  public LocalBinder(NavigationService service) {
    this.service = service;
  }

  NavigationService getService() { return service; }
}
