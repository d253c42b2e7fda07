/*
 * Named, ranking-ordered list of suggestions, where the name is the query the results belong to.
 * insertSorted keeps ascending ranking and removes duplicates, and both it and add enforce the
 * size cap.
 */
package app.suggest;

import java.util.Enumeration;
import java.util.Vector;

/**
 * SuggestionList represents list of suggestions sent from provider to display.
 * List holds at most maxSize elements.
 */
public class SuggestionList {
  static int maxSize = 20;
  Vector items;
  private String name;

  public SuggestionList(String name) {
    this(name, 0);
  }

  public SuggestionList(String name, int preallocSize) {
    // Only the initial capacity is capped here; the size limit itself is enforced by add and
    // insertSorted.
    if (preallocSize > maxSize) {
      preallocSize = maxSize;
    }
    this.name = name;
    if (preallocSize == 0) {
      items = new Vector();
    }
    else {
      items = new Vector(preallocSize);
    }
  }

  public Suggestion getItem(int index) {
    return (Suggestion)items.elementAt(index);
  }

  public Vector getItems() {
    return items;
  }

  public void add(Suggestion item) {
    // Items beyond the cap are silently dropped.
    if (items.size() < maxSize) {
      items.addElement(item);
    }
  }

  public void setName(String name) {
    this.name = name;
  }
  public void addAll(Vector newItems) {
    for (Enumeration e = newItems.elements(); e.hasMoreElements();) {
      insertSorted((Suggestion)e.nextElement());
    }
  }
  public void clear() {
    items.removeAllElements();
  }

  public void removeByProvider(int providerId) {
    Vector newItems = new Vector();
    for (int i = 0; i < items.size(); i++) {
      Suggestion item = (Suggestion)items.elementAt(i);
      if (item.getProviderId() != providerId) {
        newItems.addElement(item);
      }
    }
    // A new Vector replaces the old one, so Vectors obtained earlier through getItems keep the
    // removed entries.
    items = newItems;
  }

  public void insertSorted(Suggestion item) {
    boolean inserted = false;
    for (int i = 0; i < items.size(); ) {
      Suggestion curItem = (Suggestion)items.elementAt(i);
      // New items go before the first strictly higher ranking, so equal rankings keep arrival
      // order; e.g. rankings [0, 0, 100] plus 50 give [0, 0, 50, 100].
      if (!inserted && item.getRanking() < curItem.getRanking()) {
        items.insertElementAt(item, i);
        inserted = true;
        i++;
      }
      else if (item.isDuplicateOf(curItem)) {
        // A duplicate ranked no worse already exists, so the new item is dropped.
        if (!inserted) {
          return;
        }
        else {
          // A later duplicate is removed without advancing i.
          items.removeElement(curItem);
        }
      }
      else {
        i++;
      }
    }
    if (!inserted) {
      add(item);
    }
    while (items.size() > maxSize) {
      items.removeElementAt(items.size() - 1);
    }
  }

  public String getName() {
    return name;
  }

  @Override
  public SuggestionList clone() {
    SuggestionList clone = new SuggestionList(name, items.size());
    for (int i = 0; i < items.size(); i++) {
      clone.items.addElement(items.elementAt(i));
    }
    return clone;
  }
}
