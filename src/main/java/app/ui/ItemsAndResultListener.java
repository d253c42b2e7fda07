/*
 * Callback that signals an open, then delivers a vector of items with a vector of extras.
 */
package app.ui;

import java.util.Vector;

public interface ItemsAndResultListener {
   void onOpen();

   void onItems(Vector items, Vector extras);
}
