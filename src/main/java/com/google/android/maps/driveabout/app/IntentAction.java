/*
 * Action that, when run, reports loading complete to the navigation activity, handing over the
 * intent captured at construction.
 */
package com.google.android.maps.driveabout.app;

import android.content.Intent;

final class IntentAction implements Action {
  private final Intent intent;
  private final NavigationActivity activity;

  IntentAction(final NavigationActivity activity, final Intent intent) {
    this.activity = activity;
    this.intent = intent;
  }

  @Override
  public void run() {
    activity.onLoadingComplete(intent);
  }
}
