/*
 * Route list request that also holds a map controller. When built with bumpOnHide true, hiding it
 * calls the controller's updateMapState; otherwise onHide does nothing. The other constructor
 * arguments go unchanged to RouteListRequest.
 */
package app.ui4;

import app.map.MapView;
import app.model.RouteListener;
import app.model.RouteListRequest;

/**
 * Item that refreshes the owner's state in onHide when asked to.
 */
final class RefreshOnHideItem extends RouteListRequest {
    final MapController owner;
    final boolean bumpOnHide;
    
    RefreshOnHideItem(MapController owner, String viewIdString,
            app.geo.CameraUpdate previousView, MapView shell,
            int xOrigin, int yOrigin, int screenRotation,
            RouteListener oldRouteListener, String metricsName,
            boolean bumpOnHide) {
        super(viewIdString, previousView, shell, xOrigin, yOrigin, screenRotation,
                oldRouteListener, metricsName);
        this.owner = owner;
        this.bumpOnHide = bumpOnHide;
    }

    public void onHide() {
        if(bumpOnHide) {
            owner.updateMapState();
        }
    }
}
