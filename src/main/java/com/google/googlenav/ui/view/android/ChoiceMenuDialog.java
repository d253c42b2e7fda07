/*
 * Dialog that, on one of three tab events, opens a separate menu dialog listing those same three
 * choices. The current tab is marked with an icon and each entry shows a shortcut hint. The menu
 * is built as a DialogModel and created through ComponentFactory with a ForwardingCallback back to
 * this dialog. Any earlier menu is closed before a new one opens and again when this dialog is
 * dismissed.
 */
package com.google.googlenav.ui.view.android;

import app.dialog.DialogModel;
import app.dialog.MenuDialog;
import com.google.googlenav.android.BaseMapsActivity;

import java.util.Vector;

import app.ui4.ComponentBuilder;
import app.ui4.ItemInfo;
import app.ui4.NamedKey;
import app.ui4.TextSpan;
import app.ui4.TypeTag;
import app.ui4.UiHelper;
import app.model.StringTable;
import app.factory.ComponentFactory;
import app.text.Image;
import app.browser2.AbstractItemPanel;

public class ChoiceMenuDialog extends MenuDialogSelector {

  /**
   * The most recently created menu, or null before showMenu first runs; it is replaced on each
   * showMenu.
   */
  MenuDialog menuDialog;

  public ChoiceMenuDialog(BaseMapsActivity newActivity,
      DialogManager dialogState) {
    super(newActivity, dialogState);
  }

  /**
   * The action id doubles as the key for the shortcut hint character shown on the right edge. A
   * null icon leaves the left edge empty.
   */
  private void addMenuItem(String text, int listener, Image icon, Vector items) {
    NamedKey key = NamedKey.createHidden(text, TypeTag.MENU_TEXT);
    TextSpan shortcut =
        TextSpan.ofText(String.valueOf(AbstractItemPanel.hintCharFor(listener)),
            UiHelper.getInstance().getIconSet());
    items.addElement(new ComponentBuilder().setItems(key)
        .setActionId(listener).setRightEdge(shortcut).setLeftEdge(icon).build());
  }

  private void dismissMenuDialog() {
    if (menuDialog != null) {
      menuDialog.close();
    }
  }

  /**
   * The entry whose action id equals selectedTab gets the glyph icon. For example, showMenu(309)
   * marks only the second entry.
   */
  protected void showMenu(int selectedTab) {
    Vector items = new Vector();
    Image addlH = UiHelper.getInstance().getIconSet().getGlyphImage(UiHelper.glyphAUpperH);
    addMenuItem(StringTable.getString(371),
        308,
        selectedTab == 308 ? addlH
            : null, items);
    addMenuItem(StringTable.getString(356),
        309,
        selectedTab == 309 ? addlH
            : null, items);
    addMenuItem(StringTable.getString(360),
        310,
        selectedTab == 310 ? addlH
            : null, items);
    DialogModel model = new DialogModel(2,
        StringTable.getString(61), null, items, null, null);
    // Closes any menu already open so only one exists at a time.
    dismissMenuDialog();
    menuDialog = ComponentFactory.getInstance().createDialog(
        model, new ForwardingCallback(this));
    menuDialog.setSelectedIndex(-1);
    // Event 333 is sent after the new menu has been created and selected.
    dialogManager.dispatchEvent(333,
        -1, null);
  }

  /**
   * Events 308 to 310 rebuild the menu with that entry marked and are always reported as handled.
   * Everything else goes to the base handling.
   */
  @Override
  protected boolean handleItem(ItemInfo clicked) {
    boolean handled = false;
    int eventId = clicked.getActionId();
    switch (eventId) {
      case 310: // fall through
      case 309: // fall through
      case 308: //fall through
        showMenu(eventId);
        handled = true;
        break;
    default:
        handled = super.handleItem(clicked);
    }
    return handled;
  }

  @Override
  public void dismiss() {
    // The child menu is closed before this dialog so it does not remain open after its owner is
    // gone.
    dismissMenuDialog();
    super.dismiss();
  }
}
