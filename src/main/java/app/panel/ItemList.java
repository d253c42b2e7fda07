package app.panel;

import java.util.Vector;

/**
 * A text panel: a list of sections, each with lines and links.
 */
public class ItemList extends PanelModel {
  public final RowItem[] sections;

  /**
   * @param rows the RowItems, in order
   */
  public ItemList(String title, int subtype, Vector rows) {
    super(3, subtype, title, null);
    this.sections = new RowItem[rows.size()];
    rows.copyInto(this.sections);
  }

  /**
   * @param links LinkItems
   * @return them as an array, or null for none
   */
  public static LinkItem[] of(Vector links) {
    if (links == null || links.size() == 0) {
      return null;
    }
    LinkItem[] result = new LinkItem[links.size()];
    links.copyInto(result);
    return result;
  }
}
