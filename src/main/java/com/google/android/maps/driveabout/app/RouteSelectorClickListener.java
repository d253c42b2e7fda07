/*
 * Handles a click on a route row by passing that row's route to the listener of the row's selector
 * through onPosition.
 */
package com.google.android.maps.driveabout.app;

import android.view.View;

final class RouteSelectorClickListener implements View.OnClickListener {
  final RouteRowHolder parent;
  final RouteSelectorView routeSelector;

  RouteSelectorClickListener(RouteRowHolder parent, RouteSelectorView val) {
    this.parent = parent;
    routeSelector = val;
  }

  @Override
  public void onClick(View v) {
    parent.selector.listener.onPosition(parent.route);
  }
}
