/*
 * Makes the standard link movement report field selection: whenever a text view takes focus,
 * receives a key press or gets a touch event, the host's owner is asked to select the field whose
 * id matches that view.
 */
package com.google.googlenav.ui.view.android;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Link movement method that reports the text view receiving key, focus or
 * touch events to the owner of {@link SwitchableMovementMethod}.
 */
final class FocusAwareLinkMovement extends LinkMovementMethod {
  final SwitchableMovementMethod host;
  final RouteEditDialog callback;

  FocusAwareLinkMovement(SwitchableMovementMethod host,
      RouteEditDialog callback) {
    this.host = host;
    this.callback = callback;
  }

  @Override
  public boolean onKeyDown(TextView widget, Spannable buffer,
      int keyCode, KeyEvent event) {
    // The base result is kept and returned after reporting, so link handling and whether the event
    // counts as consumed are unchanged.
    boolean value = super.onKeyDown(widget, buffer, keyCode, event);
    host.owner.selectField(widget.getId());
    return value;
  }

  @Override
  public void onTakeFocus(TextView widget, Spannable buffer, int direction) {
    super.onTakeFocus(widget, buffer, direction);
    host.owner.selectField(widget.getId());
  }

  @Override
  public boolean onTouchEvent(TextView widget, Spannable buffer,
      MotionEvent event) {
    boolean value = super.onTouchEvent(widget, buffer, event);
    host.owner.selectField(widget.getId());
    return value;
  }
}
