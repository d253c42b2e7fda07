package com.google.android.maps.driveabout.app;

/**
 * Pairs an id and a label with a runnable action.
 */
class ActionEntry {

  final Runnable action;
  final int id;
  final String label;

  /**
   * All three fields are final and set once here.
   */
  ActionEntry(int id, String label, Runnable action) {
    this.id = id;
    this.label = label;
    this.action = action;
  }
}
