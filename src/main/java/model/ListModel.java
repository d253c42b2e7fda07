package model;

import app.dialog.DialogModel;
import app.input.MenuItem2;
import dialog.EditModel;

import java.util.Vector;

/**
 * A list dialog whose rows are ListEntry objects, with a text entry row (options) above them.
 * When the list is empty it shows its title if expanded, else a hint.
 */
public class ListModel extends DialogModel {
  /** The rows, ListEntry objects; the same vector as the dialog's items. */
  public final Vector entries;
  public final EditModel options;
  private final boolean expanded;

  public ListModel(int subtype, String title, Vector entries, EditModel options,
      boolean expanded, MenuItem2[] menuItems) {
    super(subtype, title, null, entries, null, menuItems);
    this.entries = entries;
    this.options = options;
    this.expanded = expanded;
  }

  public ListEntry get(int index) {
    return (ListEntry) entries.elementAt(index);
  }

  public boolean isExpanded() {
    return expanded;
  }
}
