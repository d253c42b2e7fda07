package app.catalog;

/**
 * A group of the category catalog: the keys of its child items, in display order.
 */
public class CategoryGroup {
  private final String key;
  private final String[] items;

  public CategoryGroup(String key, String[] items) {
    this.key = key;
    this.items = items == null ? new String[0] : items;
  }

  /** Key of the catalog item this group belongs to. */
  public String getKey() {
    return key;
  }

  /** Keys of the child items. */
  public String[] getItems() {
    return items;
  }
}
