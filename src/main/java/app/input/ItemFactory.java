/*
 * Builds a Command from a name, a listener, and the selected and root menu items.
 */
package app.input;

public interface ItemFactory {
  Command createItem(ItemListener cmdListener, String cmdName,
                     MenuItem2 selectedItem, MenuItem2 rootItem);
}
