/*
 * Turns a tap in the options dialog into a navigation callback. The row index is checked against
 * the adapter first, so the search row yields onCancel and any other row yields onResult with the
 * option at that index.
 */
package com.google.android.maps.driveabout.app;

import android.content.DialogInterface;

import navigation2.StopInfo;

/**
 * Listener for option click events.
 */
final class OptionClickListener implements DialogInterface.OnClickListener {
  final DialogController owner;
  final PlaceListAdapter adapter;
  final NavigationCallbacks callback;
  final StopInfo[] options;

  OptionClickListener(DialogController owner, PlaceListAdapter adapter, NavigationCallbacks callback,
      StopInfo[] options) {
    this.owner = owner;
    this.adapter = adapter;
    this.callback = callback;
    this.options = options;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    if (adapter.isSearchItem(which)) {
      callback.onCancel();
    } else {
      callback.onResult(options[which]);
    }
  }
}
