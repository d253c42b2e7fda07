package navigation2;

import app.routing.RouteListener;
import app.routing.RouteRequest;

class TripMapListener implements RouteListener {
  final Router owner;
  TripMapListener(Router owner) {
    this.owner = owner;
  }

  @Override
  public void onRouteUpdate(int routeId, boolean takeOwnership) {
    owner.owner.onRouteUpdate(routeId, takeOwnership);
  }

  @Override
  public void onRouteRequest(RouteRequest request) {
    // Only a DirectionsRequest is forwarded to the router's owner. Other request types are
    // ignored.
    if (request instanceof DirectionsRequest) {
      owner.owner.onDirectionsRequest((DirectionsRequest) request);
    }
  }
}
