/*
 * A lifecycle listener that also hands out per-category sync stores and creates remote groups.
 */
package store;

import app.model.LifecycleListener;

public interface SyncServiceApi extends LifecycleListener {
    void ensureRemoteGroup(int klass);

    SyncStore getStore(int klass);
}
