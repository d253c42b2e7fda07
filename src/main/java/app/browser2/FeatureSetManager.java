/*
 * Caches feature sets in its own Hashtable under Integer type keys and runs load and save work on
 * the shared TaskRunner. load answers from the table when it can and otherwise submits a
 * FeatureSetLoader. save hands the work to a FeatureSetSaver, which also updates the table.
 */
package app.browser2;

import logging.Logger;
import app.io.Storage;
import app.model.ListSelection;
import app.tasks2.TaskRunner;
import callbacks.MapCallbacks;

import java.util.Hashtable;

public class FeatureSetManager extends Hashtable {
    private final TaskRunner executor;

    public FeatureSetManager(TaskRunner executor_) {
        this.executor = executor_;
    }

    /**
     * With a MapCallbacks the update is posted as a ViewDispatch to run later; without one the
     * host is called at once on the current thread.
     */
    void dispatch(ListSelection v_, ViewHost host, MapCallbacks map_) {
        if (map_ != null) {
            Runnable d_ = new ViewDispatch(this, host, v_);
            map_.post(d_);
        } else {
            host.setView(v_);
        }
    }

    /**
     * After logging, deletes the record under "SAVED_BGFS_" exactly as written, with no type
     * suffix.
     */
    static void logError(Storage storage, Throwable ex, String text) {
        Logger.log("BACKGROUND_FEATURE_SET_MANAGER" + text, ex);
        storage.delete("SAVED_BGFS_");
    }

    public void load(int featureType, MapCallbacks map_, ViewHost listener) {
        Integer key = new Integer(featureType);
        ListSelection bfs_ = (ListSelection) get(key);
        if (bfs_ != null) {
            dispatch(bfs_, listener, map_);
        } else {
            new FeatureSetLoader(this, executor, featureType, listener, map_).submit();
        }
    }

    public void save(int featureType, ListSelection v_) {
        new FeatureSetSaver(this, executor, featureType, v_).submit();
    }
}
