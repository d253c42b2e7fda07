/*
 * Builds an options dialog of four entries, each a styled title over a description, and shows it
 * when the OPTIONS menu item is chosen. onMenuItemClick hands that item to showOptionsDialog and
 * every other item to the base class. The open dialog is held in one field: showOptionsDialog
 * closes any earlier one before creating the next through the component factory, and dismiss
 * closes it before the base dismissal.
 */
package com.google.googlenav.ui.view.android;

import app.factory.ComponentFactory;
import android.view.MenuItem;

import com.google.googlenav.android.BaseMapsActivity;

import app.handlers.LocationReportingPrivacy;

import app.strings.ResourceStrings;

import java.util.Vector;

import app.mapview.ItemKey;
import app.mapview.MenuItemBuilder;
import app.mapview.MenuItems;
import app.mapview.StyleConstants;
import app.mapview.TextFormatter;
import app.dialog.DialogModel;
import model.SelectionDialog;

/**
 * A menu view that can show the options dialog.
 */
public class OptionsMenuView extends MenuBaseView {
  /**
   * Null until showOptionsDialog first runs, then replaced on each later call.
   */
  SelectionDialog dialog;

  public OptionsMenuView(BaseMapsActivity activity, MapViewState state) {
    super(activity, state);
  }

  public OptionsMenuView(BaseMapsActivity activity, MapViewState state, int type) {
    super(activity, state, type);
  }

  private void addMenuItem(String title, String description, int action, Vector items) {
    // The newline after the title puts the description on its own line, and each part gets its own
    // style.
    ItemKey[] textParts = TextFormatter.format(title + "\n", description
            , StyleConstants.MENU_TITLE, StyleConstants.MENU_DESCRIPTION);

    items.addElement(new MenuItemBuilder()
        .setLabel(textParts)
        .setCommand(action)
        .build());
  }

  private void dismissDialog() {
    if (dialog != null) {
      dialog.close();
    }
  }

  @Override
  public void dismiss() {
    dismissDialog();
    super.dismiss();
  }

  protected void showOptionsDialog() {
    Vector items = new Vector();
    addMenuItem(ResourceStrings.getString(43),
        ResourceStrings.getString(44), 303, items);
    addMenuItem(ResourceStrings.getString(47),
        ResourceStrings.getString(48), 305,
        items);
    addMenuItem(ResourceStrings.getString(45),
        ResourceStrings.getString(46),
        304, items);
    addMenuItem(ResourceStrings.getString(50),
        ResourceStrings.getString(51),
        307, items);

    DialogModel dialogConfig =
        new DialogModel(0, ResourceStrings.getString(49), null,
            items, null, null);
    dialogConfig.listMenu = true;
    dialogConfig.privacyMode = LocationReportingPrivacy.getSetting();
    // Closes any earlier dialog before the field is overwritten, so it is not left open without a
    // reference.
    dismissDialog();
    dialog = ComponentFactory.getInstance().createDialog(dialogConfig, new MenuListener(this));
    dialog.setSelectedIndex(-1);
    session.handleAction(333, -1, null);
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    // The menu item's id is used directly as the index into the getMenuItems array.
    final MenuItems items = getMenuItems()[item.getItemId()];
    boolean returnValue;
    if (items == MenuItems.OPTIONS) {
      // Options menu
      showOptionsDialog();
      returnValue = true;
    } else {
      returnValue = super.onMenuItemClick(item);
    }
    // Runs after both branches, whichever one handled the click.
    onMenuItemHandled();
    return returnValue;
  }

}
