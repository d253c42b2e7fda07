/*
 * Route list request that also holds a map controller. The flag bumpOnShow is read only in onHide:
 * when it is true, hiding calls the controller's updateMapState. The other constructor arguments
 * go unchanged to RouteListRequest.
 */
package app.ui4;

import app.map.MapView;
import app.model.RouteListener;
import app.model.RouteListRequest;

/**
 * Item that refreshes the owner's state in onHide when asked to.
 */
final class RefreshOnShowItem extends RouteListRequest {
    final MapController owner;
    final boolean bumpOnShow;
    
    RefreshOnShowItem(MapController owner, String viewIdString,
            app.geo.CameraUpdate previousView, MapView shell,
            int xOrigin, int yOrigin, int screenRotation,
            RouteListener oldRouteListener, String metricsName,
            boolean bumpOnShow) {
        super(viewIdString, previousView, shell, xOrigin, yOrigin, screenRotation,
                oldRouteListener, metricsName);
        this.owner = owner;
        this.bumpOnShow = bumpOnShow;
    }

    public void onHide() {
        if(bumpOnShow) {
            owner.updateMapState();
        }
    }
}
