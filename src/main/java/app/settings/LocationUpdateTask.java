/*
 * When run, reads the current cell id and access point and posts a QueryTask to the EventBus,
 * built from them and the fix details captured at construction.
 */
package app.settings;

import app.net.EventBus;
import app.geo.GeoPoint;
import app.location2.CellId;
import app.wifi.AccessPoint;

final class LocationUpdateTask implements Runnable {
    final LocationManager2 manager;
    final GeoPoint location;
    final int satelliteCount;
    final int sourceCount;
    final String providerName;
    final int statusCode;
    final boolean background;

    LocationUpdateTask(LocationManager2 locationManager, final GeoPoint location,
                                 final int satelliteCount, final int sourceCount,
                                 final String providerName,
                                 final int statusCode, boolean background) {
        manager = locationManager;
        this.location = location;
        this.satelliteCount = satelliteCount;
        this.sourceCount = sourceCount;
        this.providerName = providerName;
        this.statusCode = statusCode;
        this.background = background;
    }

    @Override
    public void run() {
        // Cell and access point are read at run time, while location, counts, name and status
        // reflect construction time.
        CellId cellId = CellId.getCurrent();
        AccessPoint accessPoint = AccessPoint.getInstance();
        // With a non-null manager the task is posted even when the cell is unknown and the access
        // point invalid; otherwise one of those must hold.
        if (cellId.isKnown() || accessPoint.isValid() || manager != null) {
            QueryTask task = new QueryTask(
                    location, satelliteCount, sourceCount, cellId, accessPoint,
                    manager, providerName, statusCode, background);

            EventBus.getInstance().post(task);
        } 
    }
}
