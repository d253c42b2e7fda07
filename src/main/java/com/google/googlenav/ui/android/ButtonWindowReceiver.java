/*
 * A broadcast receiver that queues a hide message for the button window on its handler, but only
 * while the window is showing.
 */
package com.google.googlenav.ui.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ButtonWindowReceiver extends BroadcastReceiver {
  final ButtonWindow window;

  ButtonWindowReceiver(ButtonWindow window) {
    this.window = window;
  }

  @Override
  public void onReceive(Context ctx, Intent display) {
    if (this.window.showing) {
      // Pending hide messages are removed first, so repeated broadcasts leave only one hide
      // queued.
      this.window.handler.removeMessages(2);
      this.window.handler.sendEmptyMessage(2);
    }
  }
}
