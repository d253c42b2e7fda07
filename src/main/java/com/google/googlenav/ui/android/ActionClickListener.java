/*
 * Connects a view's tap and long-press to one action handler. The static bind method wraps the
 * handler with AndroidViewFactory.passThrough and registers a single listener for both events.
 * Each event forwards the same stored argument object to the handler.
 */
package com.google.googlenav.ui.android;

import android.view.View;

import app.dialogs.ActionArgs;
import app.dialogs.ActionHandler;
import com.google.googlenav.ui.view.android.AndroidViewFactory;

/**
 * Dispatches click events to action handlers.
 */
public class ActionClickListener implements View.OnClickListener, View.OnLongClickListener {
  /**
   * Binds to a given view, subscribing to the appropriate callbacks.
   */
  public static ActionClickListener bind(View view, ActionHandler action,
      ActionArgs data) {
    // Stays null when no action is given, so the view's listeners and clickable state are left
    // untouched and the caller gets null back.
    ActionClickListener l = null;
    if (action != null) {
      l = new ActionClickListener(AndroidViewFactory.passThrough(action), data);
      view.setClickable(l != null);
      view.setOnClickListener(l);
      view.setOnLongClickListener(l);
    }
    return l;
  }

  private final ActionArgs data;
  private final ActionHandler action;

  private ActionClickListener(ActionHandler action, ActionArgs data) {
    this.data = data;
    this.action = action;
  }

  @Override
  public void onClick(View view) {
    this.action.onAction(this.data);
  }

  @Override
  public boolean onLongClick(View view) {
    // The handler's result becomes the long-click return value, which tells Android whether the
    // press was consumed.
    return this.action.onSecondaryAction(this.data);
  }
}
