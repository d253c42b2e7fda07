/*
 * Callback that signals an open, then delivers a single vector of items.
 */
package app.ui;

import java.util.Vector;

public interface ItemsListener {
   void onOpen();

   void onItems(Vector items);
}
