package app.panel;

import app.input.MenuItem2;

/**
 * Base of every model that a dialog shows. The type picks the view: 1 list, 2 tabs, 3 text, 4
 * status, 5 template, 8 form; the subtype picks a variant of it.
 */
public abstract class PanelModel {
  private static final MenuItem2[] NO_ITEMS = new MenuItem2[0];

  public final int type;
  public final int subtype;
  public final String title;
  /** The options menu shown with this panel, or null for none. */
  protected MenuItem2[] menuItems;

  protected PanelModel(int type, int subtype, String title, MenuItem2[] menuItems) {
    this.type = type;
    this.subtype = subtype;
    this.title = title;
    this.menuItems = menuItems;
  }

  /**
   * @return the options menu, empty when there is none
   */
  public MenuItem2[] getMenuItems() {
    return menuItems != null ? menuItems : NO_ITEMS;
  }
}
