package app.chatlist;

import app.input.MenuItem2;
import app.panel.PanelModel;

import java.util.Vector;

/**
 * A friends' message screen: a section of threads (types 8 and 10) or one thread with its
 * replies (type 9). The rows can be replaced while the screen shows, through setContent.
 */
public class ScreenModel extends PanelModel {
  /** The thread row above a group's replies, or null for a section. */
  public final app.dialog.HeaderModel header;
  /**
   * The rows: for a section, each thread row over its latest reply (app.dialog.HeaderModel); for a
   * thread, its replies. Null when there is nothing to list.
   */
  public Vector items;
  public final HeaderModel headerModel;
  /** The place label shown with a section, or null. */
  public final String label;

  public ScreenModel(int type, String title, app.dialog.HeaderModel header, Vector items, MenuItem2[] menuItems,
      HeaderModel headerModel, String label) {
    super(type, 0, title, menuItems);
    this.header = header;
    this.items = items;
    this.headerModel = headerModel;
    this.label = label;
  }

  /**
   * Replaces the rows with those of a freshly built model.
   */
  public void setContent(Vector items) {
    this.items = items;
  }
}
