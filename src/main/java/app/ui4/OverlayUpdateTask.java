package app.ui4;

final class OverlayUpdateTask implements Runnable {
   final MapController owner;

   OverlayUpdateTask(MapController owner) {
      this.owner= owner;
   }


   @Override
   public void run() {
      // Each run ticks the owner's timer with the fixed value 100.
      owner.getOverlayController().onTick(100L);
   }
}
