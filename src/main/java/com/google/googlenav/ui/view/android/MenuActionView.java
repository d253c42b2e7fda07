/*
 * Menu dialog selector that handles actions with id 318 itself by opening the options list and
 * reporting them handled; all other actions go to the base class.
 */
package com.google.googlenav.ui.view.android;

import com.google.googlenav.android.BaseMapsActivity;

import app.ui4.ItemInfo;

public class MenuActionView extends MenuDialogSelector {
  public MenuActionView(BaseMapsActivity a, DialogManager m) {
    super(a, m);
  }

  @Override
  protected boolean handleItem(ItemInfo action) {
    boolean handled;
    if (action.getActionId() == 318) {
      showOptionsList();
      handled = true;
    } else {
      handled = super.handleItem(action);
    }
    return handled;
  }
}
