package app.model;

import Strings.PersistentList;
import app.catalog.CategoryCatalog;
import app.catalog.CategoryItem;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Keeps track of recently used category names. The most recently used name appears at the
 * bottom of the list.
 */
public class RecentItems extends PersistentList {

  private RecentItems(String id, int capacity) {
    super(id, capacity);
  }

  /** The list cached under this id, or a new one of 20 names. */
  public static RecentItems getOrCreate(String id) {
    RecentItems shared = (RecentItems) findCached(id);
    return shared == null ? new RecentItems(id, 20) : shared;
  }

  @Override
  public String labelAt(int i) {
    return (String) items.elementAt(i);
  }

  public int size() {
    ensureLoaded();
    return count();
  }

  /** The names as catalog entries, oldest first; a name the catalog lacks stands by itself. */
  public CategoryItem[] getItems() {
    ensureLoaded();
    CategoryCatalog catalog = CategoryCatalog.getInstance();
    CategoryItem[] result = new CategoryItem[items.size()];
    for (int i = 0; i < result.length; i++) {
      String name = (String) items.elementAt(i);
      CategoryItem item = catalog.findItem(name);
      result[i] = item != null ? item : CategoryItem.named(name);
    }
    return result;
  }

  /** Moves the name to the bottom, dropping the oldest name when full. */
  public void addByName(String name) {
    if (name == null || name.length() == 0) {
      return;
    }
    ensureLoaded();
    if (items.size() > 0 && name.equals(items.lastElement())) {
      return;
    }
    items.removeElement(name);
    if (items.size() >= maxSize) {
      items.removeElementAt(0);
    }
    items.addElement(name);
    persist();
  }

  public void removeByName(String name) {
    if (name != null) {
      ensureLoaded();
      if (items.removeElement(name)) {
        persist();
      }
    }
  }

  @Override
  protected void load(DataInputStream in) throws IOException {
    int n = in.readInt();
    items.removeAllElements();
    for (int i = 0; i < n; i++) {
      items.addElement(in.readUTF());
    }
  }

  @Override
  protected void save(DataOutputStream out) throws IOException {
    out.writeInt(items.size());
    for (int i = 0; i < items.size(); i++) {
      out.writeUTF((String) items.elementAt(i));
    }
  }
}
