/*
 * Background task that restores one saved feature set from persistent storage and hands it to a
 * ViewHost through the manager. FeatureSetManager.load creates and submits it only when its table
 * has no entry for the type. runAction reads the record for the type and decodes it, then calls
 * owner.dispatch whether decoding succeeded, failed with an IOException or was skipped, so in
 * those cases the listener gets null.
 */
package app.browser2;

import app.core.AppContext;
import app.core.PersistentStore;
import app.io.Storage;
import app.model.Route;
import app.model.RouteListRequest;
import app.tasks2.PrioritizedTask;
import app.tasks2.TaskRunner;
import callbacks.MapCallbacks;

import java.io.DataInput;
import java.io.IOException;

final class FeatureSetLoader extends PrioritizedTask {
    final FeatureSetManager owner;
    final int featureType;
    final ViewHost listener;
    final MapCallbacks callback;

    FeatureSetLoader(FeatureSetManager manager_, TaskRunner executor_, int featureType_,
                            ViewHost listener_, MapCallbacks map_) {
        super(executor_);
        this.owner = manager_;
        this.featureType = featureType_;
        this.listener = listener_;
        this.callback = map_;
    }

    @Override
    public void runAction() {
        Storage storage = AppContext.getInstance().getStorage();
        // The key is the prefix plus the decimal type: type 3 reads "SAVED_BGFS_3", the same key
        // FeatureSetSaver writes.
        String featureKey = "SAVED_BGFS_" + featureType;
        DataInput in_ = PersistentStore.read(storage, featureKey);
        RouteListRequest bfs_ = null;
        if (in_ != null) {
            // Only type 3 is decoded. Other types, missing data and a read error dispatch null.
            switch (featureType) {
            case 3:
                try {
                    bfs_ = new RouteListRequest(new Route[] { Route.read(in_, (short) 0) }, null, null, 0);
                } catch (IOException ex) {
                    FeatureSetManager.logError(storage, ex, "-Error loading featureSet");
                }
                break;
            default:
                break;
            }
        }
        owner.dispatch(bfs_, listener, callback);
    }
}
