/*
 * Forwards request results to the router's owner: an error resets the route by id, and only a
 * completed DirectionsRequest is added as an alternate, so other request types are ignored.
 */
package navigation2;

import app.net.RequestListener;
import app.net.BaseRequest;

class TripMapListener implements RequestListener {
  final Router owner;
  TripMapListener(Router owner) {
    this.owner = owner;
  }

  @Override
  public void onError(int routeId, boolean takeOwnership) {
    owner.owner.resetRoute(routeId, takeOwnership);
  }

  @Override
  public void onComplete(BaseRequest request) {
    if (request instanceof DirectionsRequest) {
      owner.owner.addAlternate((DirectionsRequest) request);
    }
  }
}
