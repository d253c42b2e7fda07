package dialog;

import app.dialog.DialogModel;
import app.input.MenuItem2;

import java.util.Vector;

/**
 * A list of places (type 1, subtype 9) whose rows are ComponentSpecs, with a text entry row
 * below them.
 */
public class ListModel extends DialogModel {
  public final EditModel header;

  public ListModel(String title, Vector items, EditModel header, MenuItem2[] menuItems) {
    super(9, title, null, items, null, menuItems);
    this.header = header;
  }
}
