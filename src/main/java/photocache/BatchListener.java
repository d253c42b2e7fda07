/*
 * Receives loaded photos one at a time, then the whole batch.
 */
package photocache;

import java.util.Vector;

public interface BatchListener {

  void onPhoto(CachedPhoto photo);

  void onBatch(Vector photos);
}
