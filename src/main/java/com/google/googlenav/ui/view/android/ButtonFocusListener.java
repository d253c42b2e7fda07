package com.google.googlenav.ui.view.android;

import android.view.View;
import android.widget.Button;

/**
 * A view focus change listener that turns off focusability in touch mode when
 * focus is lost.
 */
final class ButtonFocusListener implements View.OnFocusChangeListener{
  final RouteEditDialog owner;
  final Button button;
  
  ButtonFocusListener(RouteEditDialog owner, Button button) {
    this.owner = owner;
    this.button = button;
  }
  
  @Override
  public void onFocusChange(View v, boolean hasFocus) {
    // Once focus leaves, the button stops being focusable in touch mode, so the next tap clicks it
    // instead of only focusing it.
    if (!hasFocus) {
      button.setFocusableInTouchMode(false);
    }
  }
}
