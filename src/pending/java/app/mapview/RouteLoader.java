/*
 * A map request that, on completion, asks its MapController to refresh the map only when created
 * with refreshOnLoad; every other constructor argument goes to MapRequest.
 */
package app.mapview;

import app.strings.MapRequest;
import app.net.RequestListener;
import geo.GeoArea;
import app.map.MapView;

final class RouteLoader extends MapRequest {

    final MapController owner;
    final boolean refreshOnLoad;

    RouteLoader(MapController owner, String key, GeoArea area, MapView mapView, int x, int y, int zoom, RequestListener listener, String label, boolean refreshOnLoad) {
        super(key, area, mapView, x, y, zoom, listener, label);
        this.owner = owner;
        this.refreshOnLoad = refreshOnLoad;
    }

    @Override
    public void onComplete() {
        if (this.refreshOnLoad) {
            this.owner.refreshMap();
        }

    }
}
