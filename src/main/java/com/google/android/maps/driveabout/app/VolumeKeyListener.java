package com.google.android.maps.driveabout.app;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Handles the volume keys in a dialog.
 */
final class VolumeKeyListener implements DialogInterface.OnKeyListener {
  final UiEventHandler controller;
  final NavigationView view;

  /**
   * Create a listener that interacts with the controller and view.
   * @param eventHandler
   * @param view
   */
  VolumeKeyListener(UiEventHandler eventHandler, NavigationView view) {
    this.controller = eventHandler;
    this.view = view;
  }

  /**
   * Handles the volume up and down keys.
   */
  @Override
  public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    // Returns true only for volume up or down on key down; releases and other keys fall through to
    // default handling.
    boolean handled = false;
    // Only handle key down events.
    if (event.getAction() == KeyEvent.ACTION_DOWN) {
      switch (keyCode) {
      case KeyEvent.KEYCODE_VOLUME_UP:
        // Up passes +1 and down passes -1 to changeVolume.
        controller.changeVolume(1);
        handled = true;
        break;
      case KeyEvent.KEYCODE_VOLUME_DOWN:
        controller.changeVolume(-1);
        handled = true;
        break;
      }
    }
    return handled;
  }
}
