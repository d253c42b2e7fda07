/*
 * Runnable that starts the owner's overlay loader when the state manager is available and layer E
 * is enabled, and otherwise shuts the state manager down if no active state exists.
 */
package app.ui4;

import app.model.NavSettings;
import app.model.StateManager;

final class GpsCheckTask implements Runnable {
   final MapController owner;

   GpsCheckTask(MapController owner) {
      this.owner= owner;
   }


   @Override
   public void run() {
      if (StateManager.getInstance().isAvailable()) {
         if (NavSettings.getInstance().hasLayerE()) {
            owner.overlayLoader.onStart();
         }
      } else if (!StateManager.hasActiveState()) {
         StateManager.getInstance().shutdown();
      }
   }
}
