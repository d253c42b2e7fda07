/*
 * Dispatches messages from the prefetch thread's queue to the owning TilePrefetchThread, choosing
 * the call by msg.what. Codes 3 and 4 carry a Trip or RouteStep in obj, and codes 4 and 6 also
 * pass arg1 along.
 */
package com.google.android.maps.driveabout.app;

import android.os.Handler;
import android.os.Message;

import navigation2.Trip;
import navigation2.RouteStep;

/**
 * Handler to process messages in the prefetch thread's message queue.
 */
final class ActivityMessageHandler extends Handler {
  final TilePrefetchThread owner;

  ActivityMessageHandler(TilePrefetchThread owner) {
    this.owner = owner;
  }

  @Override
  public void handleMessage(Message msg) {
    // Codes outside 1 to 7 match no case and are ignored.
    switch (msg.what) {
      case 1: {
        owner.resumePrefetching();
        break;
      }
      case 2: {
        owner.pause();
        break;
      }
      case 3: {
        Trip r = (Trip) msg.obj;
        owner.enqueueLocation(r);
        break;
      }
      case 4: {
        owner.enqueueRoute((RouteStep) msg.obj, msg.arg1);
        break;
      }
      case 5: {
        owner.onDelayFired();
        break;
      }
      case 6: {
        owner.onRequestDone(msg.arg1);
        break;
      }
      case 7: {
        owner.markQueueEmpty();
      }
    }
  }
}
