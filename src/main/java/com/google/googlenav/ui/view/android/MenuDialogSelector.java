/*
 * A panel dialog whose menu entry setting18 opens a second list dialog of four titled options,
 * while every other entry goes through the panel's own click handling. showOptionsList builds the
 * rows, closes any list it opened before, and keeps the new one in the dialog field, so dismissing
 * this panel closes it too. Every menu click, whichever branch handles it, ends with onAfterClick.
 */
package com.google.googlenav.ui.view.android;

import app.dialog.DialogModel;
import app.dialog.MenuDialog;
import android.view.MenuItem;

import com.google.googlenav.android.BaseMapsActivity;

import app.model.StringTable;
import app.factory.ComponentFactory;
import app.locationhistory.LocationPrivacySettings;
import app.ui4.ComponentBuilder;
import app.ui4.NamedKey;
import app.ui4.SettingsKeys;
import app.ui4.StyledStringUtil;
import app.ui4.TypeTag;

import java.util.Vector;

/**
 * A menu type dialog that can open a further list of options.
 */
public class MenuDialogSelector extends PanelDialog {

  // Kept so it can be closed later.
  MenuDialog dialog;

  public MenuDialogSelector(BaseMapsActivity activity, DialogManager dialogManager) {
    super(activity, dialogManager);
  }

  public MenuDialogSelector(BaseMapsActivity activity, DialogManager dialogManager, int type) {
    super(activity, dialogManager, type);
  }

  /**
   * Builds one row whose text is the title on its own line followed by the description, styled as
   * menu title and description, and whose action id is the command sent when the row is picked.
   */
  private void addMenuEntry(String title, String desc, int command,
      Vector items) {
    NamedKey[] spans = StyledStringUtil.pair(title + "\n", desc,
        TypeTag.MENU_TITLE, TypeTag.MENU_DESCRIPTION);

    items.addElement(new ComponentBuilder()
        .setItems(spans)
        .setActionId(command)
        .build());
  }

  // Closes the options dialog shown before, if any.
  private void dismissDialog() {
    if (dialog != null) {
      dialog.close();
    }
  }

  @Override
  public void dismiss() {
    // The child list is closed first, so it does not stay open after this panel goes away.
    dismissDialog();
    super.dismiss();
  }

  protected void showOptionsList() {
    Vector items = new Vector<>();
    // Rows appear in the order they are added, so command 305 is listed before 304.
    addMenuEntry(StringTable.getString(43), StringTable.getString(44), 303, items);
    addMenuEntry(StringTable.getString(47), StringTable.getString(48), 305, items);
    addMenuEntry(StringTable.getString(45), StringTable.getString(46), 304, items);
    addMenuEntry(StringTable.getString(50), StringTable.getString(51), 307, items);

    DialogModel model = new DialogModel(0, StringTable.getString(49), null,
        items, null, null);

    model.listMenu = true;
    model.privacyMode = LocationPrivacySettings.getPrivacyMode();

    // Closes a list left over from an earlier call before the field is overwritten, so at most one
    // list opened here stays open.
    dismissDialog();

    dialog = ComponentFactory.getInstance().createDialog(
            model, new DismissListener(this));
    // An index of -1 leaves no row preselected.
    dialog.setSelectedIndex(-1);

    dialogManager.dispatchEvent(333, -1, null);
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    boolean result;
    // The menu item id is used as an index into getMenuItems(), so every item id must fall within
    // that array.
    if (getMenuItems()[item.getItemId()] == SettingsKeys.setting18) {
      showOptionsList();
      result = true;
    } else {
      result = super.onMenuItemClick(item);
    }

    // Runs after either branch, once the click has been handled.
    onAfterClick();
    return result;
  }
}
