package com.google.googlenav.ui.android;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A window of buttons shown over an owner view. It hides when the screen turns off; its handler
 * takes message 2 (hide) and 4 (show).
 */
public class ButtonWindow {
  final View ownerView;
  final Handler handler;
  boolean showing;
  private final PopupWindow window;
  private final ButtonWindowReceiver receiver;

  public ButtonWindow(View ownerView, View content) {
    this.ownerView = ownerView;
    this.handler = new ButtonWindowHandler(this);
    this.receiver = new ButtonWindowReceiver(this);
    this.window = new PopupWindow(content, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
        android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
  }

  /**
   * Shows the window at the bottom of the owner view, or hides it.
   */
  void setVisible(boolean visible) {
    if (visible == showing) {
      return;
    }
    Context context = ownerView.getContext();
    if (visible) {
      window.showAtLocation(ownerView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
      context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    } else {
      window.dismiss();
      context.unregisterReceiver(receiver);
    }
    showing = visible;
  }

  void hide() {
    setVisible(false);
  }

  /**
   * Hides the window and drops the pending show and hide messages.
   */
  void dismiss() {
    handler.removeMessages(2);
    handler.removeMessages(4);
    setVisible(false);
  }
}
