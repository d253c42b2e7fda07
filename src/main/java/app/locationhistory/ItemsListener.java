/*
 * Callback that receives a Vector of loaded items through a single method.
 */
package app.locationhistory;

import java.util.Vector;

public interface ItemsListener {
    void onItemsLoaded(Vector items);
}
