package com.google.googlenav.android.friend;

import java.util.HashSet;
import java.util.Set;

/**
 * The contacts picked so far in an InviteActivity.
 */
final class ContactSelection {
  private final InviteActivity activity;

  ContactSelection(final InviteActivity activity) {
    this.activity = activity;
  }

  /**
   * A copy of the picked contact ids, so the queries built from it do not change while rows are
   * clicked. Empty when the activity keeps no selection (typed-address mode).
   */
  Set getSelectedIds() {
    if (activity.selectedIds == null) {
      return new HashSet();
    }
    return new HashSet(activity.selectedIds);
  }
}
