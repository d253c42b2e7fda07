/*
 * Rejects a null, empty or multi-element array of cell ids. It passes the one accepted id, the two
 * flags and the callback to a new batch task and registers it.
 */
package app.location2;

import app.settings.BatchTask;
import app.settings.ResultCallback;

public class CellLocator {
    
    public void locate(final CellId[] ctis, final boolean enableLocal, 
            final boolean f_res, final ResultCallback callback) {
        // The null and empty check runs before the size check, so only a one-element array ever
        // reaches the task.
        if (ctis == null || ctis.length == 0) {
            throw new IllegalArgumentException("ctis");
        }
        if (ctis.length != 1) {
            throw new RuntimeException("multiple cell-ids not supported yet.");
        }
        BatchTask request = new BatchTask(
                ctis, null, enableLocal, f_res, callback);
        request.register();
    }

}
