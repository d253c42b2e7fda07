/*
 * Callback for a load that reports either onEmpty or two vectors, items and details.
 */
package app.ui3;

import java.util.Vector;

public interface PairLoadCallback {
    void onEmpty();

    void onDataLoaded(Vector items, Vector details);
}
