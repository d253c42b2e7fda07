/*
 * Shows a selected list item on the owner's map display. The selection must be a RouteListRequest,
 * or the cast fails; a null selection is ignored.
 */
package app.ui4;

import app.browser2.ViewHost;
import app.model.ListSelection;
import app.model.RouteListRequest;

final class PlaceSelectListener implements ViewHost {
   final MapController owner;

   PlaceSelectListener(MapController owner) {
      this.owner= owner;
   }


   @Override
   public void setView(ListSelection selection) {
      RouteListRequest item= (RouteListRequest) selection;

      if (item != null) {
         owner.mapDisplay.showItem(item, false);
      }
   }
}
