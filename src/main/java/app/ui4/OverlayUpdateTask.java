package app.ui4;

import app.model.PlaceRouteHandler;

final class OverlayUpdateTask implements Runnable {
   final MapController owner;

   OverlayUpdateTask(MapController owner) {
      this.owner= owner;
   }


   @Override
   public void run() {
      // Each run ticks the owner's timer with the fixed value 100.
      owner.getOverlayController().onTick(100L);
      // A search or route that waits for a location fix goes out once the fix comes or the wait
      // ends.
      PlaceRouteHandler pending= owner.getActionController();
      if (pending.isWaiting() && pending.tryPending()) {
         pending.clearPending();
      }
   }
}
