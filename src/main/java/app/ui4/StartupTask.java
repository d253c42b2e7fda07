package app.ui4;

import app.catalog.CategoryCatalog;
import app.model.Kind;

/**
 * Startup Runnable that refreshes the category catalog, then stops and pauses the owner in that
 * order, then posts a DeferredRefreshTask that holds this task as a TYPE_EIGHT event.
 */
final class StartupTask implements Runnable {
   final MapController owner;

   StartupTask(MapController owner) {
      this.owner= owner;
   }


   @Override
   public void run() {
      CategoryCatalog.getInstance().refresh();
      owner.stop();
      owner.pause();

      owner.eventBus.post(Kind.TYPE_EIGHT, new DeferredRefreshTask(this));
   }
}
