package app.ui4;

import catalog.RefreshCallback;

/**
 * Resets the owner's map display layers each time the refresh callback fires.
 */
final class RefreshListener implements RefreshCallback {
   final MapController owner;

   RefreshListener(MapController owner) {
      this.owner= owner;
   }


   @Override
   public void onRefresh() {
      owner.mapDisplay.resetLayers();
   }
}
