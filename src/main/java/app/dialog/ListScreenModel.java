package app.dialog;

import java.util.Vector;

/**
 * One level of the category browser: its title, the title of the header above the list, an
 * optional header row, the rows, the row to focus when the level opens, and whether this is the
 * root level.
 */
public class ListScreenModel {
  public final String title;
  public final String headerTitle;
  public final HeaderModel header;
  public final Vector items;
  public final int selectedIndex;
  public final boolean isRoot;

  public ListScreenModel(String title, String headerTitle, HeaderModel header, Vector items,
      int selectedIndex, boolean isRoot) {
    this.title = title;
    this.headerTitle = headerTitle;
    this.header = header;
    this.items = items;
    this.selectedIndex = selectedIndex;
    this.isRoot = isRoot;
  }
}
