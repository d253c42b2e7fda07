package com.google.googlenav.ui.view.android;

import com.google.android.apps.maps.R;
import com.google.googlenav.android.BaseMapsActivity;

import android.app.Dialog;

import app.ui4.Callback;

import app.panel.PanelModel;

/**
 * Dialog manager whose dialog must be a RouteEditDialog. Refreshes and tab changes (the index
 * that setSelectedIndex shows the dialog with) are passed on to it.
 */
public class RouteEditDialogManager extends DialogManager {
  public RouteEditDialogManager(PanelModel section, Callback callback, BaseMapsActivity baseMapsActivity) {
    super(section, callback, baseMapsActivity);
  }

  @Override
  public void refresh() {
    ((RouteEditDialog) dialog).updateTravelModeRadio();
  }

  @Override
  public Dialog showDialog(int selectedIndex) {
    Dialog shown = super.showDialog(selectedIndex);
    RouteEditDialog dialog = (RouteEditDialog) this.dialog;
    // Tabs 0, 1 and 3 focus their own field. Any other index leaves focus where it is.
    switch (selectedIndex) {
      case 0:
        dialog.focusField(R.id.location_hint);
        break;
      case 1:
        dialog.focusField(R.id.location_text);
        break;
      case 3:
        dialog.focusField(R.id.saved_routes_text);
        break;
    }
    return shown;
  }
}
