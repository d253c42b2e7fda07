package app.dialog;

import app.input.ItemException;
import app.input.MenuItem2;
import app.ui4.ComponentSpec;

import app.panel.PanelModel;
import app.panel.XmlDoc;

import dialog.SelectableList;
import java.util.Vector;

/**
 * A list dialog as the dialog factory shows it: a title, an optional header (template), the rows
 * (ComponentSpecs), an optional subtitle row and footer, a bar of buttons, a row of actions and
 * the options menu. Its subtype picks the layout (2 a plain choice list, 12 a list under its
 * header, 13 a list with a top bar, ...); the flags after construction tune how it is shown.
 */
public class DialogModel extends PanelModel {
  /** Dialog kind of every list dialog. */
  public static final int TYPE = 1;

  public final HeaderModel template;
  public Vector items;
  public final ComponentSpec subtitle;
  public final XmlDoc footer;
  public final MenuModel buttons;
  public final MenuModel actions;

  /** Title icon: 0 hidden, 1 none, 2 the default icon, 3 and 4 the origin and destination icons. */
  public int style = 2;
  /** The rows are choices, one of them (selectedIndex) checked. */
  public boolean multiChoice;
  public int selectedIndex;
  /** Shows the badge when the list has exactly one row. */
  public boolean showBadge;
  /** The dialog stays open when a row is picked. */
  public boolean persistent;
  public boolean scrollable;
  /** Scroll keys move through the rows instead of leaving the dialog. */
  public boolean dismissable;
  /** Row focused when the dialog opens. */
  public int initialFocus;
  /** The options menu is shown as a list. */
  public boolean listMenu;
  /** Location privacy mode the menu was built for. */
  public int privacyMode;
  private SelectableList shownDialog;

  public DialogModel(int subtype, String title, HeaderModel template, Vector items,
      ComponentSpec subtitle, XmlDoc footer, MenuModel buttons, MenuModel actions,
      MenuItem2[] menuItems) {
    super(TYPE, subtype, title, menuItems);
    this.template = template;
    this.items = items;
    this.subtitle = subtitle;
    this.footer = footer;
    this.buttons = buttons;
    this.actions = actions;
  }

  public DialogModel(int subtype, String title, HeaderModel template, Vector items,
      MenuModel buttons, MenuItem2[] menuItems) {
    this(subtype, title, template, items, null, null, buttons, null, menuItems);
  }

  public DialogModel(String title, HeaderModel template, Vector items, MenuItem2[] menuItems) {
    this(0, title, template, items, null, null, null, null, menuItems);
  }

  /**
   * Replaces the rows; the shown dialog picks them up on its next refresh. Rows that are not
   * ComponentSpecs are refused with an ItemException, and the old rows stay.
   */
  public void setItems(Vector items) throws ItemException {
    for (int i = 0; i < items.size(); i++) {
      if (!(items.elementAt(i) instanceof ComponentSpec)) {
        throw new ItemException();
      }
    }
    this.items = items;
  }

  /** Replaces the menu; an options menu the shown dialog has open still shows the old items, so it closes. */
  public void setMenu(MenuItem2[] menuItems) {
    this.menuItems = menuItems;
    if (shownDialog != null) {
      shownDialog.closeMenu();
    }
  }

  /** Keeps the dialog that shows this model, so that model changes reach it. */
  public void attach(SelectableList dialog) {
    this.shownDialog = dialog;
  }

  /** Number of rows; 0 when the dialog has none. */
  public int size() {
    return items == null ? 0 : items.size();
  }

  public ComponentSpec getItem(int index) {
    return (ComponentSpec) items.elementAt(index);
  }
}
