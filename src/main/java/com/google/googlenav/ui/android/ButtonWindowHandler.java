/*
 * Runs button-window messages on this handler's thread. Message 2 hides the window, message 4
 * shows it, and any other code is ignored.
 */
package com.google.googlenav.ui.android;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class ButtonWindowHandler extends Handler {
  final ButtonWindow window;

  ButtonWindowHandler(ButtonWindow window) {
    this.window = window;
  }

  @Override
  public void handleMessage(Message msg) {
    switch (msg.what) {
      case 2:
        this.window.hide();
        break;
      case 4:
        // Showing the window needs the owner view's window token. Without one, the window stays
        // hidden and an error is logged instead.
        if (this.window.ownerView.getWindowToken() == null) {
          Log
              .e(
                  "ButtonWindow",
                  "Cannot make the button window visible if the owner view is not attached to a window.");
        } else {
          this.window.setVisible(true);
        }
        break;
    }
  }
}
