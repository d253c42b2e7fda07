/*
 * MovementMethod that forwards every callback to one of two delegates chosen by a flag: the
 * platform ArrowKeyMovementMethod by default, or a FocusAwareLinkMovement built with this object
 * and the owner after setActive(true). The flag is read on each call, so a switch applies from the
 * next event.
 */
package com.google.googlenav.ui.view.android;

import android.text.Spannable;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.MovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

class SwitchableMovementMethod implements MovementMethod {
  final RouteEditDialog owner;
  private final MovementMethod enhancedMethod;
  private final MovementMethod defaultMethod;
  /**
   * Starts false, so the arrow-key delegate handles events until setActive(true).
   */
  private boolean enhanced;

  public SwitchableMovementMethod(RouteEditDialog owner) {
    this.owner = owner;
    enhanced = false;
    // The arrow-key delegate is the platform's shared instance, while the link delegate is built
    // per object with a reference back to this switcher.
    defaultMethod = ArrowKeyMovementMethod.getInstance();
    enhancedMethod = new FocusAwareLinkMovement(this, owner);
  }

  /**
   * Flips the flag only; neither delegate's initialize is called, so the widget's text keeps
   * whatever state the previous delegate set.
   */
  public void setActive(boolean enhanced) {
    this.enhanced = enhanced;
  }

  public boolean isActive() {
    return enhanced;
  }

  @Override
  public boolean canSelectArbitrarily() {
    // Each override below picks the delegate in the same way, so both delegates see only the
    // events that arrive while they are active.
    return enhanced ? enhancedMethod.canSelectArbitrarily() : defaultMethod.canSelectArbitrarily();
  }

  @Override
  public void initialize(TextView widget, Spannable text) {
    if (enhanced) {
      enhancedMethod.initialize(widget, text);
    } else {
      defaultMethod.initialize(widget, text);
    }
  }

  @Override
  public boolean onKeyDown(TextView widget, Spannable text, int keyCode, KeyEvent event) {
    return enhanced ? enhancedMethod.onKeyDown(widget, text, keyCode, event)
      : defaultMethod.onKeyDown(widget, text, keyCode, event);
  }

  @Override
  public boolean onKeyOther(TextView widget, Spannable text, KeyEvent event) {
    return enhanced ? enhancedMethod.onKeyOther(widget, text, event)
      : defaultMethod.onKeyOther(widget, text, event);
  }

  @Override
  public boolean onKeyUp(TextView widget, Spannable text, int keyCode, KeyEvent event) {
    return enhanced ? enhancedMethod.onKeyUp(widget, text, keyCode, event)
      : defaultMethod.onKeyUp(widget, text, keyCode, event);
  }

  @Override
  public void onTakeFocus(TextView widget, Spannable text, int dir) {
    if (enhanced) {
      enhancedMethod.onTakeFocus(widget, text, dir);
    } else {
      defaultMethod.onTakeFocus(widget, text, dir);
    }
  }

  @Override
  public boolean onTouchEvent(TextView widget, Spannable text, MotionEvent event) {
    return enhanced ? enhancedMethod.onTouchEvent(widget, text, event)
      : defaultMethod.onTouchEvent(widget, text, event);
  }

  @Override
  public boolean onGenericMotionEvent(TextView widget, Spannable text, MotionEvent event) {
    return enhanced ? enhancedMethod.onGenericMotionEvent(widget, text, event)
      : defaultMethod.onGenericMotionEvent(widget, text, event);
  }

  @Override
  public boolean onTrackballEvent(TextView widget, Spannable text, MotionEvent event) {
    return enhanced ? enhancedMethod.onTrackballEvent(widget, text, event)
      : defaultMethod.onTrackballEvent(widget, text, event);
  }
}
