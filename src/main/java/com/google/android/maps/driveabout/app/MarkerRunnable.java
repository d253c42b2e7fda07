/*
 * Holds a marker message and, when run, hands it to the owner state's activity through
 * onDetailsReceived.
 */
package com.google.android.maps.driveabout.app;

import app.tags.ProtoMessage;

/**
 * Runnable that delivers the marker details.
 */
final class MarkerRunnable implements Runnable {
  final MarkerDetailsState owner;
  final ProtoMessage marker;

  MarkerRunnable(MarkerDetailsState owner, ProtoMessage marker) {
    this.owner = owner;
    this.marker = marker;
  }

  @Override
  public void run() {
    owner.activity.onDetailsReceived(marker);
  }
}
