package com.google.android.maps.driveabout.app;

import android.os.Bundle;

final class NavigationResumeCallback implements StateSaver {
  final String title;
  final boolean isModal;
  final boolean isSilent;
  final NavigationActivity activity;

  NavigationResumeCallback(final NavigationActivity activity, final String title,
                           final boolean isModal, final boolean isSilent) {
    this.activity = activity;
    this.title = title;
    this.isModal = isModal;
    this.isSilent = isSilent;
  }

  /**
   * Saving state starts the search: the bundle being saved goes to startSearchInternal
   * with the stored title and flags.
   */
  @Override
  public void saveState(final Bundle state) {
    activity.startSearchInternal(title, isModal, state, isSilent);
  }
}
