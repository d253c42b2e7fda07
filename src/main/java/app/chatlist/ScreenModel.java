package app.chatlist;

import app.dialog.DialogModel;
import app.dialog.HeaderModel;
import app.input.MenuItem2;
import app.ui4.ComponentSpec;

import dialog.EditModel;

import java.util.Vector;

/**
 * A friends' message screen, a list dialog of subtype 8 or 10 (a section of threads, each row a
 * thread over its latest reply) or 9 (one thread, its row as the header, with its replies), with
 * the compose block under it. The rows can be replaced while the screen shows, through setContent.
 */
public class ScreenModel extends DialogModel {
  /** The compose block. */
  public final EditModel headerModel;
  /** The place label shown with a section, or null. */
  public final String label;

  public ScreenModel(int subtype, String title, HeaderModel header, Vector items,
      MenuItem2[] menuItems, EditModel headerModel, String label) {
    super(subtype, title, header, items, null, menuItems);
    this.headerModel = headerModel;
    this.label = label;
  }

  /**
   * Replaces the rows with those of a freshly built model.
   */
  public void setContent(Vector items) {
    this.items = items;
  }

  /**
   * @return the row of a section's thread at the index
   */
  public ComponentSpec get(int index) {
    return ((HeaderModel) items.elementAt(index)).title;
  }

  /** True when the section was opened with the editor shown. */
  public boolean isExpanded() {
    return headerModel.startExpanded;
  }
}
