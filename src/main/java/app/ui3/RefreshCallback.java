/*
 * Callback notified of a refresh, or of a vector of loaded items.
 */
package app.ui3;

import java.util.Vector;

public interface RefreshCallback {
    void onRefresh();

    void onItemsLoaded(Vector items);
}
