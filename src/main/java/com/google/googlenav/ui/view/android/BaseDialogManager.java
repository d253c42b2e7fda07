/*
 * Base for dialog managers that drive one Android dialog through the MenuDialog contract.
 * Selecting an index shows the dialog, and closing either dismisses at once or defers to the map
 * view's message queue. Subclasses supply how to show and dismiss.
 */
package com.google.googlenav.ui.view.android;

import android.app.Dialog;
import android.view.View;

import com.google.googlenav.android.BaseMapsActivity;
import com.google.googlenav.ui.android.DialogHelper;

import app.dialog.MenuDialog;

public abstract class BaseDialogManager extends MenuDialog {
  protected final BaseMapsActivity activity;
  private static DialogHelper sHelper = null;
    
  public BaseDialogManager(BaseMapsActivity activity) {
    this.activity = activity;
  }
  
  protected abstract Dialog showDialog(int itemId);
  
  /**
   * Final, so selecting any index always routes to showDialog with that index as the selected
   * item.
   */
  @Override
  public final void setSelectedIndex(int itemId) {
    showDialog(itemId);
  }
  
  protected abstract Dialog dismissDialog();

  /**
   * Without a map view, the dialog is dismissed directly. Otherwise the map is invalidated and a
   * FinishRunnable is posted to run later on that view's queue.
   */
  @Override
  public final void close() {
    View view = activity.getMapView();
    if (view == null) {
      dismissDialog();
    } else {
      view.invalidate();
      view.post(new FinishRunnable(this));
    }
  }
}
