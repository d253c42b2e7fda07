/*
 * Forwards each camera update as a location query for the new centre and zoom level.
 */
package app.ui4;

import app.geo.CameraUpdate;
import app.map.CameraListener;
import app.settings.QueryTask;

final class FixListener implements CameraListener {
   final MapController owner;

   FixListener(MapController owner) {
      this.owner= owner;
   }


   @Override
   public void onLocationUpdate(CameraUpdate location) {
      // The owner field is stored by the constructor but not read by this callback.
      QueryTask.startLocationRequest(location.getCenter(), location.getZoom().getLevel());
   }
}
