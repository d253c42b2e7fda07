package app.ui4;

/**
 * Runnable that makes the owner's map display reload its layers when run.
 */
final class ViewRefreshTask implements Runnable {
   final MapController owner;

   ViewRefreshTask(MapController owner) {
      this.owner= owner;
   }


   @Override
   public void run() {
      owner.mapDisplay.reloadLayers();
   }
}
